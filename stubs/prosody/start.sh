#!/bin/bash
# Starts the stand-in XMPP server (prosody, config prosody.cfg.lua next to this script) detached,
# once: does nothing when 127.0.0.1:5222 already accepts; waits until it does (at most 10 s).
# Stop it with: kill "$(cat /tmp/standin-prosody/prosody.pid)"
set -u
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/standin-prosody

accepts() {
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if accepts; then
    exit 0
fi
mkdir -p "$RUN/data" "$RUN/certs"
PID=$(cat "$RUN/prosody.pid" 2>/dev/null || true)
if [ -z "$PID" ] || ! kill -0 "$PID" 2>/dev/null; then
    prosody --config "$DIR/prosody.cfg.lua" -D || exit 1
fi
for _ in $(seq 1 100); do
    if accepts; then
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not open 127.0.0.1:5222; see $RUN/prosody.err and $RUN/prosody.log" >&2
exit 1
