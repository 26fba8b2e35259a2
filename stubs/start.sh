#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-ins (prosody is started by the stand-ins
# when nothing answers on 127.0.0.1:5222); the screens it reaches are written to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/screens
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
