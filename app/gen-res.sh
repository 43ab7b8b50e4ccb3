#!/bin/bash
# Links the app's res/ with each AAR's res/ through Debian's aapt against framework-res.apk:
# writes R for com.dorvivia.drawpanel, com.chuanjieguodu.studyroom.student and every library package (one table),
# the resources.ap_ Robolectric loads, and com/android/tools/test_config.properties pointing Robolectric at them.
# Usage: gen-res.sh <src/main> <libs/target/aar> <app/target>
set -e
MAIN=$(realpath "$1"); AARS=$(realpath "$2"); T=$(realpath -m "$3")
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
args=(-S "$MAIN/res"); pkgs=com.chuanjieguodu.studyroom.student
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d "$MAIN/assets" ] && assets=(-A "$MAIN/assets")
aapt package -f -m --auto-add-overlay -M "$MAIN/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$pkgs" "${assets[@]}" "${args[@]}"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MAIN/AndroidManifest.xml
android_merged_resources=$MAIN/res
android_merged_assets=$MAIN/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.dorvivia.drawpanel
P
