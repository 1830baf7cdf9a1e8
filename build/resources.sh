#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support-library AARs that Maven copied to target/gen/aar,
# makes R and the resource apk with Debian's aapt, and writes the file by which Robolectric finds the app.
set -euo pipefail
gen=target/gen
rm -rf $gen/unpacked $gen/r $gen/classes
mkdir -p $gen/unpacked $gen/r $gen/classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $gen/aar/*.aar; do
  dir=$gen/unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $gen/classes; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $gen/r -F $gen/resources.ap_
javac -nowarn -d $gen/classes $(find $gen/r -name R.java)
cat > $gen/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$gen/resources.ap_
android_custom_package=com.zallelin.pingthepenguin
END
