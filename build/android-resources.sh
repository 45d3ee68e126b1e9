#!/usr/bin/env bash
# Unpacks the AndroidX/Glide AARs that Maven copied into target/aar, puts their classes on the
# class paths, runs Debian's aapt over the app's res and theirs (R.java for every package), and
# writes Robolectric's test config. Called by exec-maven-plugin in generate-sources.
set -euo pipefail
base="$1"; target="$2"
aar="$target/aar"; gen="$target/generated-sources/r"; ex="$aar/exploded"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }
rm -rf "$ex" "$gen"; mkdir -p "$ex" "$gen" "$target/classes" "$target/test-classes" "$target/android"

explode() { # $1 = aar folder, $2 = classes folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$ex/$(basename "$f" .aar)"
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
explode "$aar/main" "$target/classes"
# test-only AARs (androidx.test and the like) that are not main ones
for f in "$aar/test"/*.aar; do [ -e "$aar/main/$(basename "$f")" ] && rm -f "$f"; done
explode "$aar/test" "$target/test-classes"

res_args=(); pkgs=()
for d in "$ex"/*/; do
  d="${d%/}"
  [ -d "$d/res" ] || continue
  # aapt 10 cannot read these
  find "$d/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' {} +
  res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" --custom-package com.braravia.obsidian --extra-packages "$extra" \
  -J "$gen" -F "$target/android/resources.ap_"
# aapt 10 leaves out the android:lStar index that androidx.core's colour selectors read
for r in $(grep -rl 'ColorStateListItem_lStar' "$gen"); do
  sed -i 's/\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' "$r"
done
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.braravia.obsidian
CFG
