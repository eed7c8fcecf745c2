#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the build's class path
# and compiles src/main/res with the AARs' res/ through Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-x $t/aar-classes $t/aar-test-classes
res_args=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        dest=$t/aar-classes
        case "$name" in monitor-*) dest=$t/aar-test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
        done
        # aapt1 rejects <id name=".."/> in values: write it as <item type="id" name=".."/>
        if [ -d "$dir/res" ]; then
            grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'  || true
        fi
        touch "$dir/.done"
    fi
    case "$name" in monitor-*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
# password.ui: the older version's lock views import password.ui.R
cp -r $t/aar-classes/. $t/classes/
cp -r $t/aar-test-classes/. $t/test-classes/
extra=$(printf '%s\n' "${pkgs[@]}" password.ui | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" \
    -F $t/resources.ap_
