#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) as: bash build/aapt.sh ${project.build.directory}
# Makes the AARs listed by dependency:list usable by plain Maven + Robolectric:
#  - classes.jar (+ libs/*.jar) of each AAR -> target/classes (test-scoped AARs -> target/test-classes);
#  - res/ of the app and of every AAR -> aapt2 -> one binary resource apk for Robolectric (found through
#    com/android/tools/test_config.properties) and R.java for the app and every AAR package, all with
#    the same ids, in target/generated-sources/r (a source root of kotlinc and javac in pom.xml);
#  - the kotlin-android-extensions compiler plugin, unshaded for kotlin-maven-plugin.
set -euo pipefail
T=$1
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
mkdir -p "$T/classes" "$T/test-classes"
overlays=() pkgs=()
while read -r line; do                    # group:artifact:aar:version:scope:/path/to/file.aar
  IFS=: read -ra f <<< "$line"; n=${#f[@]}
  file=${f[n-1]} scope=${f[n-2]} d=$T/aar/${f[1]}-${f[n-3]}
  if [ ! -d "$d" ]; then                  # unpack once; compile its res once
    rm -rf "$d.tmp" && mkdir -p "$d.tmp" && unzip -qo "$file" -d "$d.tmp"
    if [ -d "$d.tmp/res" ] && [ "$scope" != test ]; then
      # aapt2 10 predates <macro> (API 31): put each macro's value in place of @macro/name
      find "$d.tmp/res" -name '*.xml' -print0 | xargs -0r perl -0777 -pi -e '
        BEGIN { for my $f (@ARGV) { open my $h, "<", $f; local $/; my $s = <$h>;
          $m{$1} = $2 while $s =~ /<macro\s+name="([^"]+)"\s*>\s*([^<]*?)\s*<\/macro>/g } }
        s/<macro\s[^>]*>[^<]*<\/macro>//g;
        1 while s/\@macro\/([\w.]+)/$m{$1} \/\/ die "undefined macro $1"/ge;'
      aapt2 compile --dir "$d.tmp/res" -o "$d.tmp/res.flat.zip"
    fi
    mv "$d.tmp" "$d"
  fi
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out"; done
  # the list is in class-path order; an earlier AAR wins, and with aapt2 the last -R wins
  [ -f "$d/res.flat.zip" ] && overlays=(-R "$d/res.flat.zip" "${overlays[@]}")
  [ -s "$d/R.txt" ] && [ "$scope" != test ] && pkgs+=("$(pkg "$d/AndroidManifest.xml")")
done < <(grep ':aar:' "$T/aars.txt" | sed 's/^ *//; s/ .*//')

# the R packages the code names besides the app's (com.xh.dict.mutual keeps the R.java it came with)
pkgs+=(com.pelnotor.xh_handwriting com.syrelix com.telvitia com.xh.common com.xh.handtoolview com.xh.handwritetoolview
  com.xh.imaging com.xh.lib.camera com.xh.questiontype com.xh.study_helper)

# framework table of API 33 (android-all 13): aapt2 10 cannot read API 35's; Debian's is API 29 (no android:lStar)
[ -f "$T/android-fw.apk" ] || jar --create --no-manifest --no-compress --file "$T/android-fw.apk" -C "$T/android-fw" .
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt2 compile --dir src/main/res -o "$T/app-res.flat.zip"
aapt2 link -o "$T/resources.ap_" -I "$T/android-fw.apk" --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids build/stable-ids.txt \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${overlays[@]}" "$T/app-res.flat.zip"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(pkg src/main/AndroidManifest.xml)
P

[ -f "$T/kotlin-android-extensions-unshaded.jar" ] ||
  java build/Unshade.java "$T/kotlin-android-extensions.jar" "$T/kotlin-android-extensions-unshaded.jar"
