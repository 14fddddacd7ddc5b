#!/usr/bin/env bash
# Installs and starts what the service and its tests need, each left running in the background:
# PostgreSQL with the service's database, Tesseract with Chinese data and a CJK font, and the
# stand-ins of stubs/servers (an Elasticsearch 7.10.2 node on 127.0.0.1:9200, the SMS gateway on
# 127.0.0.1:9800). Safe to run again: what already answers is left as it is.
set -euo pipefail
cd "$(dirname "$0")/.."
pkgs="maven postgresql tesseract-ocr tesseract-ocr-chi-sim fonts-wqy-zenhei curl"
dpkg -s $pkgs >/dev/null 2>&1 || { apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q $pkgs; }

pg_ctlcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main start 2>/dev/null || true
until su postgres -c "pg_isready -q"; do sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='atlas'\"" | grep -q 1 ||
  su postgres -c "psql -qc \"CREATE ROLE atlas LOGIN PASSWORD 'atlas'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='atlas'\"" | grep -q 1 ||
  su postgres -c "createdb -O atlas atlas"

mvn -B -q -f stubs/servers/pom.xml package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="stubs/servers/target/classes:$(cat stubs/servers/target/cp.txt)"
if ! curl -sf 127.0.0.1:9200 >/dev/null; then
  # Node 1's HTTP port is -baseHttpPort plus one
  nohup java -Xmx1g -cp "$cp" org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner \
    -basePath stubs/servers/target/es -numOfNode 1 -baseHttpPort 9199 > stubs/servers/target/es.log 2>&1 &
fi
curl -sf 127.0.0.1:9800/balance >/dev/null || nohup java -cp "$cp" com.garralin.stubs.SmsGateway 9800 > stubs/servers/target/sms.log 2>&1 &

for url in 127.0.0.1:9200 127.0.0.1:9800/balance; do
  for i in $(seq 120); do curl -sf "$url" >/dev/null && break; sleep 1; done
  curl -sf "$url" >/dev/null || { echo "services: $url does not answer"; exit 1; }
done
# A full disk must not block shard allocation on this test node
curl -sf -XPUT 127.0.0.1:9200/_cluster/settings -H 'Content-Type: application/json' \
  -d '{"persistent":{"cluster.routing.allocation.disk.threshold_enabled":false}}' >/dev/null
echo "services: PostgreSQL, Elasticsearch stand-in and SMS gateway stand-in are up"
