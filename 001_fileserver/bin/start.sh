#!/bin/sh
# Builds the project and starts the file server on a home folder (default: 001_fileserver/home),
# creating the folders the shipped conf.xml needs (Files/, the web root, and ftp/, the FTP root).
# Stop it through the stop port: bash -c 'echo stop > /dev/tcp/127.0.0.1/8079'
set -e
cd "$(dirname "$0")/../.."
SERVER_HOME=$(cd "${1:-001_fileserver/home}" && pwd)
mvn -B -q install -DskipTests
mvn -B -q -f 001_fileserver/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
mkdir -p "$SERVER_HOME/Files" "$SERVER_HOME/ftp"
exec java -cp "001_fileserver/target/classes:$(cat 001_fileserver/target/classpath.txt)" \
	-Dcinfin.fileserver.home="$SERVER_HOME" \
	-Djavax.net.ssl.trustStore="$SERVER_HOME/conf/keystore.p12" -Djavax.net.ssl.trustStorePassword=fileserver \
	com.dralero.system.fileserver.bootstrap.Bootstrap
