#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR on the class path,
# generates in.midetec.R and each AAR's R with Debian's aapt, and packages the resources, manifest and
# assets for Robolectric's binary resource mode (com/android/tools/test_config.properties).
set -e
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$out"/aar/*.aar; do
    d="${aar%.aar}/"
    if [ "$aar" -nt "$d" ]; then rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -qo "$aar"); fi
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        if [ -f "$jar" ] && [ "$jar" -nt "$out/classes/.aar-$(basename "$d")" ]; then
            (cd "$out/classes" && unzip -qo "$jar" && touch ".aar-$(basename "$d")")
        fi
    done
    [ -d "$d"res ] && res+=(-S "$d"res)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    if [ -n "$pkg" ] && [[ " ${pkgs[*]} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=in.midetec
PROPS
