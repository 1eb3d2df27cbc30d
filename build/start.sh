#!/usr/bin/env bash
# Starts the app: the stub backend on 127.0.0.1:3050, then MainActivity under Robolectric against it
# (src/test/kotlin/.../StartApp.kt); the first screen is left as target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh
(cd stubs/backend && STUB_PORT=3050 exec node server.js) > target/stub-backend.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
echo "screenshot: target/start-screen.png"
