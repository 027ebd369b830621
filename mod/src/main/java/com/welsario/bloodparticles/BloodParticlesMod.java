/*
 * Declares identifiers the other classes share, with MOD_ID naming the packet channel and the
 * settings file, and prints the name and version on the init event.
 */
package com.welsario.bloodparticles;

import net.mine_diver.unsafeevents.listener.EventListener;
import net.modificationstation.stationapi.api.event.mod.InitEvent;

public final class BloodParticlesMod {
    public static final String MOD_ID = "bloodparticles_b173";
    public static final String MOD_NAME = "Beta Blood";
    public static final String VERSION = "3.1.0";

    @EventListener
    public void init(InitEvent event) {
        System.out.println(MOD_NAME + " " + VERSION + " loaded.");
    }
}
