// Stand-in for StationAPI's InitEvent, posted once after the entrypoints are registered.
package net.modificationstation.stationapi.api.event.mod;

public class InitEvent {
}
