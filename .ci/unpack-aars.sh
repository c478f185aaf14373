#!/bin/bash
# Unpacks the AARs in target/aars into target/classes and makes R for the app and the libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
U=target/aar-x; res=(); pkgs=()
rm -rf "$U"; mkdir -p target/classes target/generated-sources/r
for aar in target/aars/*.aar; do
  d="$U/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  hasres=$(find "$d" -path "$d/res/*" -type f -print -quit)
  if [ -n "$hasres" ] || [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
  if [ -n "$hasres" ] && [ "$p" != androidx.core ]; then res+=(-S "$d/res"); fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
