#!/usr/bin/env bash
# Runs the app: starts the stand-in server on a free local port, then the app in Robolectric, pressing
# the keys given (LEFT RIGHT UP DOWN CENTER BACK, WAIT = 10 s) and printing the screen after each.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/StubServer.java > target/server.log 2>&1 &
trap "kill $!" EXIT
until base=$(grep -m1 '^http' target/server.log 2>/dev/null); do sleep 0.2; done
mvn -B -q test -Dtest=RunApp -Dapi.base.url="$base/" -Dconfig.host="$base" -Dkeys="$*"
