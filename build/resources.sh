#!/usr/bin/env bash
# Unpacks the aars, puts their classes with the app's (javac and the tests find them there),
# and makes R.java (the app's and each aar's package) and resources.ap_ with Debian's aapt.
# Usage: resources.sh <project dir> <dir of the aar files> <target dir> <classes dir>
set -euo pipefail
project=$1 aars=$2 target=$3 classes=$4
args=() packages=()
mkdir -p "$classes"
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then
    unzip -q "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -d "$classes"
    if [ -d "$aar/res" ]; then
      # aapt (v1) rejects three forms in these aars' resources: rewrite the unpacked copies.
      find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$aar/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -d "$aar/res" ] || continue
  args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${args[@]}" -A "$project/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
