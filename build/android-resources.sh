#!/usr/bin/env bash
# Unpacks the Android libraries (AAR): their classes go into target/classes, as an APK holds its
# libraries; then Debian's aapt builds the R classes and the resource package from all res/ folders.
set -euo pipefail
target=$(realpath -m "$1")
framework=$2
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$classes" ] && (cd "$target/classes" && jar xf "$classes")
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/xboxonecontroller.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
