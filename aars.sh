#!/bin/sh
# Run by the build (generate-sources): unpacks each aar that Maven copied into target/aar, puts its
# classes into target/classes, and has aapt make the R classes and the resource apk from the
# manifest, the aars' resources and the assets.
set -e
cd "$(dirname "$0")/target"
rm -rf unpacked generated-sources/r
mkdir -p classes unpacked generated-sources/r
res=""
packages=""
for aar in aar/*.aar; do
    dir=unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "${packages#:}" -F resources.ap_
