#!/usr/bin/env bash
# Prepares what the stand-in servers and the test JVM share: a certificate for the app's HTTPS
# host names and 127.0.0.1 (server key store and client trust store) and a hosts file pointing them here.
set -euo pipefail
dir=$1/stubs
mkdir -p "$dir"
hosts="booking-server.hospital.example register-storage.example storage.example images.example
reg-server.example register-app.example bus-site.example push.pushserver.example
webreg.hospital.example news.hospital.example"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$dir/hosts"
# ip:127.0.0.1 for the DBHServer stand-in, which the build reaches by address (dbhserver.url)
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
if [ ! -f "$dir/truststore.p12" ] || [ "$(cat "$dir/san" 2>/dev/null)" != "$san" ]; then
  rm -f "$dir/server.p12" "$dir/truststore.p12"
  keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in servers" -ext "SAN=$san" -noprompt
  keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias stubs -file "$dir/stubs.cer"
  keytool -importcert -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit -alias stubs \
    -file "$dir/stubs.cer" -noprompt
  echo "$san" > "$dir/san"
fi
