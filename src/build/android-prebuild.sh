#!/usr/bin/env bash
# Android pre-build step, run by exec-maven-plugin in generate-sources (see pom.xml).
#  0. mirrors src/main/java into target/app-src (symbolic links), less the files named in
#     src/build/left-out.txt: that folder is what kotlinc and javac compile
#  1. unpacks every .aar that maven-dependency-plugin copied to target/aars/{main,test}/
#  2. puts each aar's classes.jar (+ libs/*.jar) classes into target/classes (main) or
#     target/test-classes (test-only aars), so javac, kotlinc and surefire see them
#  3. runs Debian's aapt (v1) on the app's res/ + all aar res/ dirs -> resource apk + R.java
#  4. writes com/android/tools/test_config.properties for Robolectric
#  5. builds the RTMPStream native stand-in (stubs/native) with gcc and librtmp into target/native
# Usage: android-prebuild.sh <basedir> <project.build.directory>
set -euo pipefail

BASEDIR=$1
TARGET=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/aapt
RES_APK=$TARGET/app-resources.ap_
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# --- 0: the sources in the build --------------------------------------------
SRC=$BASEDIR/src/main/java
MIRROR=$TARGET/app-src
rm -rf "$MIRROR"; mkdir -p "$MIRROR"
(cd "$SRC" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$TARGET/all-sources.txt"
{ grep -v -e "^#" -e "^[[:space:]]*$" "$BASEDIR/src/build/left-out.txt" || true; } | sort -u > "$TARGET/left-out.sorted"
comm -23 "$TARGET/all-sources.txt" "$TARGET/left-out.sorted" | while read -r f; do
  mkdir -p "$MIRROR/$(dirname "$f")"
  ln -s "$SRC/$f" "$MIRROR/$f"
done

# --- 1+2: unpack aars ------------------------------------------------------
unpack_scope() {  # $1 = main|test, $2 = classes output dir
  local dir=$TARGET/aars/$1 out=$2 aar x
  mkdir -p "$out"
  [ -d "$dir" ] || return 0
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    x=${aar%.aar}
    rm -rf "$x"; mkdir -p "$x"
    unzip -qq -o "$aar" -d "$x"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out"; fi
    done
  done
  # a module-info.class in target/classes would turn the whole compile into a JPMS module
  rm -f "$out/module-info.class"
  return 0
}
unpack_scope main "$CLASSES"
unpack_scope test "$TEST_CLASSES"

# --- 3: aapt ---------------------------------------------------------------
RES_ARGS=(-S "$APP_RES")           # first -S wins on conflicts: the app's own res
EXTRA_PKGS=()
for x in "$TARGET"/aars/main/*/; do
  x=${x%/}
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt2-only shorthand <id name="x"/> (lifecycle-viewmodel, savedstate...) -> aapt v1 form
    find "$x/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$x/res")
  fi
  # an R class is needed for every library whose code uses resources (non-empty R.txt)
  if [ -s "$x/R.txt" ]; then EXTRA_PKGS+=("$(manifest_package "$x/AndroidManifest.xml")"); fi
done
APP_PKG=$(manifest_package "$MANIFEST")
mapfile -t EXTRA_PKGS < <(printf '%s\n' "${EXTRA_PKGS[@]}" | grep -vx -e '' -e "$APP_PKG" | sort -u)
ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
EXTRA_ARGS=()
if [ ${#EXTRA_PKGS[@]} -gt 0 ]; then EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${EXTRA_PKGS[*]}")"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" -F "$RES_APK" "${EXTRA_ARGS[@]}"

# --- 4: Robolectric build-system config ------------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
android_custom_package=$APP_PKG
PROPS
# --- 5: native RTMPStream stand-in (net.dortavo.rtmp.jni loads libRTMPStream.so) ----------
NATIVE_SRC=$BASEDIR/stubs/native/rtmpstream.c
NATIVE_LIB=$TARGET/native/libRTMPStream.so
if [ ! "$NATIVE_LIB" -nt "$NATIVE_SRC" ]; then
  [ -f /usr/include/librtmp/rtmp.h ] || { echo "librtmp missing: apt-get install -y librtmp-dev gcc" >&2; exit 1; }
  JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$TARGET/native"
  gcc -shared -fPIC -pthread -O2 -I"$JDK/include" -I"$JDK/include/linux" "$NATIVE_SRC" -lrtmp -o "$NATIVE_LIB"
fi

echo "android-prebuild: $(wc -l < "$TARGET/left-out.sorted") files left out, $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for: $APP_PKG ${EXTRA_PKGS[*]:-}"
