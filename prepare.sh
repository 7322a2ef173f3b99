#!/usr/bin/env bash
# Stands in for the Gradle build: fetches the AARs and links the resources with aapt.
set -eu
[ -d node_modules ] || npm install
T=target C=node_modules/@capacitor/android/capacitor/src/main
[ -f $T/lib/kotlin-stdlib-1.8.22.jar ] || for d in androidx.{activity:activity:1.9.2,appcompat:appcompat{,-resources}:1.7.0,arch.core:core-runtime:2.2.0} \
  androidx.{coordinatorlayout:coordinatorlayout:1.2.0,core:core:1.15.0,customview:customview:1.0.0} \
  androidx.{drawerlayout:drawerlayout:1.0.0,emoji2:emoji2:1.3.0,emoji2:emoji2-views-helper:1.2.0,fragment:fragment:1.8.4} \
  androidx.{interpolator:interpolator:1.0.0,lifecycle:lifecycle-{livedata-core,runtime,viewmodel,viewmodel-savedstate}:2.6.2} \
  androidx.{savedstate:savedstate:1.2.1,vectordrawable:vectordrawable{,-animated}:1.1.0,test:monitor:1.8.0} \
  androidx.{versionedparcelable:versionedparcelable:1.1.1,webkit:webkit:1.12.1} org.apache.cordova:framework:10.1.1 \
  androidx.{annotation:annotation-jvm:1.8.1,arch.core:core-common:2.2.0,collection:collection-jvm:1.4.2}:jar \
  androidx.lifecycle:lifecycle-common:2.6.2:jar org.jetbrains.kotlin:kotlin-stdlib:1.8.22:jar; do
  [[ $d == *:jar ]] || d=$d:aar
  mvn -q dependency:copy -Dartifact=$d -DoutputDirectory=$T/lib
done
mkdir -p $T/aar $T/gen $T/assets
S= P=
for f in $T/lib/*; do
  j=$f d=$T/aar/$(basename $f .aar)
  if [[ $f == *.aar ]]; then unzip -qo $f -d $d; j=$d/classes.jar; fi
  unzip -qo $j -d $T/classes
  v=$d/res/values/values.xml; [ -f $v ] || continue
  sed -i -E 's/<id name=("[^"]*")\/>/<item type="id" name=\1\/>/g; s/"android:lStar"/"android_lStar" format="float"/' $v
  S="$S -S $d/res" P=$P:$(sed -nE 's/.*package="([^"]*)".*/\1/p' $d/AndroidManifest.xml)
done
cp -r src/main/assets/. $C/assets/. $T/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S $C/res $S -A $T/assets -J $T/gen --custom-package com.getcapacitor.android --extra-packages ${P#:} -F $T/app.apk
