#!/usr/bin/env bash
# Builds the project, starts the HL7 listener stand-in from stubs/ and runs examples/Example.java.
# Usage: bash examples/run.sh [ICN_BASE]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
log=$(mktemp)
java stubs/MllpListener.java 0 > "$log" 2>&1 &
listener=$!
trap 'kill $listener 2>/dev/null; rm -f "$log"' EXIT
for _ in $(seq 50); do grep -q listening "$log" && break; sleep 0.2; done
port=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' "$log")
java -cp "target/classes:$(cat target/classpath.txt)" examples/Example.java "${1:-1012345678}" "$port"
