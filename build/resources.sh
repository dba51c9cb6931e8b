#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/, then lets Debian's aapt make R and the resource
# package that Robolectric loads (see BUILD-NOTES: aapt links against framework-res.apk).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=()
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in
    $t/test-aars/*) unzip -qo "$dir/classes.jar" -d $t/test-classes ;;
    *) unzip -qo "$dir/classes.jar" -d $t/classes ;;
  esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
gen=$t/generated-sources/r
rm -rf $gen && mkdir -p $gen
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_
# The first commit holds its own Manifest.java; aapt's copy must not reach the compiler.
rm -f $gen/com/ralbevio/ralbevio/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralbevio.ralbevio
PROPS
