#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run from the pom in generate-sources:
# unpacks every AAR the build resolved (target/deps.properties) and runs aapt to make R.
set -euo pipefail
target=target
aars=$target/aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$target/classes" "$gen"

res_args=()
packages=()
while IFS='=' read -r key path; do
  [[ "$key" == *'\:aar' ]] || continue
  name=${key%'\:aar'}
  group=${name%%'\:'*}
  dir=$aars/${group}_${name##*'\:'}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$path" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # AndroidX resources clash with the support-28 ones (same attrs); their R classes still come.
  [[ "$group" == androidx.* ]] || res_args+=(-S "$dir/res")
done < "$target/deps.properties"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# The app's own Manifest.java stands for the manifest's permission names.
find "$gen" -name Manifest.java -delete
