#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, makes R and the
# resource apk with aapt, writes Robolectric's test_config.properties, builds the native stand-ins.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-unpacked" "$target/native"

res_args=(-S "$base/src/main/res")
packages=com.welbefen.kit
for aar in $(find "$target/aar" -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  group=$(dirname "$(dirname "$(dirname "$aar")")" | sed "s|$target/aar/||; s|/|.|g")
  dir="$target/aar-unpacked/$group.$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
    case "$group" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { (cd "$out" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dortefen.crm.qudao
PROPS

if [ -d "$base/stubs/native" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for src in "$base"/stubs/native/*.c; do
    [ -f "$src" ] || continue
    lib=$(basename "$src" .c)
    cc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$lib.so" "$src" -lbz2
  done
fi
