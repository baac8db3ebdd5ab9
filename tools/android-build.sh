#!/usr/bin/env bash
# Maven generate-sources step (exec-maven-plugin), after dependency:copy-dependencies has put
# compile/runtime AARs in target/aars/main/*.aar and test AARs in target/aars/test/*.aar.
# Usage: android-build.sh <basedir> <target dir> <aapt> <framework-res.apk>
set -euo pipefail
BASE=$1 OUT=$2 AAPT=$3 FW=$4
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar" KT="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
command -v "$AAPT" >/dev/null || { echo "$AAPT missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

# 1. unzip every AAR; classes.jar (+ libs/*.jar) contents -> target/classes (main) or target/test-classes (test)
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  mkdir -p "$dest"
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}; rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && "$JAR" xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      st=$OUT/aar-classes/$(basename "$dir"); rm -rf "$st" && mkdir -p "$st"
      (cd "$st" && "$JAR" xf "$j") && rm -rf "$st/META-INF" && cp -R "$st/." "$dest/"
    done
  done
done

# 2. aapt: app res first (first -S wins), then each AAR's res; R.java for the app package and
#    every AAR package (--extra-packages); resources apk incl. assets -> target/app-resources.apk
GEN=$OUT/generated-sources/r; rm -rf "$GEN" && mkdir -p "$GEN"
ARGS=(-S "$BASE/src/main/res"); PKGS=()
[ -d "$BASE/src/main/assets" ] && ARGS+=(-A "$BASE/src/main/assets")
for dir in "$OUT"/aars/main/*/; do
  dir=${dir%/}
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && ARGS+=(-S "$dir/res")
  [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ] && ARGS+=(-A "$dir/assets")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
    "${ARGS[@]}" -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/app-resources.apk"

# 3. TLS material for the stand-in server: a self-signed certificate for its https hosts
#    (server.p12) and a trust store holding it (truststore.p12)
TLS=$OUT/test-tls
if [ ! -f "$TLS/truststore.p12" ]; then
  rm -rf "$TLS" && mkdir -p "$TLS"
  "$KT" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=buy.shop.example \
    -ext SAN=dns:buy.shop.example,dns:updates.example,dns:update.example -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit
  "$KT" -exportcert -rfc -alias server -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/server.crt"
  "$KT" -importcert -noprompt -alias server -file "$TLS/server.crt" \
    -keystore "$TLS/truststore.p12" -storetype PKCS12 -storepass changeit
fi
