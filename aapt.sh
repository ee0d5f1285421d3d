#!/bin/bash
# Unpacks the AARs into target/classes and links all resources into target/app.apk, which
# Robolectric loads, with R classes in target/gen for the library packages only.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
res=(-S ../src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf $dir && unzip -q $aar -d $dir
  [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d classes
  [ -d $dir/res ] || continue
  grep -rl '<id name=' $dir/res | xargs -r sed -i 's/<id name=/<item type="id" name=/g' # aapt2's form to aapt1's
  res+=(-S $dir/res)
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I android-all-14-robolectric-10818077.jar \
  "${res[@]}" -A ../src/main/assets -A $cap/assets -J gen -F app.apk --custom-package ${packages%%:*} --extra-packages ${packages#*:}
