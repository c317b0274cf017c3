#!/usr/bin/env bash
# Unpacks each AAR (its classes.jar into target/classes, its res/ beside) and links the app's
# resources with the libraries' against Debian's framework-res.apk; aapt writes R for each package.
set -euo pipefail
T=target; G=$T/generated-sources/r
mkdir -p "$T/classes" "$G" "$T/aar-res"
pkgs=(); resargs=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar-res/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J "$G" -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -A src/main/assets -F "$T/app.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torsavik.cosmetology
android_merged_assets=$PWD/src/main/assets
PROPS
