#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies that
# copy-dependencies left in target/aars, puts their classes on the class path,
# links the app's resources with theirs through Debian's aapt, and writes the
# config that Robolectric reads the app through.
set -euo pipefail
base=$1
target=$base/target
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar"

res_args=()
packages=com.minelor.engine
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # Test-only AARs go to surefire's extra class path, the others on the main one.
  case "$aar" in
    */test-aars/*) out=$target/test-aar-classes ;;
    *) out=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
  case "$aar" in */test-aars/*) continue ;; esac
  if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages=$packages:$package
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.tordalin.galaxyera
PROPS
