#!/usr/bin/env bash
# Debian's aapt makes the R classes (the app's, one per library package and com.melmenia.manager.core's)
# and the resource apk that Robolectric reads, from the app's res (first, so it wins) and every AAR's patched res.
set -euo pipefail
cd "$(dirname "$0")"
libs=../libs/target
out=target/generated-sources/r
rm -rf "$out" target/r-txt && mkdir -p "$out" target/r-txt
packages=$( (sort -u "$libs/aar-packages.txt" | grep -vx com.melmenia.manager; echo com.melmenia.manager.core) | paste -sd: -)
res=()
for d in "$libs"/aar-res/*; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 23 --target-sdk-version 29 \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out" --extra-packages "$packages" --output-text-symbols target/r-txt -F target/resources.ap_
