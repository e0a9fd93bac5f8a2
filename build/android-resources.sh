#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R and the
# resource APK (for Robolectric's binary resources) with Debian's aapt.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=()
packages=()
for kind in main test; do
  classes=$target/classes
  [ "$kind" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
      done
      # aapt 1 reads neither <id name=".."/> in values nor attributes newer than its framework.
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
          -e 's#android:lStar="[^"]*"##g' -e 's#<attr name="android:lStar"/>##g' {} +
      fi
    fi
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      resdirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

# The resource APK's manifest also lists the activity that Compose's test rule starts; the framework
# that aapt reads (API 29) has no specialUse service type, which Robolectric does not check.
manifest=$target/AndroidManifest.xml
sed -e 's#android:foregroundServiceType="specialUse"##' \
  -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false"/>\n    </application>#' \
  "$root/src/main/AndroidManifest.xml" > "$manifest"

args=(package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$manifest" -I "$framework"
      -F "$target/resources.ap_")
[ -d "$root/src/main/res" ] && args+=(-S "$root/src/main/res")
args+=("${resdirs[@]}")
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^su\.torvilia\.app$' | sort -u | paste -sd: -)
[ -n "$extra" ] && args+=(--extra-packages "$extra")
aapt "${args[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=su.torvilia.app
PROPS
