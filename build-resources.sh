#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar
# (their classes into target/classes) and links the app's resources with theirs in one aapt call,
# which writes every R package the code imports and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP_R_PACKAGES=com.garrino.genericak:com.cyvivik.feedget.learning:com.cyvivik.feedget.rating:com.garrino:com.garrino.api.cyvivikAuth:com.garrino.api.userProfile:com.garrino.oss.authentication:com.garrino.silhouetteProgressView
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
RES=() PKGS=()
for aar in "$T"/aar/*.aar; do
  dir="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}"):$APP_R_PACKAGES
# Assets: src/main/assets plus the databases built from the SQL text under src/main/content
# (src/main/content/learning_schema.ddl, then src/main/content/<dir>/<name>.sql, become the asset <dir>/<name>).
rm -rf "$T/assets"
mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
if [ -d src/main/content ]; then
  while IFS= read -r sql; do
    rel=${sql#src/main/content/}
    mkdir -p "$T/assets/$(dirname "$rel")"
    cat src/main/content/learning_schema.ddl "$sql" | sqlite3 -bail "$T/assets/${rel%.sql}"
  done < <(find src/main/content -name '*.sql' | sort)
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
# aapt writes a Manifest class for the permissions; the first commit's com.garrino.Manifest stands for it.
find "$T/generated-sources/r" -name Manifest.java -delete
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.garrino.bts
PROPS
