#!/bin/bash
# The start: builds what it needs, then runs the app in Robolectric with a person's actions
# from the file given (or "-" for standard input); screenshots go to ./screens.
set -e
SCRIPT="${1:-}"
[ -n "$SCRIPT" ] && [ "$SCRIPT" != "-" ] && SCRIPT="$(realpath "$SCRIPT")"
cd "$(dirname "$0")/.."
B="${BUILD_DIR:-$PWD/target}"
mvn -q -B ${OFFLINE:+-o} -DbuildDir="$B" test-compile
mvn -q -B ${OFFLINE:+-o} -DbuildDir="$B" dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$B/cp.txt"
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Dstart.script="$SCRIPT" -Dstart.shots="${SHOTS:-screens}" \
  -cp "$B/test-classes:$B/classes:$(cat "$B/cp.txt")" com.drarito.host.Start
