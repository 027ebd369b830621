// Stand-in for StationAPI's GameOptionsEvent: Load is posted at the end of the game options' load,
// Save at the end of their save.
package net.modificationstation.stationapi.api.client.event.option;

public class GameOptionsEvent {
    public static class Load extends GameOptionsEvent {
    }

    public static class Save extends GameOptionsEvent {
    }
}
