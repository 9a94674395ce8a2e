#!/bin/bash
# Unpacks the AARs Maven copied to target/aar, builds the content database asset from
# src/main/sql, and runs aapt to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r $T/merged-assets
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/merged-assets
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd $T/classes && jar xf "../aar-x/$name/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/classes/META-INF
# the content database, from its SQL text
cp -r src/main/assets/. $T/merged-assets/
rm -f $T/merged-assets/beginner.jpg
cat src/main/sql/*.sql | sqlite3 $T/merged-assets/beginner.jpg
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${RES_ARGS[@]}" \
  -A $T/merged-assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
