#!/bin/bash
# Quick check for a set of files, without the whole build: compiles the given Kotlin and Java files
# (or every file under given folders) against the build's compiled classes (CHECK_CLASSES, default
# target/classes, as `mvn -B test` or `mvn -B compile` leaves them) and the libraries.
# Prints the compiler's errors; exits 0 when all given files compile.
# Use: build/check.sh src/main/java/app/foo/Bar.kt src/main/java/app/baz/ ...
set -e
cd "$(dirname "$0")/.."
M=$HOME/.m2/repository
K=2.2.20
CLASSES=${CHECK_CLASSES:-$PWD/target/classes}
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp.txt >/dev/null
KC=$M/org/jetbrains/kotlin/kotlin-compiler-embeddable/$K/kotlin-compiler-embeddable-$K.jar:$M/org/jetbrains/kotlin/kotlin-stdlib/$K/kotlin-stdlib-$K.jar:$M/org/jetbrains/kotlin/kotlin-script-runtime/$K/kotlin-script-runtime-$K.jar:$M/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M/org/jetbrains/kotlin/kotlin-daemon-embeddable/$K/kotlin-daemon-embeddable-$K.jar:$M/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M/org/jetbrains/annotations/13.0/annotations-13.0.jar
PLUG="-Xplugin=$M/org/jetbrains/kotlin/kotlin-compose-compiler-plugin-embeddable/$K/kotlin-compose-compiler-plugin-embeddable-$K.jar -Xplugin=$M/org/jetbrains/kotlin/kotlin-parcelize-compiler/$K/kotlin-parcelize-compiler-$K.jar -Xplugin=$M/org/jetbrains/kotlin/kotlin-serialization-compiler-plugin-embeddable/$K/kotlin-serialization-compiler-plugin-embeddable-$K.jar"
# At most two checks run at once in this folder (each takes a few GB): wait for a slot.
exec 9>target/check.lock.$((RANDOM % 2))
flock 9
OUT=$(mktemp -d "$PWD/target/check.XXXXXX")
FRIENDS=$(sed -n 's|.*<arg>-Xfriend-paths=\(.*\)</arg>.*|\1|p' pom.xml | sed "s|\${settings.localRepository}|$M|g; s|\${kotlin.version}|$K|g; s|\${project.build.directory}|$PWD/target|g")
trap 'rm -rf "$OUT"' EXIT
find "$@" -type f \( -name '*.kt' -o -name '*.java' \) > "$OUT/files"
CP="$CLASSES:$(cat target/cp.txt)"
KT=$(grep '\.kt$' "$OUT/files" || true)
JV=$(grep '\.java$' "$OUT/files" || true)
rc=0
if [ -n "$KT" ]; then
  java -Xmx4g -Xss8m -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 $PLUG -Xfriend-paths=$FRIENDS,$CLASSES -Xnullability-annotations=@android.annotation:warn -opt-in=kotlinx.serialization.InternalSerializationApi,kotlinx.serialization.ExperimentalSerializationApi \
    -cp "$CP" -d "$OUT/classes" $KT $JV 2>&1 | grep -v '^warning' || true
  [ -n "$(ls -A "$OUT/classes" 2>/dev/null)" ] || rc=1
fi
if [ -n "$JV" ] && [ $rc = 0 ]; then
  mkdir -p "$OUT/classes"
  javac -nowarn -Xmaxerrs 10000 --release 17 -proc:none -cp "$OUT/classes:$CP" -d "$OUT/classes" $JV > "$OUT/javac.log" 2>&1 || rc=1
  grep -v '^Note:' "$OUT/javac.log" || true
fi
[ $rc = 0 ] && echo "check: all compiled" || { echo "check: errors"; exit 1; }
