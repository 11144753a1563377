#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, links every resource with aapt into R classes
# and a resource APK, and writes the test config through which Robolectric finds them.
# Usage: android-resources.sh <project dir> <own extra R packages, colon separated>
set -euo pipefail
base=$1
own=${2:-}
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=$own
for scope in main test; do
  dest=$t/classes
  [ "$scope" = test ] && dest=$t/test-classes
  for aar in "$t/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # The test copy lists the main AARs too; unpacking them again would undo the id rewrite.
    [ "$scope" = test ] && [ -e "$t/aar-files/main/$(basename "$aar")" ] && continue
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qq -o "$jar" -d "$dest"
    done
    rm -f "$dest/module-info.class"
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt reads ids only in the <item type="id"> form.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      # framework-res.apk is API 29: folders for API 30 and up name attributes it lacks.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages=${packages:+$packages:}$pkg
    fi
  done
done

# Molotov player: exoplayer-ui defines five enum and flag attributes exactly as media3-ui does, and
# aapt refuses a second definition of such an attribute: exoplayer-ui's copies are dropped.
if [ -d "$t/aar/media3-ui-1.10.1" ]; then
  for dir in "$t"/aar/exoplayer-ui-*; do
    [ -d "$dir" ] && perl -0pi -e \
      's#<attr (?:format="enum" )?name="(?:bar_gravity|repeat_toggle_modes|resize_mode|show_buffering|surface_type)">.*?</attr>##gs' \
      "$dir/res/values/values.xml"
  done
fi

# Molotov player: exoplayer-ui's layouts carry the names of media3-ui's but build ExoPlayer 2's
# views; they are linked as exoplayer2_<name>, and ExoPlayer 2's R points its names at them.
exo2_layouts=()
for dir in "$t"/aar/exoplayer-ui-*; do
  [ -d "$dir/res/layout" ] || continue
  for f in "$dir"/res/layout/exo_*.xml; do
    n=$(basename "$f" .xml); exo2_layouts+=("$n"); mv "$f" "$dir/res/layout/exoplayer2_$n.xml"
  done
  find "$dir/res" -name '*.xml' -exec sed -i 's#@layout/exo_#@layout/exoplayer2_exo_#g' {} +
done

own_res=()
[ -d "$base/src/main/res" ] && own_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# smartlib: the stand-in of its script, the app's asset smartlib.min.js.
assets+=(-A "$base/stubs/smartlib")

# delta: Capacitor's resources (R in com.getcapacitor.android) and its bridge script, unpacked
# from npm into target/capacitor by the pom.
cap=$t/capacitor/package/capacitor/src/main
if [ -d "$cap" ]; then
  res_args+=(-S "$cap/res")
  assets+=(-A "$cap/assets")
  packages=${packages:+$packages:}com.getcapacitor.android
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${own_res[@]}" "${res_args[@]}" "${assets[@]}" \
  ${packages:+--extra-packages "$packages"} \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"

exo2_r=$t/generated-sources/r/com/google/android/exoplayer2/ui/R.java
for n in "${exo2_layouts[@]}"; do
  v=$(sed -n "s/.* int exoplayer2_$n=\(0x[0-9a-f]*\);/\1/p" "$exo2_r")
  sed -i "s/ int $n=0x[0-9a-f]*;/ int $n=$v;/" "$exo2_r"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.calvaren
PROPS
