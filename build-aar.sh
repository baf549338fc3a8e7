# Run by Maven (exec-maven-plugin) in target/aar: unpacks each AAR's classes onto the class path
# (test-scope ones onto the test class path), then makes R for the app and the AARs that have
# resources with Debian's aapt, and tells Robolectric where the manifest and resources are.
# Arguments: the JDK's home, the project's base directory.
set -e
JAR="$1/bin/jar"; T=$(cd ..; pwd); M="$2/src/main"; S=""; P=""
for f in */*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && "$JAR" xf ../$(basename $f))
  case $f in test/*) o=$T/test-classes;; *) o=$T/classes;; esac; mkdir -p $o
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || (cd $o && "$JAR" xf $T/aar/$j); done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $M/AndroidManifest.xml $T/resources.ap_ \
  > $T/test-classes/com/android/tools/test_config.properties
