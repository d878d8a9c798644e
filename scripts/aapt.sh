#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (the test
# library's to target/test-classes); then Debian's aapt makes R and the resource apk from the app's
# res and each AAR's res. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for f in $t/aars/*.aar; do
    n=$(basename "$f" .aar)
    d=$t/aar/$n
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    dest=$t/classes
    case $n in monitor-*) dest=$t/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # src/main/java holds these two R classes already, with their own ids.
    case $p in ""|androidx.cardview|androidx.lifecycle.viewmodel.savedstate) ;; *) pkgs+=("$p") ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.ap_
