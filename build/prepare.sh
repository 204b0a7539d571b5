#!/bin/bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, merges their classes into
# target/classes (test-only AARs into target/test-classes), builds the database assets from src/main/sql and
# runs Debian's aapt to make R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/assets/databases
RES=(); PKGS=()
for f in $T/aars/all/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$f" -d "$d"; fi
  if [ -f "$T/aars/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -f "$T/aars/main/$n.aar" ]; then
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
for s in src/main/sql/*.sql; do
  [ -f "$s" ] || continue
  db=$T/assets/databases/$(basename "$s" .sql).db
  if [ ! -f "$db" ] || [ "$s" -nt "$db" ]; then rm -f "$db"; sqlite3 "$db" < "$s"; fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}"):com.obbetia.connect.healthmanager.core:com.obbetia.connect.healthmanager.data:com.dalnenor.bleapi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ -A $T/assets -S src/main/res "${RES[@]}" \
  --extra-packages "$EXTRA"
