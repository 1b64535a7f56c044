#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks each AAR
# that maven-dependency-plugin copied: its classes go into target/classes (test-only AARs into
# target/test-classes), and Debian's aapt generates R for the app and for every library package
# from the app's res and the AARs' res. It then tells Robolectric where the merged resources are.
set -eu
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    if [ -f "$t/aars-runtime/$name.aar" ]; then
        out=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        package=$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$package" ] && packages+=("$package")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$out"
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_" 2>&1 | grep -v 'nothing matches overlay file' || true
[ -f "$t/generated-sources/r/com/ralmerel/android/R.java" ]

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ralmerel.android
PROPS
