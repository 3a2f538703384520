#!/bin/sh
# Links the app's and the AARs' resources with aapt, writes the app R and an R per library
# package (subclasses of the app R: same ids), and Robolectric's test config.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK APP_PACKAGE (from the pom, in generate-sources)
set -e
t="$1"; framework="$2"; app="$3"
gen="$t/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen/app" "$gen/lib"
set -- -S src/main/res
for d in $(ls -d "$t"/aar/*/res 2>/dev/null | sort); do set -- "$@" -S "$d"; done
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "$@" -J "$gen/app" -F "$t/resources.ap_"
r="$gen/app/$(echo "$app" | tr . /)/R.java"
sed -i 's/public static final class/public static class/' "$r"
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) .*/\1/p' "$r")
for m in "$t"/aar/*/AndroidManifest.xml; do
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1
done | sort -u | while read -r pkg; do
  [ -z "$pkg" ] || [ "$pkg" = "$app" ] && continue
  dir="$gen/lib/$(echo "$pkg" | tr . /)"; mkdir -p "$dir"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends $app.R.$k {}"; done
    echo "}"; } > "$dir/R.java"
done
cfg="$t/test-classes/com/android/tools"; mkdir -p "$cfg"
root=$(pwd)
cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=$app
CFG
