#!/usr/bin/env bash
# Stand-in for the PLC, which is a device that is not here. It makes a pseudo serial port at the
# path it is given (default /tmp/ttyPLC) and prints every character that arrives on it, as the PLC
# would receive it, until it is stopped with Ctrl-C. Needs socat (Debian package socat).
# Point the editor at it with: java -Deps.port=/tmp/ttyPLC -jar target/eps-editor-1.0.jar
set -eu
port=${1:-/tmp/ttyPLC}
echo "PLC stand-in listening on $port" >&2
exec socat -u pty,raw,echo=0,link="$port",ignoreeof -
