#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs into target/classes, runs Debian's aapt over the
# app's and the AARs' resources (R.java + the resource apk Robolectric loads), relocates the
# kotlin-android-extensions plugin, and writes the test-time files (Robolectric's test config,
# the OSS stand-in's keystore and the hosts file that points its host at this machine).
set -euo pipefail
target=$1; kotlin=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; unpacked=$target/aar-unpacked; gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); dir=$unpacked/$name
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
    if [ ! -f "$target/classes/.$name" ]; then
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
        done
        touch "$target/classes/.$name"
    fi
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.taldalin.bbc
PROPS
plugin=$target/plugins/kotlin-android-extensions-relocated.jar
[ -f "$plugin" ] || java "$base/build-tools/Relocate.java" "$target/plugins/kotlin-android-extensions-$kotlin.jar" "$plugin"
if [ ! -f "$target/standin.p12" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$target/standin.p12" -storepass standin -keypass standin -dname "CN=oss-cn-beijing.aliyuncs.com" \
        -ext "SAN=dns:oss-cn-beijing.aliyuncs.com,dns:*.oss-cn-beijing.aliyuncs.com" >/dev/null 2>&1
fi
printf '127.0.0.1 localhost\n127.0.0.1 example-bucket.oss-cn-beijing.aliyuncs.com\n' > "$target/hosts"
