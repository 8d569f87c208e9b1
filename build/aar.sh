#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the copied AARs onto the class paths and makes R with aapt.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar/x" && mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/x/$name
  # AARs that only the tests bring (androidx.test) go to the test class path
  out=$t/test-classes; [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'; done
  [ "$out" = "$t/classes" ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# aapt 10 does not know the shorthand <id name="x"/>
find "$t/aar/x" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# Robolectric reads the app's binary resources and manifest from here
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$t/test-classes/com/android/tools/test_config.properties"
