#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs of the class paths, links the app's
# and the libraries' resources with Debian's aapt v1, writes R for the app and for each library
# package, and writes the test config through which Robolectric finds the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.tordaro.smartmetaldetector
AARS="$TARGET/aars"
rm -rf "$AARS" "$AAR_CLASSES" "$AAR_TEST_CLASSES" "$R_SOURCES" "$TEST_CONFIG"
mkdir -p "$AARS" "$AAR_CLASSES" "$AAR_TEST_CLASSES" "$R_SOURCES" "$TEST_CONFIG/com/android/tools"

# Unpacks each AAR of a class path once, and its classes into one folder: the first on the class
# path wins.
unpack() {
    local aar dir jar
    for aar in $(tr ':' '\n' < "$1" | grep '\.aar$'); do
        dir="$AARS/$(basename "$aar" .aar)"
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -n "$jar" -d "$2"; fi
        done
    done
}
unpack "$TARGET/compile.classpath" "$AAR_CLASSES"
unpack "$TARGET/test.classpath" "$AAR_TEST_CLASSES"

# aapt v1 reads aapt2-era library resources once these are rewritten.
resources=(-S src/main/res)
for res in "$AARS"/*/res; do
    [ -d "$res" ] || continue
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
        -e 's#(<attr) format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resources+=(-S "$res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I "$FRAMEWORK" -J "$R_SOURCES" -F "$TARGET/app.ap_"

# Each library package gets an R whose nested classes extend the app's.
app_r="$R_SOURCES/${APP_PACKAGE//.//}/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(grep -oP 'public static class \K\w+' "$app_r")
for manifest in "$AARS"/*/AndroidManifest.xml; do
    package=$(grep -oP 'package="\K[^"]+' "$manifest")
    dir="$R_SOURCES/${package//.//}"
    [ -f "$dir/R.java" ] && continue
    mkdir -p "$dir"
    {
        echo "package $package;"
        echo "public final class R {"
        for kind in $kinds; do
            echo "    public static class $kind extends $APP_PACKAGE.R.$kind {}"
        done
        echo "}"
    } > "$dir/R.java"
done

cat > "$TEST_CONFIG/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/app.ap_
android_custom_package=$APP_PACKAGE
CONFIG
