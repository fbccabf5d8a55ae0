#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) as: aapt-build.sh <basedir> <builddir>
# Needs: apt-get install -y aapt android-framework-res   (aapt v1 + API-29 framework-res.apk), unzip or a JDK's jar.
#  1. unpacks the AARs that maven-dependency-plugin copied to <builddir>/aar/{main,test}
#  2. puts their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. fixes the few things in AGP-made res/ that aapt v1 cannot read
#  4. runs aapt: R.java for the app and every library package that has resources, and the resources apk
#  5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?builddir}
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.lanmenix.wellbeing         # only used for test_config.properties (android_custom_package)
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
X=$OUT/aar/x                      # unpacked AARs
A=$OUT/aapt                       # aapt outputs: resources.ap_, R.txt, ids overlay
GEN=$OUT/generated-sources/aapt   # R.java files (added as a source root by build-helper)

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$X" "$A" "$GEN" "$OUT/classes" "$OUT/test-classes"

unz() { # unz <zip> <dir>
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2"; (cd "$2" && jar xf "$1"); fi
}

# ---- 1-3: unpack each AAR once (stamp = the unpacked dir is newer than the .aar) ----
for scope in main test; do
  [ "$scope" = main ] && CLS=$OUT/classes || CLS=$OUT/test-classes
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$scope/$n
    if [ -f "$d/.done" ] && [ "$d/.done" -nt "$aar" ] && [ -f "$CLS/.aar-$n" ]; then continue; fi
    rm -rf "$d"; mkdir -p "$d"; unz "$aar" "$d"
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$CLS"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unz "$j" "$CLS"; fi; done
    if [ -d "$d/res" ]; then
      # resources qualified for API 30+ may use framework symbols that API-29 framework-res lacks: drop them
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
      # AGP-made values that aapt v1 cannot read:
      #   <id name="x"/> short form; a format on an android: attr in a styleable; a <dimen> given as a fraction (30%);
      #   android:lStar (API 31) in core>=1.7's ColorStateListItem styleable (its R field is re-added below as an alias)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      # aapt v1 needs an @id declared before it is referenced (aapt2 does not): declare every @+id up front,
      # except those the library already declares
      have=$(grep -rhoE '<item (type="id" name="[^"]*"|name="[^"]*" type="id")' "$d/res" --include='*.xml' | grep -oE 'name="[^"]*"' | sed 's/name="//; s/"//' | sort -u || true)
      ids=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$d/res" --include='*.xml' | sed 's#@+id/##' | sort -u | comm -23 - <(echo "$have") || true)
      if [ -n "$ids" ]; then
        mkdir -p "$d/res/values"
        { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
          for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done
          echo '</resources>'; } > "$d/res/values/zz_aapt_ids.xml"
      fi
    fi
    touch "$d/.done" "$CLS/.aar-$n"
  done
done

# ---- 4: aapt, skipped when nothing changed since the last run ----
APK=$A/resources.ap_
if [ -f "$APK" ] && [ -z "$(find "$MANIFEST" "$RES" "$X/main" "${BASH_SOURCE[0]}" ${ASSETS:+$( [ -d "$ASSETS" ] && echo "$ASSETS")} -newer "$APK" -print -quit)" ]; then
  echo "aapt: up to date"
else
  # the app's own @+id's, declared up front (as above), in an overlay right after src/main/res
  mkdir -p "$A/app-ids/values"
  { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$RES" --include='*.xml' | sed 's#@+id/##' | sort -u | while read -r i; do echo "<item type=\"id\" name=\"$i\"/>"; done
    echo '</resources>'; } > "$A/app-ids/values/zz_app_ids.xml"
  S=(-S "$RES" -S "$A/app-ids")   # the first -S wins; the others are overlays (--auto-add-overlay)
  PKGS=()
  for d in "$X"/main/*/; do
    [ -d "$d/res" ] && S+=(-S "$d/res")
    # a library whose R.txt is empty never touches its R class: no R for it
    if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
  EXTRA=$(IFS=:; echo "${PKGS[*]}")
  rm -rf "$GEN"; mkdir -p "$GEN"
  AS=(); [ -d "$ASSETS" ] && AS=(-A "$ASSETS")
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${S[@]}" "${AS[@]}" -I "$FW" \
    -J "$GEN" --output-text-symbols "$A" -F "$APK.tmp" \
    ${EXTRA:+--extra-packages "$EXTRA"}
  mv "$APK.tmp" "$APK"
  # core>=1.7 reads R.styleable.ColorStateListItem_android_lStar: point it at the app:lStar slot (same meaning here)
  for r in $(grep -rlE 'ColorStateListItem_lStar *=' "$GEN" || true); do
    grep -qE 'ColorStateListItem_android_lStar *=' "$r" || sed -i -E \
      's#^( *)public static final int ColorStateListItem_lStar *= *([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar=\2;#' "$r"
  done
  echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, $APK"
fi

# ---- 5: Robolectric's build-system properties (binary resources) ----
P=$OUT/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$P")"
{ echo "android_merged_manifest=$MANIFEST"
  echo "android_merged_resources=$RES"
  echo "android_merged_assets=$ASSETS"
  echo "android_resource_apk=$APK"
  echo "android_custom_package=$APP_PKG"; } > "$P"
