#!/bin/sh
# Build step run by Maven (exec-maven-plugin, phase initialize): puts the AARs that
# maven-dependency-plugin copied to target/aar on the class path, then makes R and the
# resource apk (target/app.apk, which Robolectric loads) with Debian's aapt.
set -e
cd target
mkdir -p classes gen
res="" packages=""
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt 10 rejects the <id> tag; <item type="id"> says the same.
        [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$dir/res/values/values.xml"
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    --extra-packages "${packages#:}" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
