#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, makes R with Debian's aapt and writes Robolectric's test config.
# Called by the pom in generate-sources with the build directory as argument.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
manifest="$base/src/main/AndroidManifest.xml"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
pkgs="org.libsdl.app"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$pkg"
  fi
done
for aar in "$target"/test-aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aars/test-$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-classes"
  for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$target/test-classes"; done
done
rm -rf "$target/classes/META-INF/"*.kotlin_module 2>/dev/null || true
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
app=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app
CFG
