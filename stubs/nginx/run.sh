#!/usr/bin/env bash
# Starts or stops the media server (nginx-rtmp.conf) with its prefix, pid, log and recordings under
# <prefix> (default target/nginx), reporting publishing and recordings to the backend stand-in at [backend URL] when given one.
# Usage: run.sh start|stop [port] [prefix] [backend URL]
set -euo pipefail
cd "$(dirname "$0")/../.."
PORT=${2:-1935}
NOTIFY=${4:+"s#\#notify \(\S*\) BACKEND/#\1 $4#;"}
PREFIX=$(mkdir -p "${3:-target/nginx}" && cd "${3:-target/nginx}" && pwd)
ARGS=(-p "$PREFIX/" -c "$PREFIX/nginx.conf" -e "$PREFIX/error.log" -g "pid $PREFIX/nginx.pid;")
case "${1:-}" in
  start)
    mkdir -p "$PREFIX/rec"
    sed "s/127.0.0.1:1935/127.0.0.1:$PORT/; s#\(record_path\|play\) rec;#\1 $PREFIX/rec;#; $NOTIFY" stubs/nginx/nginx-rtmp.conf > "$PREFIX/nginx.conf"
    nginx "${ARGS[@]}"
    for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && exit 0; sleep 0.1; done
    echo "nginx did not listen on $PORT" >&2; exit 1 ;;
  stop)
    if [ -f "$PREFIX/nginx.pid" ]; then
      PID=$(cat "$PREFIX/nginx.pid"); kill "$PID" 2>/dev/null || true
      for _ in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
      rm -f "$PREFIX/nginx.pid"
    fi ;;
  *) echo "usage: $0 start|stop [port] [prefix] [backend URL]" >&2; exit 2 ;;
esac
