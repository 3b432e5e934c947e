#!/bin/bash
# Starts the stand-in for the backend (stubs/backend/StandInBackend.java) in the background and
# waits until it listens on 127.0.0.1:443. A stand-in that this script started before is stopped
# first, so every run begins with the seeded data. Log: target/stand-in.log, pid: target/stand-in.pid.
set -e
cd "$(dirname "$0")/.."
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
mkdir -p target
IP=$(awk '$2 == "devhost.example" {print $1}' stubs/hosts)
if [ -f target/stand-in.pid ] && kill -0 "$(cat target/stand-in.pid)" 2>/dev/null; then
  kill "$(cat target/stand-in.pid)"
  while kill -0 "$(cat target/stand-in.pid)" 2>/dev/null; do sleep 0.2; done
fi
if (exec 3<>/dev/tcp/$IP/443) 2>/dev/null; then
  echo "port 443 is already in use by another process" >&2
  exit 1
fi
nohup java -Djdk.net.hosts.file=stubs/hosts -cp "$GSON" stubs/backend/StandInBackend.java > target/stand-in.log 2>&1 &
echo $! > target/stand-in.pid
for i in $(seq 1 120); do
  if (exec 3<>/dev/tcp/$IP/443) 2>/dev/null; then
    echo "stand-in backend up (pid $(cat target/stand-in.pid), log target/stand-in.log)"
    exit 0
  fi
  kill -0 "$(cat target/stand-in.pid)" 2>/dev/null || break
  sleep 0.5
done
cat target/stand-in.log >&2
exit 1
