#!/bin/bash
# Called by Maven (pom.xml) at generate-sources: Maven puts no AAR on a class path, so this unzips
# each AAR copied to $1/aars, puts its classes beside the app's (androidx.test's beside the
# tests'), and has aapt make R and the resource apk from src/main/res and the AARs' res folders.
set -e
T=$1
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
for a in "$T"/aars/*.aar; do
    d=${a%.aar}
    rm -rf "$d"
    unzip -qo "$a" -d "$d"
    case $(basename "$d") in
        androidx.test.*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$2" -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.apk" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" com.dorlatra.mobile.cochymnal \
    > "$T/test-classes/com/android/tools/test_config.properties"
