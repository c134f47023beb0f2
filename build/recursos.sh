#!/bin/sh
# Unpacks the support library AARs (classes into target/classes, the test ones into
# target/test-classes) and makes R with Debian's aapt, linking the AARs' resources.
set -e
T=target
desempacar() { # $1: folder of .aar files, $2: where their classes go
    mkdir -p "$2"
    for a in "$1"/*.aar; do
        [ -f "$a" ] || continue
        d=${a%.aar}
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
        done
    done
}
desempacar $T/aar $T/classes
desempacar $T/aar-test $T/test-classes
res=$(for d in $T/aar/*/res; do if [ -d "$d" ]; then printf ' -S %s' "$d"; fi; done)
paquetes=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "$paquetes" -J $T/generated-sources/r -F $T/resources.ap_
