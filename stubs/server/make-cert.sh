#!/usr/bin/env bash
# Stands in for the public certificate authorities: makes the local server's key and certificate (one
# self-signed certificate naming every host in stubs/server/hosts) and a trust store holding it.
#   make-cert.sh <stubs/server dir> <out dir> [java home]  -> <out>/keystore.p12 (server), <out>/truststore.p12 (clients)
# Run by Maven in generate-test-resources; copies the machine's key for these hosts, made once.
set -euo pipefail
DIR=$1 OUT=$2 PASS=changeit KEYTOOL=${3:+$3/bin/}keytool
SAN=$(awk '$1 == "127.0.0.1" && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' "$DIR/hosts"),ip:127.0.0.1
# One key a machine (per host list): checkouts built side by side share port 443, so each trusts whichever server is up.
SHARED=${TMPDIR:-/tmp}/gacha-localserver-cert-$(printf %s "$SAN" | cksum | cut -d' ' -f1)
if [ ! -f "$SHARED/truststore.p12" ]; then
  NEW=$(mktemp -d "$SHARED.XXXXXX")
  "$KEYTOOL" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=local-server \
    -ext "SAN=$SAN" -keystore "$NEW/keystore.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
  "$KEYTOOL" -exportcert -rfc -alias server -keystore "$NEW/keystore.p12" -storepass $PASS -file "$NEW/server.crt"
  "$KEYTOOL" -importcert -noprompt -alias server -file "$NEW/server.crt" -keystore "$NEW/truststore.p12" -storetype PKCS12 -storepass $PASS
  chmod 755 "$NEW"
  mv -T "$NEW" "$SHARED" 2>/dev/null || rm -rf "$NEW" # another build made it first
fi
cmp -s "$SHARED/truststore.p12" "$OUT/truststore.p12" && exit 0
mkdir -p "$OUT"
cp "$SHARED/keystore.p12" "$SHARED/truststore.p12" "$SHARED/server.crt" "$OUT/"
