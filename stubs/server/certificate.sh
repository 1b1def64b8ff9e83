#!/bin/sh
# Stand-in server (stubs/server): makes its TLS keys and the trust store of the JVM that runs the app, in
# target/standin/ (never committed). Run by the build (pom.xml, generate-test-resources) with keytool's path;
# keeps the keys that exist, so a running server and a new test run agree.
#   server.p12      alias "standin": one certificate for every name in stubs/server/hosts;
#                   alias "untrusted": the certificate of legacy.radio-vendor.example's https, which nobody trusts
#   truststore.p12  the "standin" certificate (-Djavax.net.ssl.trustStore; Conscrypt takes it from there too)
#   standin.pem     the same certificate, for curl --cacert
set -e
keytool=${1:-keytool}
cd "$(dirname "$0")/../.."
out=target/standin
[ -f $out/truststore.p12 ] && exit 0
mkdir -p $out
rm -f $out/server.p12
names=$(grep -v '^#' stubs/server/hosts | awk '{ for (i = 2; i <= NF; i++) printf "dns:%s,", $i }')
"$keytool" -genkeypair -keystore $out/server.p12 -storetype PKCS12 -storepass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=${names%,}"
"$keytool" -genkeypair -keystore $out/server.p12 -storetype PKCS12 -storepass standin -alias untrusted \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=legacy.radio-vendor.example" -ext "SAN=dns:legacy.radio-vendor.example"
"$keytool" -exportcert -keystore $out/server.p12 -storepass standin -alias standin -rfc -file $out/standin.pem
"$keytool" -importcert -keystore $out/truststore.p12 -storetype PKCS12 -storepass standin -alias standin \
    -file $out/standin.pem -noprompt
