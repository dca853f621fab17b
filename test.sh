#!/usr/bin/env bash
# Compila y prueba el reporte contra un PostgreSQL desechable en una carpeta temporal.
set -eu
cd "$(dirname "$0")"
command -v initdb >/dev/null || PATH="$PATH:$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
dir=$(mktemp -d)
port=${PUERTO_PRUEBA:-$((20000 + RANDOM % 20000))}
como=()
if [ "$(id -u)" = 0 ]; then
  chown postgres "$dir"
  como=(runuser -u postgres --)
fi
terminar() {
  "${como[@]}" pg_ctl -D "$dir/datos" -m immediate stop >/dev/null 2>&1 || true
  rm -rf "$dir"
}
trap terminar EXIT
"${como[@]}" initdb -D "$dir/datos" -U postgres -A trust >/dev/null
"${como[@]}" pg_ctl -D "$dir/datos" -l "$dir/log" -w -o "-h 127.0.0.1 -p $port -k $dir" start >/dev/null
psql -h 127.0.0.1 -p "$port" -U postgres -q -c "CREATE DATABASE redmine"
mvn -B test -Dredmine.url="jdbc:postgresql://127.0.0.1:$port/redmine" -Dredmine.user=postgres -Dredmine.password=postgres
