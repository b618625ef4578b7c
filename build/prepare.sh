#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes.jar onto the class path
# (unpacked into target/classes) and makes R and target/resources.ap_ from src/main/res with aapt2.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/aar-classes" "$t/aapt" "$t/generated-sources/r"
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  if unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null; then
    unzip -q -o "$tmp/classes.jar" -d "$t/aar-classes"
  fi
  rm -rf "$tmp"
done
cp -r "$t/aar-classes/." "$t/classes/"
rm -f "$t/aapt/res.zip"
aapt2 compile --dir src/main/res -o "$t/aapt/res.zip"
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt2 link -o "$t/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java "$t/generated-sources/r" \
  --extra-packages cn.ixbenix.instrument.hart:cn.ixbenix.instrument.bluetoothcommon \
  -A src/main/assets "$t/aapt/res.zip"
