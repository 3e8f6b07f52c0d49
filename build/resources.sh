#!/bin/bash
# Resources, run by Maven in its initialize phase after build/prepare.sh (which unpacked every AAR to
# target/aars/<artifact>/ and mirrored the sources into target/build-src). Uses Debian's aapt (Android 10's
# aapt 1) with the framework of /usr/share/android-framework-res. Work files are under target/res-work.
# 1. Each AAR's res/ is copied to libs/<artifact>/ and filtered so that aapt 1 reads it (the AARs stay
#    untouched): <id> tags become <item type="id">, aapt 2 <macro>s are substituted where used and dropped,
#    format= on android: attributes inside a styleable is dropped, android:lStar (API 31) is stripped,
#    folders for API 30 and up and watch-only ones are left out, percent dimens become fraction items,
#    and ids that a library only refers to (@id/x) are declared.
# 2. src/main/res is packaged (first, so it wins) with the libraries (--auto-add-overlay):
#    a. a first pass without res/values/public.xml lists the resource types and the library symbols that
#       have no resource (R.txt of an AAR names some that only exist for API 30+ or in other versions);
#       those get plain stand-in values (fallback/), so that every library R field has a resource;
#    b. public.xml fixes the attr type at 0x04 and the color type at 0x06 (the code holds such ids as
#       numbers); aapt 1 wants attr as the first type, so type 0x01 is left empty and every other type
#       gets a fixed id too (app/values/zz_type_ids.xml, written from the first pass);
#    c. the second pass writes target/resources.ap_ (for Robolectric), R.java for com.pelnetec.talnenia
#       and com.ralterix.lib.api (--extra-packages) and R.txt.
# 3. For every AAR with symbols (its R.txt), an R.java for its package holding those symbols with the
#    values of the one merged table (what a library's R is in an app build).
# 4. The R.java files go to target/build-src, and target/classes/com/android/tools/test_config.properties
#    points Robolectric at the manifest and the resource package.
# Steps 1 and 2-3 are skipped when their inputs have not changed.
set -e
cd "$(dirname "$0")/.."
T=target
W=$T/res-work
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.pelnetec.talnenia
EXTRA_PKGS=com.ralterix.lib.api
SELF=build/resources.sh
mkdir -p $W

# 1. filtered copies of the libraries' resources
if [ ! -f $W/libs.stamp ] || [ $T/aars/.extracted -nt $W/libs.stamp ] || [ $SELF -nt $W/libs.stamp ]; then
  rm -rf $W/libs
  mkdir -p $W/libs
  : > $W/lib-packages.txt
  for d in $T/aars/*/; do
    a=$(basename "$d")
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -s "$d/R.txt" ] && echo "$a $pkg" >> $W/lib-packages.txt
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    cp -r "$d/res" $W/libs/$a
  done
  find $W/libs -mindepth 2 -maxdepth 2 -type d -regextype posix-extended \
    \( -regex '.*-v(3[0-9]|[4-9][0-9])' -o -name '*-watch*' \) -exec rm -rf {} +
  perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' $W/libs/*/values/*.xml > $W/macros.tsv
  find $W/libs -name '*.xml' -print0 | xargs -0 perl -pi -e '
    BEGIN { open M, "'$W'/macros.tsv"; while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s/\@macro\/([A-Za-z0-9_]+)/exists $m{$1} ? $m{$1} : $&/ge;
    s/^\s*<macro [^>]*>.*?<\/macro>\s*$//;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    s/<attr name="android:lStar"\s*\/>//g;
    s/\s+android:lStar="[^"]*"//g;
    s/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;'
  for l in $W/libs/*/; do
    refs=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$l" | sed 's|@id/||' | sort -u)
    [ -n "$refs" ] || continue
    mkdir -p "$l/values"
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      for i in $refs; do echo "<item type=\"id\" name=\"$i\"/>"; done
      echo '</resources>'; } > "$l/values/zz_referenced_ids.xml"
  done
  touch $W/libs.stamp
fi

# writes R.java of package $1 with the symbols of R.txt $2 and the values of the app table $W/gen/R.txt;
# symbols without a value are listed in $3
lib_r() {
  local out=$W/gen/$(echo "$1" | tr . /)/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$1" -v missing="$3" '
    FNR == NR {
      k = $2 " " $3
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); val[k] = v } else val[k] = $4
      next
    }
    {
      t = $2; n = $3; k = t " " n
      if (!(k in val) && t == "styleable" && n ~ /_android_/) {
        # an android: attribute that aapt 1 lacks (e.g. lStar): the library attribute of that name
        alt = n; sub(/_android_/, "_", alt)
        if (("styleable " alt) in val) val[k] = val["styleable " alt]
      }
      if (!(k in val)) { print $1, t, n >> missing; next }
      if (!(t in seen)) { seen[t] = 1; order[++nt] = t }
      if ($1 == "int[]") body[t] = body[t] "        public static final int[] " n " = " val[k] ";\n"
      else body[t] = body[t] "        public static final int " n " = " val[k] ";\n"
    }
    END {
      print "/* Written by build/resources.sh from the library R.txt, with the values of the app table. */"
      print "package " pkg ";\n\npublic final class R {\n    private R() {}"
      for (i = 1; i <= nt; i++) print "\n    public static final class " order[i] " {\n        private " order[i] "() {}\n" body[order[i]] "    }"
      print "}"
    }' $W/gen/R.txt "$2" > "$out"
}

run_aapt() { # extra aapt arguments; messages name src/main/res rather than the copy
  $AAPT package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
    -S $W/app/res $LIBS -S $W/fallback "$@" 2> >(sed "s|$W/app/res|src/main/res|g" >&2)
}

# 2-3. aapt: the resource package, R.java and R.txt
if [ ! -f $W/aapt.stamp ] || [ $W/libs.stamp -nt $W/aapt.stamp ] || [ $SELF -nt $W/aapt.stamp ] \
   || [ src/main/AndroidManifest.xml -nt $W/aapt.stamp ] || [ -n "$(find src/main/res src/main/assets -newer $W/aapt.stamp 2>/dev/null | head -1)" ]; then
  LIBS=""
  for l in $W/libs/*/; do LIBS="$LIBS -S $l"; done
  rm -rf $W/app $W/gen $W/fallback
  mkdir -p $W/app $W/gen $W/fallback/values
  cp -r src/main/res $W/app/res
  mv $W/app/res/values/public.xml $W/app/public.xml
  echo '<resources/>' > $W/fallback/values/fallback.xml
  # a. first pass
  run_aapt -J $W/gen --output-text-symbols $W/gen
  : > $W/missing.txt
  while read -r a pkg; do lib_r "$pkg" "$T/aars/$a/R.txt" $W/missing.txt; done < $W/lib-packages.txt
  sort -u -o $W/missing.txt $W/missing.txt
  awk 'BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Stand-ins for library symbols that have no resource here. -->\n<resources>" }
    $2 == "color" { print "    <color name=\"" $3 "\">#FF808080</color>" }
    $2 == "drawable" { print "    <drawable name=\"" $3 "\">#00000000</drawable>" }
    $2 == "bool" { print "    <bool name=\"" $3 "\">false</bool>" }
    $2 == "integer" { print "    <integer name=\"" $3 "\">0</integer>" }
    $2 == "dimen" { print "    <dimen name=\"" $3 "\">0dp</dimen>" }
    $2 == "string" { print "    <string name=\"" $3 "\"></string>" }
    $2 == "id" { print "    <item type=\"id\" name=\"" $3 "\"/>" }
    $2 == "style" { print "    <style name=\"" $3 "\"/>" }
    $2 == "attr" { print "    <attr name=\"" $3 "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>" }
    END { print "</resources>" }' $W/missing.txt > $W/fallback/values/fallback.xml
  # b. type ids: attr 0x04 and color 0x06 come from public.xml; the others take 0x02, 0x03, 0x05, 0x07...
  mv $W/app/public.xml $W/app/res/values/public.xml
  awk 'BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by build/resources.sh: a fixed id for each resource type (see there). -->\n<resources>" }
    # (a style named with dots appears in R.txt with underscores, so a style without one is taken)
    $2 != "styleable" && $2 != "attr" && $2 != "color" && !($2 in first) && !($2 == "style" && $3 ~ /_/) {
      first[$2] = $3; types[++n] = $2
    }
    END {
      id = 2
      for (i = 1; i <= n; i++) {
        while (id == 4 || id == 6) id++
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\" />\n", types[i], first[types[i]], id++
      }
      print "</resources>"
    }' <(sort -k2,2 -s $W/gen/R.txt) > $W/app/res/values/zz_type_ids.xml
  # c. second pass
  rm -rf $W/gen
  mkdir -p $W/gen
  ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
  run_aapt --extra-packages $EXTRA_PKGS -J $W/gen --output-text-symbols $W/gen -F $T/resources.ap_ $ASSETS
  # 3. the libraries' R classes
  : > $W/missing.txt
  while read -r a pkg; do lib_r "$pkg" "$T/aars/$a/R.txt" $W/missing.txt; done < $W/lib-packages.txt
  [ -s $W/missing.txt ] && echo "resources.sh: $(sort -u $W/missing.txt | wc -l) library R.txt symbols have no resource here and are left out (see $W/missing.txt)"
  touch $W/aapt.stamp
fi

# 4. R classes into the build sources, and Robolectric's configuration
(cd $W/gen && find . -name R.java) | while read -r f; do
  mkdir -p "$T/build-src/$(dirname "$f")"
  cp "$W/gen/$f" "$T/build-src/$f"
done
mkdir -p $T/classes/com/android/tools
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$T/resources.ap_"
  echo "android_custom_package=$APP_PKG"
  [ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets"
} > $T/classes/com/android/tools/test_config.properties
exit 0
