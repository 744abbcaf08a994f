#!/bin/bash
# Build step that pom.xml runs in the generate-resources phase, from the project's root.
# Unpacks the AndroidX libraries that the dependency plugin copied (their classes onto the main or
# the test class path), links their resources with src/main/res into target/resources.ap_ with
# Debian's aapt, and compiles the R classes of the libraries' packages. The app's own R stays the
# hand-kept src/main/java/com/example/roletatwister/R.java: res/values/public.xml pins its ids.
set -e
cd target && mkdir -p aar/libs aar/test-libs r
for f in libs/* test-libs/*; do
  out=classes; [[ $f == test-libs/* ]] && out=test-classes
  if [[ $f == *.aar ]]; then
    unzip -qo "$f" -d "aar/${f%.aar}"
    f=aar/${f%.aar}/classes.jar
  fi
  unzip -qo "$f" -d $out
done
# aapt reads neither the <id name="…"/> shorthand nor core's API 31 attr android:lStar; a local
# float attr named android_lStar keeps the R field ColorStateListItem_android_lStar that core uses.
sed -i 's|<id name=|<item type="id" name=|; s|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' aar/libs/*/res/values/values.xml
packages=$(grep -ho 'package="[^"]*"' aar/libs/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(printf -- '-S %s ' aar/libs/*/res) -I /usr/share/android-framework-res/framework-res.apk \
  -F resources.ap_ -J r --custom-package androidx.core --extra-packages "$packages"
javac -nowarn -d classes $(find r -name R.java)
