#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar/main (compile+runtime scope) and target/aar/test (test scope).
#  1. unzips each AAR and puts its classes.jar (+ libs/*.jar) on the class path by extracting it
#     into target/classes (main) or target/test-classes (test): Maven puts no AAR on a class path;
#  2. rewrites the two aapt2-only forms in the AARs' values XML that aapt v1 rejects;
#  3. runs Debian's aapt (v1) over src/main/res + every main AAR's res/ to make
#     target/generated-sources/aapt/**/R.java (app package + one R per library package, same ids)
#     and the binary resource apk target/aapt/resources.ap_ that Robolectric loads;
#  4. writes target/test-classes/com/android/tools/test_config.properties (Robolectric's build-system API).
set -euo pipefail
BASE=${1:?basedir}; BUILD=${2:?build dir}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
R_PACKAGE=${R_PACKAGE:-com.tianmao.hlcd}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR_MAIN=$BUILD/aar/main
AAR_TEST=$BUILD/aar/test
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/aapt

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$GEN" "$OUT"

# 1. AAR -> dir; classes.jar + libs/*.jar -> class path
extract_classes() { # <dir with *.aar> <dest>
  [ -d "$1" ] || return 0
  local a d j
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}/
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
extract_classes "$AAR_MAIN" "$BUILD/classes"
extract_classes "$AAR_TEST" "$BUILD/test-classes"

# 2. AGP writes AAR values in aapt2's dialect; rewrite the two forms aapt v1 rejects (same meaning):
#   <id name="x"/>                      -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#   <attr format="f" name="android:x"/> -> <attr name="android:x"/>   ("Attribute "android:x" has already been defined")
find "$AAR_MAIN" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -E -i \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'

# aapt2 resolves a layout's forward "@id/x" references; aapt v1 needs them as "@+id/x" (same id)
find "$AAR_MAIN" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# 3. aapt. Resource dirs: the app's first (first -S wins), then each AAR's (alphabetical).
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AAR_MAIN"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # a library needs its own R class only if it has symbols (R.txt not empty)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$R_PACKAGE" ]; then PKGS+=("$p"); fi
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
# Optional: framework attrs of API 30-35 (android:lStar ...) that API 29's framework-res lacks, with
# their real ids (made by build/gen-framework-ext.sh), compiled as a second package "android" (0x01).
EXT_ARGS=()
if [ -d "$BASE/build/framework-ext" ]; then
  "$AAPT" package -f -x -M "$BASE/build/framework-ext/AndroidManifest.xml" -S "$BASE/build/framework-ext/res" \
    -F "$OUT/framework-ext.apk"
  EXT_ARGS=(-I "$OUT/framework-ext.apk")
fi
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" "${EXT_ARGS[@]}" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# AGP also generates BuildConfig in the R package; aapt does not. Make a debug one unless the sources have it.
BC_DIR=$GEN/${R_PACKAGE//.//}
if ! ls "$BASE"/src/main/java/"${R_PACKAGE//.//}"/BuildConfig.* >/dev/null 2>&1; then
  VC=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  VN=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  cat > "$BC_DIR/BuildConfig.java" <<J
package $R_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "$R_PACKAGE";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${VC:-1};
  public static final String VERSION_NAME = "${VN:-1.0}";
}
J
fi

# 4. Robolectric (4.18.1 DefaultManifestFactory reads exactly these three keys)
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$R_PACKAGE
P
