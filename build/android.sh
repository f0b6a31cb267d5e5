#!/usr/bin/env bash
# Puts the AARs that build/pom copied into target/aars on the class path (their classes.jar unpacked
# into target/classes; androidx.test:monitor into target/test-libs, which surefire adds), links the app's resources with
# theirs through Debian's aapt (R classes into target/generated-sources/r, the resource table into
# target/resources.ap_) and tells Robolectric where both are.
set -euo pipefail
base=$(cd "$1" && pwd)
target="$base/target"
aars="$target/aars"
ex="$target/aar-ex"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$ex" "$gen" "$target/classes" "$target/test-classes" "$target/test-libs"

res_args=()
pkgs=(com.elrinix.biubiu.base com.elrinix.biubiu.media.video com.garbeto.media)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$ex/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    [ "$name" = androidx-test-monitor ] && out="$target/test-libs"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    touch "$dir/.done"
  fi
  [ "$name" = androidx-test-monitor ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
  --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.elrinix.biubiu
PROPS
