#!/usr/bin/env bash
# Stands in for the public certificate authorities: makes the local server's key and certificate (one
# self-signed certificate naming every host in stubs/server/hosts) and a trust store holding it.
#   make-cert.sh <stubs/server dir> <out dir> [java home]  -> <out>/keystore.p12 (server), <out>/truststore.p12 (clients)
# Run by Maven in generate-test-resources; does nothing while the hosts file is older than the keystore.
set -euo pipefail
DIR=$1 OUT=$2 PASS=changeit KEYTOOL=${3:+$3/bin/}keytool
[ -f "$OUT/truststore.p12" ] && [ "$OUT/truststore.p12" -nt "$DIR/hosts" ] && exit 0
mkdir -p "$OUT"; rm -f "$OUT"/keystore.p12 "$OUT"/truststore.p12 "$OUT"/server.crt
SAN=$(awk '$1 == "127.0.0.1" && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' "$DIR/hosts"),ip:127.0.0.1
"$KEYTOOL" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=local-server \
  -ext "SAN=$SAN" -keystore "$OUT/keystore.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
"$KEYTOOL" -exportcert -rfc -alias server -keystore "$OUT/keystore.p12" -storepass $PASS -file "$OUT/server.crt"
"$KEYTOOL" -importcert -noprompt -alias server -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass $PASS
