#!/usr/bin/env bash
# Compiles the whole first-commit tree (src/main/java, stubs/ and the generated R), whatever pom.xml excludes,
# and prints the errors per file, most first. Not part of CI: it measures how far the excluded files are
# from compiling. Usage: scripts/whole-compile.sh [path-prefix ...]
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/resources.ap_ ] || mvn -q -B generate-sources >/dev/null 2>&1
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile >/dev/null 2>&1
cp=$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
lombok=$(tr ':' '\n' < target/cp.txt | grep lombok | head -1)
work=$(mktemp -d /tmp/whole.XXXXXX)
find src/main/java target/generated-sources/r $( [ -d stubs ] && echo stubs ) -name '*.java' > "$work/sources.txt"
javac -nowarn -XDshould-stop.ifError=FLOW -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -processorpath "$lombok" \
  -cp "$cp:target/classes" -d "$work/out" @"$work/sources.txt" > "$work/errors.txt" 2>&1
rm -rf "$work/out"
grep -E '^[^ ]+\.java:[0-9]+: error:' "$work/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn > "$work/per-file.txt"
if [ $# -gt 0 ]; then
  for p in "$@"; do grep -F -- "$p" "$work/per-file.txt"; done
else
  cat "$work/per-file.txt"
fi
echo "total: $(awk '{s+=$1} END {print s+0}' "$work/per-file.txt") errors in $(wc -l < "$work/per-file.txt") files; javac output: $work/errors.txt"
