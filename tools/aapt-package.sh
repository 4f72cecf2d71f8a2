#!/usr/bin/env bash
# Builds one resource table from the app's res/ plus every unpacked AAR's res/ with AAPT1,
# writes R.java for the app package and every library package, and the resource APK that
# Robolectric loads (binary resources mode).
# Env: BASEDIR, BUILD_DIR (Maven's ${project.basedir}, ${project.build.directory}),
#      AAPT (default aapt), ANDROID_JAR (default Debian's framework-res.apk).
set -euo pipefail
BASEDIR=${BASEDIR:-$(pwd)}
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$BUILD_DIR/generated-sources/r
APK=$BUILD_DIR/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "$ANDROID_JAR missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. unzip each AAR copied by maven-dependency-plugin into its own directory target/aar/<scope>/<name>/
unzip_to() { # zip dir
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
shopt -s nullglob
for scope in main test; do
  for f in "$BUILD_DIR"/aar-files/$scope/*.aar; do
    d=$BUILD_DIR/aar/$scope/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip_to "$f" "$d"
      # AAPT2-only shorthand -> AAPT1 form:  <id name="x"/>  ->  <item type="id" name="x"/>
      [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
done

# 2. app resources first (highest priority), then source sets of own library packages, then AARs
res_args=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && res_args+=(-A "$BASEDIR/src/main/assets")
extra=(com.calnovo.baselibrary)
[ -d "$BASEDIR/src/baselibrary/res" ] && res_args+=(-S "$BASEDIR/src/baselibrary/res")

for aar in "$BUILD_DIR"/aar/main/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  # an R class for every AAR whose R.txt is absent or non-empty (empty R.txt: no resources to reference)
  if [ -f "$aar/AndroidManifest.xml" ] && { [ ! -f "$aar/R.txt" ] || [ -s "$aar/R.txt" ]; }; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
# 3. one resource table, R.java for every package, resource APK for Robolectric
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$ANDROID_JAR" "${res_args[@]}" \
  -J "$GEN" --extra-packages "$extra_csv" -F "$APK"
