#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, test-only ones into target/test-aar-classes),
# makes R and the resource APK with Debian's aapt, and builds native-lib for this machine.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
cd "$base"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    # aapt v1 wants <item type="id"> where newer AARs write <id>.
    if [ -d "$out/res" ]; then
      grep -rlZ '<id name=' "$out/res" | xargs -0r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    fi
  fi
  case "$aar" in
    "$target"/aars/*) dest="$target/classes" ;;
    *) [ -f "$target/aars/$name.aar" ] && continue; dest="$target/test-aar-classes" ;;
  esac
  [ -f "$out/classes.jar" ] && unzip -qqo "$out/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  case "$aar" in "$target"/aars/*) ;; *) continue ;; esac
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.runtime.R comes from the first commit's own source.
    [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.runtime ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
# The first commit's BuildConfig stays; aapt makes none.
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/libnative-lib.so" src/main/c/native-lib.c
