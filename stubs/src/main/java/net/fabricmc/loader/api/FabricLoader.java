// Stand-in for Fabric Loader's FabricLoader API (the real loader is not served by any registry here).
// Only the members the mod calls, plus the setters the stand-in launcher uses.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Object gameInstance;
    private Path gameDir = Paths.get("").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Object getGameInstance() {
        return gameInstance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public void setGameInstance(Object gameInstance) {
        this.gameInstance = gameInstance;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }
}
