# Runs a command with the stand-in backend (stubs/server/Backend.java, not the real server) on ports 80 and 443:
#   bash stubs/server/with-backend.sh <command...>
# Creates the key store stubs/server/backend.p12 if missing, starts the server (log: target/backend.log),
# waits until it answers, runs the command, stops the server and exits with the command's status.
set -u
cd "$(dirname "${BASH_SOURCE[0]}")/../.." || exit 1

if [ $# -eq 0 ]; then
  echo "usage: bash stubs/server/with-backend.sh <command...>" >&2
  exit 2
fi

KEYSTORE=stubs/server/backend.p12
LOG=target/backend.log

if [ ! -f "$KEYSTORE" ]; then
  keytool -genkeypair -storetype PKCS12 -keystore "$KEYSTORE" -storepass changeit -keypass changeit \
    -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app-server.example" \
    -ext SAN=dns:app-server.example,dns:app-backend.example,dns:discussions.example,dns:api.example,dns:news-service.example,dns:reset.example,dns:localhost \
    -noprompt >/dev/null 2>&1 || { echo "could not create the key store $KEYSTORE with keytool" >&2; rm -f "$KEYSTORE"; exit 1; }
fi

# true when something accepts connections on the port (or ss, if present, lists a listener on it)
port_in_use() {
  if (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; then return 0; fi
  command -v ss >/dev/null 2>&1 && [ -n "$(ss -Hltn "sport = :$1" 2>/dev/null)" ]
}

for port in 80 443; do
  if port_in_use "$port"; then
    echo "port $port is already in use: stop what holds it and try again" >&2
    exit 1
  fi
done

mkdir -p "$(dirname "$LOG")"
java -Dbackend.keystore="$KEYSTORE" stubs/server/Backend.java </dev/null >"$LOG" 2>&1 &
SERVER_PID=$!
stop_server() {
  kill "$SERVER_PID" 2>/dev/null && wait "$SERVER_PID" 2>/dev/null
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

for ((i = 0; ; i++)); do
  if ! kill -0 "$SERVER_PID" 2>/dev/null; then
    echo "the backend stand-in stopped while starting; its log ($LOG):" >&2
    tail -n 20 "$LOG" >&2
    exit 1
  fi
  if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    break
  fi
  if ((i >= 120)); then
    echo "the backend stand-in did not answer on ports 80 and 443 within 60 s; see $LOG" >&2
    exit 1
  fi
  sleep 0.5
done

"$@"
exit $?
