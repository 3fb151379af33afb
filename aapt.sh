#!/usr/bin/env bash
# Unpacks the AARs into target/classes and links the app's and the libraries' resources with Debian's aapt,
# writing R.java for the app and each library package (run by Maven in generate-sources).
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r $out/aar-x
args=()
pkgs=()
for aar in $out/aar/*.aar; do
  dir=$out/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then (cd $out/classes && jar xf "../../$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_
