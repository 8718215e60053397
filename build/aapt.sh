#!/usr/bin/env bash
# Makes R.java, the resource apk (assets inside) and Robolectric's test_config.properties with
# Debian's aapt (v1), from the app's res and every library's res.
# aapt v1 quirks handled on copies under target/: <id name=.../> tags, forward @id/ references in
# layouts, `format` on redefined android: attrs. The ids of the given androidx/cardview/R.java are
# kept by a public.xml; aapt v1 then wants every type pinned and type 0x01 left empty.
set -euo pipefail
root=$1
out=$root/target
aars=$root/build/aars/target/unpacked
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$root/src/main/AndroidManifest.xml
work=$out/aapt
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work/libs" "$work/public/values" "$work/r1" "$out/generated-sources/r"

S=(-S "$root/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  name=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  cp -r "$d/res" "$work/libs/$name"
  S+=(-S "$work/libs/$name")
  [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
find "$work/libs" -path '*/values*/*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
find "$work/libs" -path '*/layout*/*.xml' -print0 | xargs -0 sed -i -e 's#"@id/#"@+id/#g'

common=(package -f --auto-add-overlay -M "$manifest" -I "$fw")

# First pass: which types exist.
aapt "${common[@]}" "${S[@]}" -m -J "$work/r1" --output-text-symbols "$work" >/dev/null
types=$(awk '$2 != "styleable" {print $2}' "$work/R.txt" | sort -u)

# public.xml: the cardview ids as given, then one pinned entry for every other type.
r=$root/src/main/java/androidx/cardview/R.java
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for t in attr color dimen style; do
    sed -n "/class $t {/,/}/p" "$r" | grep -oE 'int [A-Za-z_]+ = [0-9]+' | while read -r _ n _ v; do
      [ "$t" = style ] && n=${n//_/.}
      printf '    <public type="%s" name="%s" id="0x%08x"/>\n' "$t" "$n" "$v"
    done
  done
  next=2
  for t in $types; do
    case $t in attr|color|dimen|style) continue;; esac
    while [ $next -eq 4 ] || [ $next -eq 6 ] || [ $next -eq 7 ] || [ $next -eq 19 ]; do next=$((next + 1)); done
    n=$(awk -v t="$t" '$2 == t {print $3; exit}' "$work/R.txt")
    printf '    <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$t" "$n" "$next"
    next=$((next + 1))
  done
  echo '</resources>'
} > "$work/public/values/public.xml"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt "${common[@]}" -S "$work/public" "${S[@]}" -m -J "$out/generated-sources/r" \
  --extra-packages "$extra" -A "$root/src/main/assets" -F "$out/resources.ap_" >/dev/null

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=com.rallaria.appocr
PROPS
