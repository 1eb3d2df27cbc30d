#!/usr/bin/env bash
# Build step run by Maven (generate-sources): lays out the Kotlin source tree less build/left-out.txt,
# puts the AARs' classes on the class path, packages the resources with Debian's aapt (R classes for
# the app and the libraries) and writes BuildConfig from the build's properties.
# Arguments: package, backend URL, socket URL, version name.
set -euo pipefail
pkg="$1"; backend="$2"; socket="$3"; version="$4"
root=$(pwd)
src=src/main/java
out=target/src-main

# 1. Source tree: every file under src/main/java except those build/left-out.txt names (globs, relative to src/main/java).
rm -rf "$out"; mkdir -p "$out"
mapfile -t patterns < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/left-out.txt | grep -v '^$' || true)
while IFS= read -r f; do
  rel=${f#"$src"/}
  skip=0
  for p in "${patterns[@]}"; do
    # shellcheck disable=SC2053
    if [[ $rel == $p ]]; then skip=1; break; fi
  done
  [ $skip = 1 ] && continue
  mkdir -p "$out/$(dirname "$rel")"
  ln -s "$root/$f" "$out/$rel"
done < <(find "$src" -name '*.kt' -o -name '*.java' | sort)

# 2. AARs: classes into the class path, resources kept aside for aapt.
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=target/aar/$name
    if [ ! -e "$dest/.done" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unzip -qo "$aar" -d "$dest"
      touch "$dest/.done"
    fi
    mkdir -p "$2"
    [ -f "$dest/classes.jar" ] && unzip -qo "$dest/classes.jar" -d "$2"
    for j in "$dest"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$dest"
  done
}
main_aars=$(unpack target/aars/main target/classes)
test_aars=$(unpack target/aars/test target/test-classes)

# 3. Resources: aapt1 reads <item type="id"> only, knows attributes up to API 29 and no system_* colours.
resargs=(); packages=()
for dest in $(printf '%s\n' $main_aars $test_aars | sort -u); do
  [ -d "$dest/res" ] || continue
  if [ ! -e "$dest/.fixed" ]; then
    rm -rf "$dest/res/values-v31" "$dest/res/values-v34"
    { grep -rlE '<id name=|lStar' "$dest/res" 2>/dev/null || true; } | while read -r x; do
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' -e 's#<attr name="lStar" format="float"/>##' "$x"
    done
    touch "$dest/.fixed"
  fi
  resargs+=(-S "$dest/res")
  if [ -s "$dest/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages+=("$p")
  fi
done
gen=target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F target/resources.apk

# 4. BuildConfig from the build's properties.
dir="$gen/${pkg//.//}"; mkdir -p "$dir"
cat > "$dir/BuildConfig.java" <<JAVA
package $pkg;

/** Written by build/prepare.sh from the Maven properties backend.url, socket.url and app.versionName. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "$pkg";
    public static final String BACKEND_BASE_URL = "$backend";
    public static final String SOCKET_BASE_URL = "$socket";
    public static final String VERSION_NAME = "$version";
    private BuildConfig() {}
}
JAVA
