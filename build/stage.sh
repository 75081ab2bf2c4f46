#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) as: bash build/stage.sh ${project.build.directory} ${excluded.list}
# Copies src/main/java and stubs/java into one source root, less the files named in build/excluded.txt
# (one path a line, relative to the project root; '#' starts a comment): kotlinc and javac both read it.
set -euo pipefail
T=$1 S=$1/staged-src LIST=${2:-build/excluded.txt}
rm -rf "$S" && mkdir -p "$S"
for root in src/main/java stubs/java; do
  if [ -d "$root" ]; then cp -r "$root/." "$S/"; fi
done
sed 's/#.*//; s/[[:space:]]*$//' "$LIST" | while read -r f; do
  [ -n "$f" ] || continue
  rel=${f#src/main/java/}; rel=${rel#stubs/java/}
  rm -f "$S/$rel"
done
