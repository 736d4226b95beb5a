#!/usr/bin/env bash
# Assembles the Eclipse 4.26 IDE (see shared/HOST.md) from Debian's packages and Maven Central bundles,
# adds the project's bundles (built by `mvn -B install`), and launches it on a fresh workspace.
#   scripts/ide.sh                 build the project and start the IDE (DISPLAY must be set)
#   scripts/ide.sh --test FILE     start it with the test bundle, which runs the workbench tests,
#                                  writes their totals to FILE and closes the IDE
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
ide=$root/target/eclipse
ws=$root/target/workspace
test_out=
[ "${1:-}" = --test ] && test_out=$(realpath -m "$2")

if [ ! -d /usr/lib/eclipse/plugins ] || [ ! -e /usr/bin/Xvfb ]; then
  bash "$root/scripts/install-host.sh"
fi

[ -n "$test_out" ] || (cd "$root" && mvn -B -q install -DskipTests)
rm -rf "$ide" "$ws"
mkdir -p "$ide/plugins" "$ide/configuration"
mvn -B -q -f "$root/scripts/ide-bundles.xml" dependency:copy-dependencies -DexcludeTransitive=true \
  -DoutputDirectory="$ide/plugins"
for j in /usr/lib/eclipse/plugins/*.jar; do
  case "$(basename "$j")" in org.eclipse.equinox.launcher_*) continue;; esac
  ln -s "$j" "$ide/plugins/"
done
for n in batik-*-1.16.jar commons-jxpath-1.3.jar xml-apis-ext-1.4.01.jar icu4j.jar jna.jar jna-platform.jar xz.jar \
         atinject-jsr330-api.jar geronimo-annotation-1.3-spec.jar commons-io.jar; do
  for j in /usr/share/java/$n; do ln -s "$j" "$ide/plugins/"; done
done
own="stubs com.rallemex.widget com.rallemex.ui example"
[ -n "$test_out" ] && own="$own tests"
for m in $own; do cp "$root/$m"/target/*-1.0.0.jar "$ide/plugins/"; done

bundles=
for j in "$ide"/plugins/*.jar; do
  b=$(basename "$j")
  case "$b" in
    org.eclipse.osgi_*) continue;;
    org.eclipse.equinox.common_*) s=@2:start;;
    org.eclipse.core.runtime_*) s=@start;;
    org.apache.felix.scr-*|org.eclipse.equinox.event-*) s=@2:start;;
    *) s=;;
  esac
  bundles="$bundles${bundles:+,}reference\\:file\\:$j$s"
done
cat > "$ide/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area.default=$ws
INI

launcher=$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar | head -n 1)
args=(-install "$ide" -configuration "$ide/configuration" -data "$ws" -consoleLog -nosplash
      -application org.eclipse.ui.ide.workbench)
if [ -n "$test_out" ]; then
  rm -f "$test_out"
  exec java -Drallemex.tests="$test_out" ${RALLEMEX_TESTS_ONLY:+-Drallemex.tests.only=$RALLEMEX_TESTS_ONLY} -jar "$launcher" "${args[@]}"
fi
exec java -jar "$launcher" "${args[@]}"
