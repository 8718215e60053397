#!/usr/bin/env bash
# Unpacks every copied AAR: the whole archive to unpacked/<name> (res, manifest for aapt) and its
# classes.jar (and any libs/*.jar) into this module's classes, META-INF/*.kotlin_module included.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/unpacked"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
  done
  touch "$dir"
done
