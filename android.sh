#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/dependency onto the class path (target/classes),
# then has Debian's aapt build R and the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar res.ap_ generated-sources/r && mkdir -p aar classes generated-sources/r
res=() packages=()
for f in dependency/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # R is made only for the packages whose classes use their own R.
  [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aq "${pkg//.//}/R\\$" && packages+=("$pkg")
  [ -d "$d/res" ] || continue
  # aapt v1 rejects a few forms in library resources.
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:(alpha|translation[XYZ])")#<attr \1#g' \
    -e 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
mkdir -p assets && for a in aar/*/assets; do [ -d "$a" ] && cp -r "$a"/. assets/; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -A assets \
  -J generated-sources/r -F res.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
