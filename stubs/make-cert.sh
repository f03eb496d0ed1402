#!/bin/sh
# Makes the certificate of the replacement server (stubserver.StubServer) for the host names the
# SDK code calls over https, unless it exists: target/stub.p12 (PKCS12, alias stub, password
# stubpass), relative to the current directory (the project root). The server serves https with
# it; the test JVM trusts it with -Djavax.net.ssl.trustStore=target/stub.p12
# -Djavax.net.ssl.trustStorePassword=stubpass.
set -e
STORE=target/stub.p12
[ -f "$STORE" ] && exit 0
mkdir -p target
KEYTOOL=keytool
[ -n "$JAVA_HOME" ] && [ -x "$JAVA_HOME/bin/keytool" ] && KEYTOOL="$JAVA_HOME/bin/keytool"
"$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=stub \
  -ext SAN=dns:accounts.example,dns:usercenter.example,dns:usercenter01.example,dns:usercenter01.gamesvc.example,dns:account-service.example,dns:usercenter01.paycenter.example,dns:payments.example \
  -keystore "$STORE" -storetype PKCS12 -storepass stubpass -validity 3650
echo "made $STORE"
