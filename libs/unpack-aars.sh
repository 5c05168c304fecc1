#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in target/aars: its classes.jar and libs/*.jar into target/classes
# (so the app module gets them on its class paths), its res into target/aar-res/<name> patched for Debian's aapt 1,
# and its package into target/aar-packages.txt (the app's build makes an R class for each).
set -euo pipefail
cd "$(dirname "$0")/target"
ls aars > aars.now
if [ -f aars.done ] && cmp -s aars.now aars.done; then exit 0; fi
rm -rf aar aar-res aar-packages.txt aars.done
mkdir -p classes aar aar-res
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    unzip -q -o "$a" -d "aar/$n"
    for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
        [ -f "$j" ] && { unzip -q -o "$j" -d classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1 >> aar-packages.txt
    [ -d "aar/$n/res" ] || continue
    r="aar-res/$n"
    cp -r "aar/$n/res" "$r"
    # aapt 1 knows no resource folders past API 29
    find "$r" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$r" -path '*/values*/*.xml' -exec perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        s/<dimen name="([^"]+)">([-0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
    ' {} +
    find "$r" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
done
mv aars.now aars.done
