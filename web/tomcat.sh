#!/bin/bash
# Builds the web app (target/uc.war), unpacks Tomcat 9 (org.apache.tomcat:tomcat:9.0.98:zip from
# Maven Central) into target/tomcat, deploys the WAR as /uc on 127.0.0.1:8080 and starts Tomcat.
#   bash web/tomcat.sh [run|start|stop] [--no-build]
#     run   (default) in the foreground; start: in the background; stop: stops it.
# Also creates the config repository file:///tmp/uc-configrepository (svn.uri of
# src/main/resources/configrepository.properties) with svnkit when it is missing.
# The access-log valve writes to target/tomcat/apache-tomcat-9.0.98/logs/universal-configurator-valve.log
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
CMD=${1:-run}
VERSION=9.0.98
export CATALINA_HOME=$ROOT/target/tomcat/apache-tomcat-$VERSION
export CATALINA_BASE=$CATALINA_HOME
export CATALINA_PID=$ROOT/target/tomcat/catalina.pid

if [ "$CMD" = stop ]; then
  # The web app's exported RMI objects keep a non-daemon thread: kill the JVM if it is still there after 10 s.
  exec "$CATALINA_HOME/bin/catalina.sh" stop 10 -force
fi

if [ "$2" != --no-build ]; then
  mvn -B -q -DskipTests package
fi
if [ ! -d "$CATALINA_HOME" ]; then
  mvn -B -q dependency:unpack -Dartifact=org.apache.tomcat:tomcat:$VERSION:zip -DoutputDirectory="$ROOT/target/tomcat"
  chmod +x "$CATALINA_HOME"/bin/*.sh
  # listen on 127.0.0.1 only
  sed -i 's|<Connector port="8080" protocol="HTTP/1.1"|<Connector address="127.0.0.1" port="8080" protocol="HTTP/1.1"|' "$CATALINA_HOME/conf/server.xml"
  rm -rf "$CATALINA_HOME"/webapps/{docs,examples,host-manager,manager}
fi

# The valve of META-INF/context.xml is loaded by Tomcat's common class loader: its class,
# commons-logging and log4j go to lib/.
LIBTMP=$(mktemp -d)
unzip -q -o -j target/uc.war 'WEB-INF/lib/commons-logging-*.jar' 'WEB-INF/lib/log4j-*.jar' 'WEB-INF/lib/svnkit-*.jar' -d "$LIBTMP"
cp "$LIBTMP"/commons-logging-*.jar "$LIBTMP"/log4j-*.jar "$CATALINA_HOME/lib/"
jar cf "$CATALINA_HOME/lib/uc-valve.jar" -C target/classes voss/configurator/ui/web/valve

java -cp "$LIBTMP"/svnkit-*.jar web/CreateRepository.java /tmp/uc-configrepository
rm -rf "$LIBTMP"

rm -rf "$CATALINA_HOME/webapps/uc"
cp target/uc.war "$CATALINA_HOME/webapps/uc.war"
# run: catalina.sh execs java in this process, so its PID is ours (start writes the file itself)
[ "$CMD" = run ] && echo $$ > "$CATALINA_PID"
export CATALINA_OPTS="$CATALINA_OPTS -Dlog4j.configuration=file:$CATALINA_HOME/webapps/uc/WEB-INF/classes/log4j.properties"
exec "$CATALINA_HOME/bin/catalina.sh" "$CMD"
