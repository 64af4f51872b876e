#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and one aapt run
# over src/main/res and every AAR's res/ makes R for the app and each AAR package, and the resource
# package that Robolectric reads (binary resource mode, through com/android/tools/test_config.properties).
set -e
base=$1; target=$2; classes=$target/classes; gen=$target/generated-sources/r
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes/com/android/tools" "$gen"
S=''; P=''
for a in "$target"/aar/*.aar; do
	x=$a.x; rm -rf "$x"; mkdir -p "$x"; (cd "$x" && unzip -qo "$a")
	for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$classes"; done
	[ -d "$x/res" ] || continue
	# Debian's aapt knows no <id name=".."/> shorthand
	for f in "$x"/res/values*/*.xml; do [ -f "$f" ] && sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$f"; done
	S="$S -S $x/res"
	P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
done
A=''; [ -d "$base/src/main/assets" ] && A="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "${P#:}" \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $S $A \
	-I "$fw" -J "$gen" -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.bralador.pqandroid
PROPS
