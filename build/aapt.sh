#!/bin/bash
# Resource step of the build (run by Maven in generate-sources):
#  - the unpacked AARs' classes go into target/classes (the app's own, as in an APK; a copy in
#    target/aar-classes for build/leftout.py) and, for the test-only AARs, into target/aar-test-classes;
#  - Debian's aapt makes R for the app, for the packages that share its resources and for each
#    AAR that has resources, and the resource package (resources.ap_) that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/aar-classes" "$target/aar-test-classes" "$target/generated-sources/r"

for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  if [ ! -d "$aars/$name" ] || [ "$f" -nt "$aars/$name" ]; then
    rm -rf "${aars:?}/$name"; mkdir -p "$aars/$name"; unzip -qo "$f" -d "$aars/$name"
  fi
done

test_only=" androidx.test.monitor androidx.test.espresso.espresso-idling-resource "
res_args=()
packages=cn.com.belterix.daxing.clover:cn.com.belterix.commonlibrary
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  if [ -f "$dir/classes.jar" ]; then
    if [[ "$test_only" == *" $name "* ]]; then
      unzip -qo "$dir/classes.jar" -d "$target/aar-test-classes"
    else
      unzip -qo "$dir/classes.jar" -d "$target/classes"
      unzip -qo "$dir/classes.jar" -d "$target/aar-classes"
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$test_only" != *" $name "* ]]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

# Robolectric finds the manifest and the resource package through this file.
cfg=$target/test-config/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cn.com.belterix.clover
PROPS
