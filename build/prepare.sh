#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): unpacks the AARs onto the class path, makes R and the resource apk
# with Debian's aapt, and lays out the sources to compile in target/src-included.
#   mode "list": every file of src/main/java and stubs/ except those on left-out.txt (CI's build)
#   mode "full": every file (mvn -Pfull), to see the whole error list
#   mode "stubs": the files of stubs/ alone (mvn compile -Dbuild.mode=stubs), to check a replacement
set -euo pipefail
mode=${1:-list}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/src-included" "$T/ids-overlay"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/src-included" "$T/ids-overlay/values" "$T/test-classes/com/android/tools"

# 1. AARs: classes (and libs/*.jar) into target/classes, res kept for aapt.
res_args=()
packages=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 rejects <id name="x"/> and a format on a redeclared android: attr.
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# refresh-layout-kernel, pointed at AndroidX by the pom's jarjar step, over the served classes
unzip -qo "$T/plugin/refresh-layout-kernel-androidx.jar" -d "$T/classes"
rm -f "$T/classes/module-info.class" "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA

# 2. Every id the AARs name, as a lowest-priority overlay (their layouts point forward with @id/).
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat "$T"/aar/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print $3}' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids-overlay/values/ids.xml"

# 3. R for the app's package, the application id and every library package, and the resource apk.
extra=$(printf '%s\n' com.cuechat.voice.group com.luck.picture.lib com.qiyukf.unicorn.ysfkit "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -S "$T/ids-overlay" "${assets[@]}" \
  -J "$T/generated-sources/r" --custom-package com.zalrorel.winkchat --extra-packages "$extra" \
  -F "$T/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay' || true; }

# 4. What Robolectric reads to find the manifest and resources.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cuechat.voice.group
android_merged_assets=$PWD/src/main/assets
EOF

# 5. The sources to compile.
left_out=$(mktemp)
if [ "$mode" = list ]; then { grep -v -e '^#' -e '^\s*$' left-out.txt || true; } | sort -u > "$left_out"; fi
{ if [ "$mode" != stubs ]; then find src/main/java -type f \( -name '*.kt' -o -name '*.java' \); fi; if [ -d stubs ]; then find stubs -type f \( -name '*.kt' -o -name '*.java' \); fi; } \
  | sort | comm -23 - "$left_out" | while read -r f; do
    case "$f" in src/main/java/*) rel=${f#src/main/java/} ;; *) rel=${f#stubs/} ;; esac
    mkdir -p "$T/src-included/$(dirname "$rel")"
    ln -s "$PWD/$f" "$T/src-included/$rel"
  done
rm -f "$left_out"
