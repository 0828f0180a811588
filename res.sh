#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs' classes, expands the one station row of the
# layout template into rows 0..1099 and links the resources with aapt into R and target/app.ap_.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/res $t/gen && mkdir -p $t/classes $t/gen $t/res/layout
cp -r src/main/res/. $t/res/
dirs=(); pkgs=()
for a in $t/aar/*.aar; do
    d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
    if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'; fi
    if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
        dirs+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
done
awk '/<!-- row -->/ { r = 1; next }
     /<!-- \/row -->/ { r = 0; for (i = 0; i < 1100; i++) { s = row; gsub(/@N@/, i, s); printf "%s", s }; next }
     r { row = row $0 "\n"; next } { print }' src/main/layout/activity_main.xml > $t/res/layout/activity_main.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $t/res "${dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/gen -F $t/app.ap_
