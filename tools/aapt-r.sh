#!/bin/sh
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes, and lets aapt make R for the app, its two modules and the
# libraries, plus the resource apk that Robolectric loads.
set -e
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
SDIRS=""; PKGS="com.ralvizo.chat:com.ralvizo.shared"; ASSETS=""
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$OLDPWD/$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    SDIRS="$SDIRS -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
  [ -d "$d/assets" ] && ASSETS="$ASSETS -A $d/assets"
done
rm -rf "$T/classes/META-INF/"*.SF "$T/classes/META-INF/"*.RSA
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res $SDIRS $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
