#!/usr/bin/env bash
# Starts or stops the Samba server that the SMB tests use: smbd on loopback only (127.0.0.1 and 127.0.0.2, port 445),
# its config, state and logs under target/samba (SAMBA_DIR), one share "filex" over target/samba/share, one user.
# Needs root (port 445, smbpasswd). Usage: scripts/samba.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
DIR="$(mkdir -p "${SAMBA_DIR:-target/samba}" && cd "${SAMBA_DIR:-target/samba}" && pwd)"
USER_NAME=filexsmb PASSWORD=filex-pass SHARE=filex
case "${1:-}" in
start)
  "$0" stop
  if (echo > /dev/tcp/127.0.0.1/445) 2>/dev/null; then echo "port 445 is taken by another server" >&2; exit 1; fi
  mkdir -p "$DIR"/{share,state,lock,private,cache,pid,log,ncalrpc}
  [[ "$(ip -4 addr show dev lo)" == *" 127.0.0.2/"* ]] || ip addr add 127.0.0.2/8 dev lo
  id "$USER_NAME" >/dev/null 2>&1 || useradd --system --no-create-home --shell /usr/sbin/nologin "$USER_NAME"
  chown "$USER_NAME" "$DIR/share"
  cat > "$DIR/smb.conf" <<CONF
[global]
  server role = standalone server
  interfaces = 127.0.0.1 127.0.0.2
  bind interfaces only = yes
  disable netbios = yes
  smb ports = 445
  passdb backend = tdbsam:$DIR/private/passdb.tdb
  state directory = $DIR/state
  lock directory = $DIR/lock
  private dir = $DIR/private
  cache directory = $DIR/cache
  pid directory = $DIR/pid
  ncalrpc dir = $DIR/ncalrpc
  log file = $DIR/log/%m.log
  load printers = no
  printing = bsd
  printcap name = /dev/null
  disable spoolss = yes
[$SHARE]
  path = $DIR/share
  read only = no
  valid users = $USER_NAME
CONF
  printf '%s\n%s\n' "$PASSWORD" "$PASSWORD" | smbpasswd -c "$DIR/smb.conf" -s -a "$USER_NAME" >/dev/null
  smbd -D -s "$DIR/smb.conf"
  for _ in $(seq 50); do
    (echo > /dev/tcp/127.0.0.2/445) 2>/dev/null && exit 0
    sleep 0.2
  done
  echo "smbd did not start; see $DIR/log" >&2; exit 1 ;;
stop)
  for pidfile in "$DIR"/pid/*.pid; do
    [ -f "$pidfile" ] && kill "$(cat "$pidfile")" 2>/dev/null || true
    rm -f "$pidfile"
  done
  for _ in $(seq 25); do (echo > /dev/tcp/127.0.0.1/445) 2>/dev/null || break; sleep 0.2; done ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
