#!/usr/bin/env bash
# Build step run by Maven (initialize), after the dependency plugin has copied the AARs to
# <target>/aar: unpacks them, puts their classes in <target>/classes (the classpath that Maven
# gives both compile and tests), runs aapt to make R for the app and every library package, and writes the file through which
# Robolectric finds the compiled resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "needs aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

res=() pkgs=()
mkdir -p "$target/classes"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f" classes.jar res AndroidManifest.xml)
  (cd "$target/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -I "$fw" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.norlerel.reader
PROPS
