#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class paths, compiles src/main/res with their resources into
# target/resources.ap_ and writes R for the SDK's packages and for every AAR package.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/test-aars/*.aar; do [ -f "$a" ] || continue; unzip -q -o -p "$a" classes.jar > $T/t.jar && unzip -q -o $T/t.jar -d $T/test-classes -x 'META-INF/*'; done
res=(-S src/main/res); pk=""
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # this aapt knows <item type="id"/>, not the newer <id/>
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "com.netease.epay.sdk.base_card:com.netease.epay.sdk.card:com.netease.epay.sdk.pay${pk}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(readlink -f $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.netease.epay.sdk.base
P
