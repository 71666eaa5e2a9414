#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs Maven resolved (classes into the class folders,
# resources for aapt), runs aapt over the app's and the AARs' resources into R.java and resources.ap_,
# and writes the config Robolectric reads. Usage: prepare.sh <build directory>
set -euo pipefail
T=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aars"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t compile_aars < <(read_list "$T/aars-compile.txt")
mapfile -t test_aars < <(read_list "$T/aars-test.txt")

# Unpacks one AAR once; prints its folder.
unpack() {
    local aar=$1 dir
    dir="$T/aars/$(echo "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    echo "$dir"
}

# Classes: first in Maven's order wins a duplicate (unzip -n never overwrites).
classes_into() {
    local dir=$1 out=$2 jar
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -n "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
}

res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
packages=()
for aar in "${compile_aars[@]}"; do
    dir=$(unpack "$aar")
    classes_into "$dir" "$T/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "${test_aars[@]}"; do
    printf '%s\n' "${compile_aars[@]}" | grep -qxF "$aar" && continue
    classes_into "$(unpack "$aar")" "$T/test-classes"
done

# Blockly (npm, package.json) for the block editor pages, copied beside them as resources/tudao/blockly.
if [ ! -d "$base/node_modules/blockly" ]; then (cd "$base" && npm ci --no-audit --no-fund --loglevel=error); fi
web="$T/web-assets/resources/tudao/blockly"
rm -rf "$web"; mkdir -p "$web/msg"
cp "$base"/node_modules/blockly/{blockly,blocks,lua}_compressed.js "$web"
cp -r "$base/node_modules/blockly/media" "$web"
for lang in zh-hans zh-hant en es fr pt it ja pl de km ru; do cp "$base/node_modules/blockly/msg/$lang.js" "$web/msg"; done

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
[ -d "$T/web-assets" ] && asset_args+=(-A "$T/web-assets")

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.robot.td.minirobot' | paste -sd: -)
# Sounds are played through AssetManager.openFd, which needs them stored uncompressed (-0 mp3).
aapt package -f -m --auto-add-overlay -0 mp3 \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.robot.td.minirobot
CONF
