#!/usr/bin/env bash
# Android build steps that Maven lacks, done with Debian's aapt (v1) instead of AGP.
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies copied
#   main AARs -> target/aar/*.aar, test-only AARs -> target/aar-test/*.aar,
#   kotlin-android-extensions -> target/tools/kotlin-android-extensions.jar
# Usage: build-res.sh <basedir> <builddir> [excluded paths under src/main/java, whitespace-separated]
set -euo pipefail
B=$1 T=$2 EXCLUDES=${3:-}
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.bolaa.niujia
EXTRA_PKGS=(com.syrazo.niujia com.selsaza.core)  # the R packages the code names besides the manifest package
JETIFY='io.github.scwang90.*'           # AARs still built against the old support library
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 0. the sources that compile: src/main/java less the pom's exclude list -> target/src-main
rm -rf "$T/src-main"; mkdir -p "$T"; cp -r "$B/src/main/java" "$T/src-main"
for f in $EXCLUDES; do rm -rf "$T/src-main/$f"; done

# 1. unzip every AAR once into <dir>/<group.artifact-version>/ and patch what aapt v1 can't read
RELINK=()
for f in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$f" ] || continue
  d="${f%.aar}"; [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  case "$(basename "$d")" in $JETIFY) RELINK+=("$d/classes.jar" "$d/classes.jar");; esac
done

if [ ${#RELINK[@]} -gt 0 ]; then java "$B/tools/Relink.java" "${RELINK[@]}"; fi

# 2. AAR classes: main -> target/classes, test-only -> target/test-classes
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
for d in "$T"/aar/*/ "$T"/aar-test/*/; do
  [ -d "$d" ] || continue
  case "$d" in "$T"/aar-test/*) out="$T/test-classes";; *) out="$T/classes";; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done
rm -f "$T"/classes/META-INF/*.kotlin_module "$T"/test-classes/META-INF/*.kotlin_module  # Kotlin 2.x metadata

# 3. aapt: R.java (app + extra packages + every AAR that has an R.txt) and the resources apk
RES=(-S "$B/src/main/res")
for d in "$T"/aar/*/; do
  if [ -n "$(ls -A "${d}res" 2>/dev/null)" ]; then RES+=(-S "${d}res"); fi
  p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  if [ -n "$p" ] && [ -s "${d}R.txt" ]; then EXTRA_PKGS+=("$p"); fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
AAPT=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -A "$B/src/main/assets" -I "$FW"
  --extra-packages "$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)"
  -J "$T/generated-sources/r" -F "$T/resources.ap_")
echo "${AAPT[*]}" > "$T/aapt-command.txt"
"${AAPT[@]}" 2> >(grep -v "libpng warning" >&2)

# 4. Robolectric binary resources (keys read by org.robolectric.internal.DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
