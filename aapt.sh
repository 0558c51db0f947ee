#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res: generates the R classes of the library packages
# (com.jalvetra.securitycenter.R and com.tallalix.sc.clean.task.R are sources of their own)
# and the resource package that Robolectric loads, named in test_config.properties.
# usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
framework=$2
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/test-config/com/android/tools"
python3 "$base/tools/public_ids.py"
aapt package -f -m \
  -J "$gen" \
  --custom-package com.tallalix.sc.common \
  --extra-packages com.tallalix.sc.intercept:com.tallalix.sc.network.monitor:com.tallalix.sc.installation \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -I "$framework" \
  -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
