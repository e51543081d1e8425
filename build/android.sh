#!/usr/bin/env bash
# The Android build steps Maven has no plugin for: unpacks the AARs Maven lists (classes into
# target/classes, Robolectric's test AARs into target/test-classes), makes R and the resource
# package with Debian's aapt, compiles the .aidl files with Debian's aidl, and writes
# Robolectric's test_config.properties.
set -euo pipefail
target=$1 pkg=$2
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
  "$target/generated-sources/aidl" "$target/generated-test-resources/com/android/tools"
res_args=() extra=()
tr ':' '\n' < "$target/aars.txt" | while read -r aar; do [ -n "$aar" ] && echo "$aar"; done > "$target/aars.lst"
while read -r aar; do
  dir="$target/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$aar" in
      */androidx/test/*) dest="$target/test-classes" ;;
      *) dest="$target/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  fi
  case "$aar" in */androidx/test/*) continue ;; esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < "$target/aars.lst"
extra_pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra_pkgs" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
if [ -d "$base/src/main/aidl" ]; then
  find "$base/src/main/aidl" -name '*.aidl' | while read -r f; do
    aidl -I"$base/src/main/aidl" -o"$target/generated-sources/aidl" "$f"
  done
fi
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
