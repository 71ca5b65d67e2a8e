#!/usr/bin/env bash
# Starts the server stand-in and launches MainActivity in Robolectric (the host here), then prints
# the texts that the screen shows. Settings may be given as stored app data: -Duid=... -Dupload=1
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "$(cat target/classpath.txt)" stubs/server/PlannerServer.java 18461 target/stub-server &
server=$!
trap 'kill $server' EXIT
until (echo > /dev/tcp/127.0.0.1/18461) 2>/dev/null; do sleep 0.5; done
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "$@"
