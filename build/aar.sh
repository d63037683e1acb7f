#!/bin/bash
# Unpacks the AAR dependencies (copied to target/aar by maven-dependency-plugin): their classes go
# to target/classes, their res/ to aapt, which writes R for the app and every library and the
# resource APK that Robolectric loads (target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/generated-sources/r
res=()
pkgs=()
for f in $T/aar/*.aar; do
  d=$X/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r "${assets[@]}" -F $T/resources.ap_
