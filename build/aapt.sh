#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into the class path, their res/ for aapt),
# then has Debian's aapt make R for the app and the AAR packages, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
# a version change in pom.xml leaves stale unpacked copies: start again
if [ ! -f $T/aar/.done ] || [ pom.xml -nt $T/aar/.done ]; then
	rm -rf $T/aar/* $T/classes $T/test-classes $T/resources.ap_ $T/generated-sources/r/*
	mkdir -p $T/classes $T/test-classes
	for scope in main test; do
		out=$T/classes; [ $scope = test ] && out=$T/test-classes
		for aar in $T/aars/$scope/*.aar; do
			[ -e "$aar" ] || continue
			d=$T/aar/$(basename "$aar" .aar)
			mkdir -p "$d"; unzip -qo "$aar" -d "$d"
			for jar in "$d"/classes.jar "$d"/libs/*.jar; do
				# exit 11: the jar holds nothing but META-INF
				[ -e "$jar" ] && { unzip -qqo "$jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; }
			done
			# aapt 1 refuses <id name="x"/>
			if [ -d "$d/res" ]; then
				find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
			fi
		done
	done
	touch $T/aar/.done
fi
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res stubs/res pom.xml -newer $T/resources.ap_ 2>/dev/null)" ]; then
	exit 0
fi
res=(); pkgs=()
for d in $T/aar/*/; do
	[ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ] || continue
	if [ $(ls "$d/res" | wc -l) -gt 0 ]; then res+=(-S "$d/res"); fi
	if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
[ -d stubs/res ] && res=(-S stubs/res "${res[@]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
