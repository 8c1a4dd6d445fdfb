#!/usr/bin/env bash
# Installs what the build needs beside Java and Maven: Debian's aapt and the API 29 framework
# resources that it links against (build/prepare.py).
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=$([ "$(id -u)" = 0 ] && echo "" || echo sudo)
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi
command -v gcc >/dev/null || { SUDO=$([ "$(id -u)" = 0 ] && echo "" || echo sudo); $SUDO apt-get install -y -qq gcc >/dev/null; }
command -v python3 >/dev/null || { echo "python3 is needed" >&2; exit 1; }
