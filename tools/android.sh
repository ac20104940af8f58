#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# links the app's resources with theirs through Debian's aapt: R.java for every package, and
# target/app.ap_ for Robolectric. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
A=target/aar R=target/generated-sources/r
rm -rf "$A" "$R"; mkdir -p "$A" "$R" target/classes target/test-classes
args=() pkgs=()
for f in target/aars/*.aar; do
  n=$(basename "$f" .aar) d="$A/$n"
  unzip -qo "$f" -d "$d"
  out=target/classes; case "$n" in androidx.test.*) out=target/test-classes;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = target/test-classes ] || [ ! -d "$d/res" ] && continue
  # aapt v1 wants <item type="id"> and no format on a redeclared android: attr
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  # material's layouts name ids before they are made: declare the R.txt ids the values files lack
  if [ "${n%%-[0-9]*}" = com.google.android.material.material ]; then
    declared=$(grep -rhoE '<item [^>]*type="id"[^>]*>' "$d/res"/values* | sed -E 's/.*name="([^"]*)".*/\1/' | sort -u || true)
    { echo '<resources>'
      awk '$2=="id"{print $3}' "$d/R.txt" | sort -u | comm -23 - <(echo "$declared") | sed 's#.*#<item type="id" name="&"/>#'
      echo '</resources>'; } > "$d/res/values/aar-ids.xml"
  fi
  args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" \
  --custom-package com.app.blog.writer --extra-packages "$extra" -F target/app.ap_
