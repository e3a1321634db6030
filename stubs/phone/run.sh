#!/usr/bin/env bash
# Stand-in for the phone (the host's part of running the app here, and no more): builds the app
# and the stand-ins, starts the backend stand-in on 127.0.0.1:PORT (default 8092) and runs the app
# under Robolectric from its launcher, reading commands from standard input:
#   tap <id-or-text> | type <id> <text> | key <id> | row <list-id> <n> | scroll <id> | hold <id> <seconds>
#   | back | quit
# Usage (from anywhere): bash stubs/phone/run.sh [port]
set -eu
cd "$(dirname "$0")/../.."
port=${1:-8092}
log=$(mktemp)
mvn -q -B -DskipTests test-compile </dev/null >"$log" 2>&1 || { grep -v 'libpng warning' "$log"; rm -f "$log"; exit 1; }
cp=target/phone-classpath.txt
if [ ! -s "$cp" ] || [ pom.xml -nt "$cp" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$cp" </dev/null >"$log" 2>&1 \
    || { cat "$log"; rm -f "$log"; exit 1; }
fi
rm -f "$log"
exec java -Drobolectric.usePreinstrumentedJars=false -Dcommunity.latitude=32.0660 -Dcommunity.longitude=118.7690 -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat "$cp")" phone.Phone "$port"
