#!/usr/bin/env bash
# AAR handling + resource linking for a Maven build of an Android app (run by antrun in phase initialize).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar-files (all scopes) into target/aars/<name>,
#     patching AAPT2-era values XML so that Debian's aapt (v1) accepts it
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes  (NOT kotlinc's destination, see pom)
#  3. links app res + AAR res against the API 29 framework-res.apk: R.java for the app package and every AAR
#     package with a non-empty R.txt (-> target/generated-sources/r), and a resources .ap_ for Robolectric
# usage: android-res.sh <basedir> <build dir> <resources apk>
set -euo pipefail
BASE=$1; OUT=$2; APK=$3
FILES=$OUT/aar-files
AARS=$OUT/aars
CLASSES=$OUT/classes
RDIR=$OUT/generated-sources/r
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt/framework-res missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }

mkdir -p "$AARS" "$CLASSES"
res_args=(-S "$BASE/src/main/res")
# resources the stand-ins in stubs/ ship (e.g. a style a library names)
if [ -d "$BASE/stubs/res" ]; then res_args+=(-S "$BASE/stubs/res"); fi
extra=()
for f in "$FILES"/*.aar; do
  [ -f "$f" ] || continue
  d=$AARS/$(basename "$f" .aar)
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      # <id name="x"/>                         -> <item type="id" name="x"/>  (aapt: "Found tag id where item is expected")
      # <attr format=".." name="android:foo"/> -> <attr name="android:foo"/>  (aapt: "Attribute "android:foo" has already been defined")
      find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' {} +
    fi
    touch "$d/.unpacked"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library's code reads its own <package>.R: generate one for every AAR whose R.txt is not empty
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done

rm -rf "$RDIR"; mkdir -p "$RDIR" "$(dirname "$APK")"
extra_csv=$(IFS=:; echo "${extra[*]}")
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R packages: $extra_csv"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res_args[@]}" -J "$RDIR" ${extra_csv:+--extra-packages "$extra_csv"} -F "$APK"
