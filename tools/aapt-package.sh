#!/usr/bin/env bash
# Build step run by Maven: unpacks each aar into target/aars/<name>, puts its classes into
# target/classes (the test libraries' into target/test-classes), then runs Debian's
# aapt over the app's and the aars' resources to make R (with --extra-packages for the libraries'
# own R classes) and target/resources.apk, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for file in target/aar-files/*.aar; do
    dir="target/aars/$(basename "$file" .aar)"
    if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -q -o "$file" -d "$dir"; fi
done
for aar in target/aars/*/; do
    if [ -f "$aar/classes.jar" ]; then (cd target/classes && jar xf "../../$aar/classes.jar"); fi
    for lib in "$aar"/libs/*.jar; do
        if [ -f "$lib" ]; then (cd target/classes && jar xf "../../$lib"); fi
    done
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
# The test libraries' aars (androidx.test) only reach the tests' classpath.
mkdir -p target/test-classes
for file in target/test-aar-files/*.aar; do
    if [ ! -f "target/aar-files/$(basename "$file")" ]; then
        unzip -q -o -p "$file" classes.jar > target/test-library.jar
        (cd target/test-classes && jar xf ../test-library.jar)
    fi
done
rm -rf target/classes/META-INF target/test-classes/META-INF target/test-library.jar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
