#!/usr/bin/env bash
# Builds the app and runs every test against the stub backend (stubs/backend) on 127.0.0.1:3050.
# Installs what a new machine lacks: Debian's aapt, android-framework-res and unzip, and the stub's npm packages.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh
(cd stubs/backend && STUB_PORT=3050 exec node server.js) > target/stub-backend.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 0.2; done
mvn -B test
