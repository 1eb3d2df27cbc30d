#!/usr/bin/env bash
# Installs what the build and the stub backend need on a new machine (Debian packages, npm packages).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
[ -d stubs/backend/node_modules ] || (cd stubs/backend && npm ci --no-audit --no-fund --silent)
mkdir -p target
