#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources.
#   android-prep.sh <project dir> <target dir> <app package> <extra R packages, colon separated> <excluded sources>
# Needs: aapt and /usr/share/android-framework-res/framework-res.apk (Debian packages aapt, android-framework-res).
# Outputs: <target>/src-main        the sources in the build (src/main/java less the excluded ones)
#          <target>/aar/tools/kae-relocated.jar   the synthetic-views compiler plugin for the non-embeddable compiler
#          AAR classes (+ libs/*.jar) in <target>/classes (test-only AARs in <target>/test-classes), koin-android-viewmodel
#          moved to AndroidX; <target>/resources.ap_ (resources + manifest, read by Robolectric);
#          every R class, compiled into <target>/classes; Robolectric's com/android/tools/test_config.properties
set -euo pipefail
MOD=$1 TARGET=$2 APP_PKG=$3 EXTRA_PKGS=${4:-} EXCLUDES=${5:-}
TOOLS=$(dirname "$0")
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAPT=$(command -v aapt || true)
[ -n "$AAPT" ] || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

X=$TARGET/aar/x              # one folder per unpacked AAR
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
GEN=$TARGET/generated-sources/r
STAMP=$TARGET/aar/.stamp
mkdir -p "$X" "$CLASSES" "$TEST_CLASSES" "$GEN"

# 0. the sources in the build
rm -rf "$TARGET/src-main"; cp -r "$MOD/src/main/java" "$TARGET/src-main"
(cd "$TARGET/src-main" && for e in $EXCLUDES; do rm -rf $e; done)

relocate() {
  java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
    --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED "$TOOLS/Relocate.java" "$@"
}

# Skip the rest when nothing changed (AAR set, res/, manifest, these scripts).
sig=$( { ls -l "$TARGET"/aar/main "$TARGET"/aar/test; find "$MOD/src/main/res" "$MOD/src/main/AndroidManifest.xml" "$TOOLS" -type f -printf '%p %s %T@\n' | sort; echo "$APP_PKG $EXTRA_PKGS"; } | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sig" ] && [ -f "$TARGET/resources.ap_" ] && [ -d "$CLASSES/$(echo "$APP_PKG" | tr . /)" ]; then
  echo "android-prep: up to date"; exit 0
fi

# 1. Kotlin Android Extensions is built for kotlin-compiler-embeddable (shaded IntelliJ packages)
relocate "$TARGET/aar/tools/kae.jar" "$TARGET/aar/tools/kae-relocated.jar" org/jetbrains/kotlin/com/intellij=com/intellij

unz() { # unzip quietly; -x patterns that match nothing are not worth a warning
  unzip -qq -o "$@" 2> >(grep -v 'excluded filename not matched' >&2)
}
unpack() { # aar -> folder; echo folder
  local aar=$1 d="$X/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; echo "$d"
}

# 2. koin-android-viewmodel 2.0.1 is built on the pre-AndroidX libraries: move its references to AndroidX
d=$(unpack "$TARGET/aar/tools/koin-android-viewmodel.aar")
relocate "$d/classes.jar" "$d/classes-androidx.jar" android/arch/lifecycle=androidx/lifecycle \
  android/support/v4/app=androidx/fragment/app
unz "$d/classes-androidx.jar" -d "$CLASSES"

RES_ARGS=() PKGS=()
# 3. main AARs: classes -> target/classes, res -> aapt, manifest package -> R package
for aar in "$TARGET"/aar/main/*.aar; do
  d=$(unpack "$aar")
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# 4. test-only AARs (androidx.test:monitor from Robolectric): classes -> target/test-classes
for aar in "$TARGET"/aar/test/*.aar; do
  [ -f "$TARGET/aar/main/$(basename "$aar")" ] && continue
  d=$(unpack "$aar")
  # (.kotlin_module files left out: written by a newer Kotlin, a 1.7 compiler cannot parse them)
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" -d "$TEST_CLASSES" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$TEST_CLASSES" -x 'META-INF/MANIFEST.MF'; done
done

# 5. make the AARs' (aapt2-era) values XML digestible for aapt1
#    (the app's own res/ is copied first: aapt gets the copy, the synthetic-views plugin reads the original)
APP_RES=$TARGET/aar/app-res
rm -rf "$APP_RES"; cp -r "$MOD/src/main/res" "$APP_RES"
RES_DIRS=("$APP_RES"); for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do RES_DIRS+=("${RES_ARGS[$i]}"); done
java "$TOOLS/AarResFix.java" "${RES_DIRS[@]}"

# 6. aapt: app res first (it wins), then the libraries' res as overlays; one R.java per package, same ids
IFS=: read -r -a EXTRA <<< "$EXTRA_PKGS"
ALL_PKGS=$(printf '%s\n' "${EXTRA[@]}" "${PKGS[@]}" | grep -v "^$APP_PKG\$" | grep -v '^$' | sort -u | paste -sd: -)
ASSETS=(); [ -d "$MOD/src/main/assets" ] && ASSETS=(-A "$MOD/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$MOD/src/main/AndroidManifest.xml" \
  -S "$APP_RES" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PKG" --extra-packages "$ALL_PKGS" \
  -m -J "$GEN" -F "$TARGET/resources.ap_"

# 7. compile every R.java straight into target/classes
find "$GEN" -name R.java > "$TARGET/aar/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$CLASSES" @"$TARGET/aar/r-sources.txt" 2>&1 | grep -v '^warning: \[options\]' || true
[ -f "$CLASSES/$(echo "$APP_PKG" | tr . /)/R.class" ] || { echo "android-prep: R classes not compiled" >&2; exit 1; }

# 8. tell Robolectric where the resources and the manifest are (the file the Android Gradle plugin writes)
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$MOD/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
EOT
echo "$sig" > "$STAMP"
echo "android-prep: $(ls "$TARGET"/aar/main/*.aar | wc -l) AARs, $(echo "$ALL_PKGS" | tr : '\n' | wc -l) extra R packages"
