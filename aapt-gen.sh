#!/usr/bin/env bash
# Generates R.java (app package + every library package whose AAR has a non-empty R.txt)
# and the packaged resources (resources.ap_) that Robolectric loads, using Debian's aapt (v1)
# linked against Debian's API 29 framework-res.apk.
# Usage: aapt-gen.sh <basedir> <builddir>   (called from the pom, after the AARs are unpacked)
set -euo pipefail
base=$1; build=$2
aar=$build/aar
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# attrs that the API 29 framework-res defines; newer ones (android:lStar, API 31) are renamed below
fwattrs=$build/fw29-attrs.txt
aapt dump resources "$fw" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$fwattrs"

# 1. unpack each AAR once to target/aar/<name>/ and merge its classes.jar (+ libs/*.jar) into target/classes
classes=$build/classes
mkdir -p "$aar" "$classes"
x() { # x ZIP DEST: extract, with unzip if present, else the JDK's jar tool
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}
for f in "$build"/aars/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -f "$aar/$n/.done" ]; then
    rm -rf "$aar/$n"; mkdir -p "$aar/$n"; x "$f" "$aar/$n"
    # make the AARs' aapt2-era resources acceptable to aapt v1 (linked against API 29):
    if [ -d "$aar/$n/res" ]; then
      #  - folders for API 30+ (values-v31, ...) refer to framework resources newer than API 29
      #    ('No resource found ... @android:color/system_neutral1_1000'): drop them, the
      #    unversioned fallbacks are used instead
      find "$aar/$n/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      #  - a format on a framework attr in a declare-styleable: 'Attribute "android:translationZ" has already been defined'
      #  - <id name="x"/>: 'Found tag id where item is expected'  ->  <item type="id" name="x"/>
      #  - <dimen>30%</dimen> (material 1.6): 'Fraction types not allowed'  ->  <item type="dimen" format="fraction">
      find "$aar/$n/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      #  - a forward reference @id/x to an id declared later in the file: 'No resource found that
      #    matches the given name (at 'checkedButton' with value '@id/...')'  ->  @+id/x (declares it)
      find "$aar/$n/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      #  - aapt2 macros (material 1.8+): 'Found tag macro where item is expected'. A macro is a
      #    compile-time alias (<macro name="m">?attr/x</macro>, used as @macro/m): substitute the
      #    values in every XML of this AAR, then drop the definitions
      mac=$(find "$aar/$n/res" -path '*/values*' -name '*.xml' -exec sed -n \
        -e 's/[&\\|]/\\&/g' -e 's/.*<macro name="\([^"]*\)">\([^<]*\)<\/macro>.*/s|@macro\/\1\\b|\2|g/p' {} +)
      if [ -n "$mac" ]; then
        printf '%s\n' "$mac" > "$aar/$n/macros.sed"
        find "$aar/$n/res" -name '*.xml' -exec sed -i -f "$aar/$n/macros.sed" -e '/<macro name=/d' {} +
      fi
      #  - a framework attr newer than API 29 in a declare-styleable (core 1.7+ ColorStateListItem):
      #    'unable to find attribute android:lStar'. Declare an app attr named android_X instead: aapt
      #    then writes R.styleable.<Styleable>_android_X, the very field the library bytecode reads.
      #    aapt v1 needs a format to define an attr; a broad one accepts any value ('unable to find
      #    attribute android_lStar' without it)
      anyfmt='reference|string|integer|boolean|color|float|dimension|fraction'
      for a in $(grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$aar/$n/res" --include='*.xml' \
                 | sed 's/.*android:\([A-Za-z0-9_]*\)"/\1/' | sort -u | comm -23 - "$fwattrs"); do
        echo "aapt-gen: $n: android:$a is newer than framework-res, renamed to app attr android_$a" >&2
        find "$aar/$n/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e "s/<attr name=\"android:$a\"/<attr format=\"$anyfmt\" name=\"android_$a\"/g" {} +
      done
    fi
    touch "$aar/$n/.done"
  fi
  for j in "$aar/$n/classes.jar" "$aar/$n"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$classes"
  done
done

# 2. aapt
args=(-S "$base/src/main/res")          # app resources first: they win over the libraries'
pkgs=()
for d in "$aar"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" \
  -F "$build/resources.ap_"
echo "aapt: R for the app + ${#pkgs[@]} library packages; resources in $build/resources.ap_"
