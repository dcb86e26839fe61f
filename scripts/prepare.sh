#!/bin/sh
# Build step (Maven's generate-sources): unpacks the support library AARs and the two apklibs that
# Maven copied to target/aar, makes R and target/resources.ap_ with aapt, tells Robolectric where
# they are, compiles viewpagerindicator and builds the speech engine stand-in library.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/aar
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/apklib" "$T/native" "$T/data"

RES=""
PKGS=""
for aar in "$A"/*.aar; do
	name=$(basename "$aar" .aar)
	rm -rf "$A/$name" && mkdir -p "$A/$name"
	unzip -q -o "$aar" -d "$A/$name"
	case $name in
		test-monitor) dest=$T/test-classes ;;
		*) dest=$T/classes ;;
	esac
	unzip -q -o "$A/$name/classes.jar" -d "$dest" -x 'META-INF/*'
	if [ "$name" != test-monitor ] && [ -d "$A/$name/res" ]; then
		RES="$RES -S $A/$name/res"
		PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$A/$name/AndroidManifest.xml" | head -n 1)"
	fi
done

for lib in pulltorefresh viewpagerindicator; do
	rm -rf "$T/apklib/$lib" && mkdir -p "$T/apklib/$lib"
	unzip -q -o "$A/$lib.apklib" -d "$T/apklib/$lib"
	RES="$RES -S $T/apklib/$lib/res"
done
PKGS="$PKGS:com.handmark.pulltorefresh.library:com.viewpagerindicator"
[ -d stubs/res ] && RES="-S stubs/res $RES" && PKGS="$PKGS:io.rong.imkit"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
	> "$T/classes/com/android/tools/test_config.properties"

# viewpagerindicator's IcsLinearLayout clashes with a hidden method of android-all: compile it
# against the Android jar its POM names.
find "$T/apklib/viewpagerindicator/src" -name '*.java' > "$T/vpi-sources.txt"
echo "$T/generated-sources/r/com/viewpagerindicator/R.java" >> "$T/vpi-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" -cp "$A/android-4.1.1.4.jar:$T/classes" @"$T/vpi-sources.txt" 2>&1 | grep -v '^Note:\|^warning:\|^1 warning' || true

# The speech engine stand-in's native library (see stubs/native).
if [ -d stubs/native ]; then
	JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
	gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libCBSDKToolPro.so" stubs/native/*.c
fi
