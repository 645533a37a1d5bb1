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
# The emulator is fetched into the local Maven repository, never a dependency of the game.
V=2.0.4 R=${M2_REPO:-$HOME/.m2/repository}
CP=$R/org/microemu/microemu-javase-swing/$V/microemu-javase-swing-$V.jar
for a in javase midp cldc; do CP=$CP:$R/org/microemu/microemu-$a/$V/microemu-$a-$V.jar; done
CP=$CP:$R/asm/asm/3.1/asm-3.1.jar
for j in ${CP//:/ }; do [ -f "$j" ] || { mvn -B -q dependency:get -Dartifact=org.microemu:microemu-javase-swing:$V; break; }; done
# The device XML is found on the emulator's --classpath; the MIDlet `football` is
# loaded by the emulator's own MIDlet class loader from the jar, with the JAD's properties.
exec java -cp "$CP" $MAIN --classpath "file:$PWD/device/" --device ./football-device.xml "$@" \
  --appclasspath target/football.jar football --propertiesjad target/football.jad
