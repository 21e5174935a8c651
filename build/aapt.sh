#!/bin/bash
# Unpacks the aars into the build's classes and makes R (and resources.ap_) from src/main/res with Debian's aapt.
set -e
B="$1"; cd "$(dirname "$0")/.."
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/aar-res"
RES=(); PKGS=()
for aar in "$B"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$B/aar-res/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes"; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} -J "$B/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$B/resources.ap_"
