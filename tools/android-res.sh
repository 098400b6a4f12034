#!/bin/bash
# Unpacks the Android libraries (AARs) that Maven resolved and makes R and the resource package
# with Debian's aapt. Run by Maven (exec plugin, generate-sources); takes the project's target dir.
set -e
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=() PKGS=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  unzip -qo "$a" -d "$d"
  out="$T/classes"; case "$n" in *.monitor-*|*.espresso-*) out="$T/test-classes";; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" || [ $? = 11 ]; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets ${EXTRA:+--extra-packages "$EXTRA"} -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
