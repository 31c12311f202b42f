#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to
# target/aar-main (the app's) and target/aar-test (the tests'), puts their classes on the class
# path, and runs Debian's aapt: R.java for the app and each library package, and the resources
# apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
res=()
packages=()
for kind in main test; do
  classes=$out/classes
  [ "$kind" = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for aar in "$out"/aar-$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p $out/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_ \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
