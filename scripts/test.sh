#!/usr/bin/env bash
# Builds the project and runs every test: the plain JUnit tests (Maven Surefire, SWT under Xvfb),
# then the workbench tests inside the assembled Eclipse IDE (scripts/ide.sh --test).
set -eu
cd "$(dirname "$0")/.."
[ -d /usr/lib/eclipse/plugins ] && [ -e /usr/bin/Xvfb ] || bash scripts/install-host.sh
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :97 -screen 0 1600x1000x24 >/dev/null 2>&1 &
  xvfb=$!
  trap 'kill $xvfb' EXIT
  export DISPLAY=:97
  sleep 2
fi
mvn -B install
mkdir -p target
timeout 1800 bash scripts/ide.sh --test target/workbench-tests.txt > target/workbench-tests.log 2>&1 || true
grep -vE 'xdg-mime|^\s*$' target/workbench-tests.log | tail -n 200
[ -f target/workbench-tests.txt ] || { echo "workbench: 0 passed, 1 failed (the IDE did not report)"; exit 1; }
cat target/workbench-tests.txt
grep -q ' 0 failed' target/workbench-tests.txt
