// Stand-in for StationAPI's entry class: holds the one event bus.
package net.modificationstation.stationapi.api;

import net.mine_diver.unsafeevents.EventBus;

public final class StationAPI {
    public static final EventBus EVENT_BUS = new EventBus();

    private StationAPI() {
    }
}
