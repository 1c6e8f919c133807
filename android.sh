#!/bin/sh
# Called by maven-antrun-plugin in generate-sources, from the project base directory.
# 1. unpacks each target/aars/*.aar (classes.jar, libs/*.jar, res/, AndroidManifest.xml)
#    and extracts its classes into target/classes (so they are on compile and test class paths);
# 2. compiles src/main/res + every AAR's res/ with Debian's aapt (v1) into target/resources.ap_,
#    generating R.java for the app and for every AAR package (target/generated-sources/r);
# 3. points Robolectric at the result via target/test-classes/com/android/tools/test_config.properties.
# usage: sh android.sh <project.build.directory>
set -eu
T=$(cd "$1" && pwd)
RES="" PKGS=""
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  if [ -d "$d/res" ]; then
    # AGP writes <id name="x"/>, aapt v1 only knows <item type="id" name="x"/>; and Debian's
    # framework-res.apk is API 29, so API 31's android:lStar (androidx.core) must go.
    find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' \
      -e '/<attr name="android:lStar"/d' -e 's# android:lStar="[^"]*"##g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelralix.tuauto
PROPS
