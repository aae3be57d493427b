#!/usr/bin/env bash
# Starts the app in its host here, Robolectric: the stand-in stats server on a loopback port, then
# the launcher activity with the stats.server setting pointed at it. Screens go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")"
port="${PORT:-18765}"

java stubs/server/StatsServer.java "$port" stubs/server/settings.json &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.2
done

mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dstats.server="http://127.0.0.1:$port/"
ls -l target/screens
