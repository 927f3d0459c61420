#!/usr/bin/env bash
# Extracts the aars that maven-dependency-plugin copied into target/aar-files: their classes go to
# target/classes (compile and test classpath), their res/ aside; then one aapt call makes R for the app
# and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
libs=$target/aar-res
mkdir -p "$target/classes" "$libs" "$target/generated-sources/r"
packages=()
resargs=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$libs/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir/x"
    unzip -q -o "$aar" -d "$dir/x"
    if [ -f "$dir/x/classes.jar" ]; then unzip -qq -o "$dir/x/classes.jar" -d "$target/classes" -x 'META-INF/*'; fi
    if [ -d "$dir/x/res" ]; then
      cp -r "$dir/x/res" "$dir/res"
      # aapt v1 rejects <id name="x"/> in library values
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$pkg" ]; then
    packages+=("$pkg"); resargs+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$target/resources.ap_"
