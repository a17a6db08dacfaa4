#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the class paths and makes R with Debian's aapt.
set -euo pipefail
base="$1"; t="${2:-$base/target}"
extras=(); resdirs=()
for scope in main test; do
  for aar in "$t/aar/$scope-aars"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$t/aar/$scope/$name"
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
    if [ "$scope" = main ]; then out="$t/classes"; else out="$t/test-classes"; fi
    mkdir -p "$out"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF)
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && extras+=("$pkg")
    fi
  done
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$t/generated-sources/aapt"
extra=$(IFS=:; echo "${extras[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
cfg="$t/generated-test-resources/robolectric/com/android/tools"; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zendelix
CFG
