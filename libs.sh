# Unpacks the libraries, links the Android resources and compiles the R classes.
set -e
cd target
java -cp $1 org.apache.ivy.Main -warn -ivy ../ivy.xml -retrieve 'libs/[organisation]-[artifact]-[revision].[ext]' -sync
rm -rf aar gen
mkdir -p aar gen test-classes/com/android/tools
for a in libs/*.aar; do
  d=aar/${a#libs/}
  unzip -qo $a -d $d
  [ -s $d/R.txt ] && p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && r="$r -S $d/res" && find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/;/android:lStar/d' {} +
done
for j in libs/*.jar aar/*/classes.jar aar/*/libs/*.jar; do unzip -qo $j -x module-info.class 'META-INF/versions/*' -d classes; done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $r \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.ap_ --extra-packages ${p#:}
javac -encoding UTF-8 -d classes ../src/main/java/com/elnomex/auscultare/R.java $(find gen -name R.java ! -path '*elnomex*')
echo android_resource_apk=$PWD/res.ap_ > test-classes/com/android/tools/test_config.properties
