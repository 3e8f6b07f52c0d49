#!/bin/bash
# Prepares the build, run by Maven in its initialize phase:
# 1. each AAR that Maven copied to target/aars is unpacked beside it, and its classes go to target/aar-classes,
#    copied into a fresh target/classes, where javac, kotlinc and the tests see them;
# 2. target/build-src mirrors src/main/java (links) without the files listed in build/excluded.txt,
#    and stubs/ (the stand-ins for outside code and services; a stand-in that needs a left-out file is left out too).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-classes
stamp=$T/aars/.extracted
if [ ! -f $stamp ] || [ -n "$(find $T/aars -maxdepth 1 -name '*.aar' -newer $stamp)" ]; then
  for a in $T/aars/*.aar; do
    d=${a%.aar}/
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && (cd $T/aar-classes && unzip -qo "../../$j" -x 'META-INF/*.version' 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true)
    done
  done
  touch $stamp
fi
rm -rf $T/classes
cp -r $T/aar-classes $T/classes
rm -rf $T/build-src
mkdir -p $T/build-src
grep -v '^#' build/excluded.txt | cut -f1 | sed '/^$/d' | sort -u > $T/excluded.paths
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
  | comm -23 - <(grep '^src/main/java/' $T/excluded.paths | sed 's|^src/main/java/||') > $T/included.paths
while read -r f; do
  mkdir -p "$T/build-src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/build-src/$f"
done < $T/included.paths
if [ -d stubs ]; then
  (cd stubs && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
    | comm -23 - <(grep '^stubs/' $T/excluded.paths | sed 's|^stubs/||') | while read -r f; do
    mkdir -p "$T/build-src/$(dirname "$f")"
    ln -s "$PWD/stubs/$f" "$T/build-src/$f"
  done
fi
