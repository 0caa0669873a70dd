#!/usr/bin/env bash
# Build step run by pom.xml in generate-sources: puts the AARs' classes on the class paths and links
# src/main/res with the AARs' resources through Debian's aapt into target/resources.ap_ (what
# Robolectric loads), writing the libraries' R classes to target/generated-sources/r.
set -euo pipefail
T=target
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || {
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip; }

# Each AAR unpacked in its own folder; its jars' classes go to the given class folder.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        d="$T/aar/$(basename "$aar" .aar)"
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        # aapt 1 takes ids only as <item type="id">.
        for v in "$d"/res/values*/*.xml; do
            [ -f "$v" ] && sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' "$v"
        done
        echo "$d" >> "$T/aar/$3"
    done
}
rm -rf "$T/aar" "$T/aapt-r" "$T/generated-sources/r"
mkdir -p "$T/aar"
unpack "$T/aars/main" "$T/classes" main.txt
unpack "$T/aars/test" "$T/test-classes" test.txt

res=(-S src/main/res)
packages=()
while read -r d; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done < "$T/aar/main.txt"

mkdir -p "$T/aapt-r"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J "$T/aapt-r" -F "$T/resources.ap_"

# The app's own R and androidx.cardview's R are kept by hand in src/main/java.
(cd "$T/aapt-r" && find . -name R.java) | while read -r r; do
    if [ ! -f "src/main/java/$r" ]; then
        mkdir -p "$T/generated-sources/r/$(dirname "$r")"
        cp "$T/aapt-r/$r" "$T/generated-sources/r/$r"
    fi
done
