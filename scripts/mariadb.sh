#!/usr/bin/env bash
# Installs and starts MariaDB, which stands in for MySQL, on localhost:3306, and gives root the example's password.
set -e
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	setsid mariadbd --user=mysql >/tmp/mariadb.log 2>&1 </dev/null &
	for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('ROOT_PASSWORD') OR unix_socket"
