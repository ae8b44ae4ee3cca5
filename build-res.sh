#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put the AARs in
# $T/aar (compile+runtime) and $T/aar-test (test only). Needs Debian's aapt and android-framework-res.
set -euo pipefail
T=$1; B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt or $FW missing: apt-get install aapt android-framework-res" >&2; exit 1; }
S=(); P=()
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  x=${a%.aar}; rm -rf "$x"; mkdir -p "$x"
  unzip -qo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || true
  # AAR code where javac, kotlinc and surefire all look (test-only AARs: test-classes)
  case "$a" in "$T"/aar-test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$x"/classes.jar "$x"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  case "$a" in "$T"/aar-test/*) continue ;; esac
  if [ -d "$x/res" ]; then S+=(-S "$x/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then P+=("$pkg"); fi
done
A=(); if [ -d "$B/src/main/assets" ]; then A=(-A "$B/src/main/assets"); fi
# R.java for de.bitiba and every AAR package; resources.ap_ for Robolectric. App res first: it wins.
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" "${A[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -F "$T/resources.ap_"
# Robolectric (binary resources) finds manifest, resource apk and R package here
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=de.bitiba
EOT
