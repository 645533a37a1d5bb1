#!/usr/bin/env bash
# Starts the game in MicroEmulator 2.0.4 on $DISPLAY, e.g.:
#   Xvfb :99 & DISPLAY=:99 ./run-emulator.sh      (or: xvfb-run -a ./run-emulator.sh)
# ./run-emulator.sh --headless  starts it with no display (record stores in memory).
# Further arguments go to the emulator, e.g. --rms memory.
set -euo pipefail
cd "$(dirname "$0")"
MAIN=org.microemu.app.Main
if [ "${1:-}" = --headless ]; then MAIN=org.microemu.app.Headless; shift
else : "${DISPLAY:?no DISPLAY; try: Xvfb :99 & DISPLAY=:99 $0}"; fi
[ -f target/football.jar ] && [ -f target/football.jad ] || mvn -B -q package -DskipTests
# The emulator is copied from the local Maven repository (fetched if need be) into
# target/emulator; it is never a dependency of the game.
E=target/emulator
[ -f $E/asm-3.1.jar ] || for a in microemu-javase-swing microemu-javase microemu-midp microemu-cldc; do
  mvn -B -q dependency:copy -Dartifact=org.microemu:$a:2.0.4 -DoutputDirectory=$E
done
[ -f $E/asm-3.1.jar ] || mvn -B -q dependency:copy -Dartifact=asm:asm:3.1 -DoutputDirectory=$E
CP="$E/*"
# The device XML is found on the emulator's --classpath; the MIDlet `football` is
# loaded by the emulator's own MIDlet class loader from the jar, with the JAD's properties.
exec java -cp "$CP" $MAIN --classpath "file:$PWD/device/" --device ./football-device.xml "$@" \
  --appclasspath target/football.jar football --propertiesjad target/football.jad
