#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here. The pom runs it at generate-sources with the target folder:
# unpacks the AARs (with the text fixes Debian's aapt needs), relocates material-calendarview's support-library
# references to AndroidX, puts the AARs' classes on the class path, links the app's and the AARs' resources with
# Debian's aapt (R classes, resource package), writes BuildConfig and Robolectric's test_config.properties.
# With a second argument it only links and writes R and BuildConfig there.
set -euo pipefail
T=$(cd "$1" && pwd)
B=$(cd "$T/.." && pwd)
OUT=${2:-$T}
GEN=$OUT/generated-sources/android
cd "$B"
mkdir -p "$T/aar" "$T/aar-classes" "$T/aar-test-classes" "$GEN"

unpack() { # an AAR, the folder its classes go to
  local f=$1 d=$T/aar/$(basename "$1" .aar)
  [ "$d" -nt "$f" ] && return 0
  rm -rf "$d"; unzip -q -o "$f" -d "$d"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  if [ "$(basename "$d")" = material-calendarview ]; then
    # Built against the old support library: move its references to AndroidX, as Jetifier does.
    printf '%s\n' 'rule android.support.v4.view.** androidx.viewpager.widget.@1' \
      'rule android.support.v4.util.SparseArrayCompat androidx.collection.SparseArrayCompat' \
      'rule android.support.annotation.** androidx.annotation.@1' > "$T/jetify.rules"
    java -cp "$T/tools/jarjar.jar:$T/tools/asm.jar:$T/tools/asm-commons.jar" org.pantsbuild.jarjar.Main \
      process "$T/jetify.rules" "$d/classes.jar" "$d/classes-androidx.jar"
    mv "$d/classes-androidx.jar" "$d/classes.jar"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  touch "$d"
}

if [ "$OUT" = "$T" ]; then
  for f in "$T"/aars/*.aar; do unpack "$f" "$T/aar-classes"; done
  for f in "$T"/aars-test/*.aar; do [ -f "$f" ] && unpack "$f" "$T/aar-test-classes"; done
  mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
  cp -r "$T/aar-classes/." "$T/classes/"
  cp -r "$T/aar-test-classes/." "$T/test-classes/"
fi

# aapt reads an API-31 framework (androidx.core declares android:lStar): take it from android-all 12.
if [ ! -f "$T/framework.apk" ]; then
  rm -rf "$T/framework"; mkdir -p "$T/framework"
  unzip -q -o "$T/tools/framework-all.jar" AndroidManifest.xml resources.arsc -d "$T/framework"
  (cd "$T/framework" && zip -q -0 ../framework.apk AndroidManifest.xml resources.arsc)
fi

# One resource table: the app first, then every AAR's res; R for the app, the API package and every AAR package.
# androidx.cardview.R is first-commit source (src/main/java), so no second one is generated.
res=(-S src/main/res)
pkgs=com.veltedor.MyAppAPI
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs=$pkgs:$p
done
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$pkgs" -I "$T/framework.apk" -F "$OUT/app.ap_"

code=$(grep -o 'android:versionCode="[0-9]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
name=$(grep -o 'android:versionName="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
mkdir -p "$GEN/com/veltedor/MyAppUI"
cat > "$GEN/com/veltedor/MyAppUI/BuildConfig.java" <<EOF
package com.veltedor.MyAppUI;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.veltedor.MyAppUI";
    public static final int VERSION_CODE = $code;
    public static final String VERSION_NAME = "$name";
}
EOF

[ "$OUT" = "$T" ] && cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.veltedor.MyAppUI
EOF
exit 0
