// Stand-in for the loader's test launch: runs the same launch as the start before JUnit discovers the
// tests, and sets the transforming class loader as the context class loader so that the tests are
// loaded through it and share the game's (mixed-in) classes.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Paths;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class JUnitLaunchSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Launcher.launch(Paths.get(""));
        } catch (Exception exception) {
            throw new IllegalStateException("The stand-in launch failed", exception);
        }
        Thread.currentThread().setContextClassLoader(Launcher.gameClassLoader());
    }
}
