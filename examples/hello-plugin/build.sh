#!/usr/bin/env bash
# Builds plugins/hello.jar from this example. Run it from the project root after "mvn -B verify".
set -euo pipefail
out=target/hello-plugin
rm -rf "$out"
mkdir -p "$out" plugins
javac -cp target/classes -d "$out" examples/hello-plugin/src/example/*.java
cp examples/hello-plugin/plugin.txt examples/hello-plugin/config.txt "$out"
jar cf plugins/hello.jar -C "$out" .
echo "Built plugins/hello.jar"
