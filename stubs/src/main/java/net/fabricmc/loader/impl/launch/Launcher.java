// Stand-in for Fabric Loader's launcher (Knot): reads every fabric.mod.json on the class path, hands
// their Mixin configs to the real Mixin library, loads the game through a transforming class loader,
// and has StationAPI's stand-in register the entrypoints and start the stand-in game client.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String[] EVENT_BUS_ENTRYPOINTS = {"stationapi:event_bus", "stationapi:event_bus_client"};

    private static TransformingClassLoader loader;
    private static Object game;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get("");
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--gameDir".equals(args[i])) {
                gameDir = Paths.get(args[i + 1]);
            }
        }
        Object client = launch(gameDir);
        client.getClass().getMethod("run", InputStream.class, PrintStream.class).invoke(client, System.in, System.out);
        System.exit(0);
    }

    /** Runs the whole launch once and returns the game client (a Minecraft object of the game's loader). */
    public static synchronized Object launch(Path gameDir) throws Exception {
        if (game != null) {
            return game;
        }
        FabricLoader.getInstance().setGameDir(gameDir);
        List<String> mixinConfigs = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        readModJsons(mixinConfigs, entrypoints);

        loader = new TransformingClassLoader(classPath(), Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        MixinServiceStandIn.loader = loader;
        MixinBootstrap.init();
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.setTransformer(((MixinServiceStandIn) MixinService.getService()).transformerFactory().createTransformer());

        Class<?> station = Class.forName("net.modificationstation.stationapi.impl.StationLaunch", true, loader);
        game = station.getMethod("start", List.class).invoke(null, entrypoints);
        return game;
    }

    public static ClassLoader gameClassLoader() {
        return loader;
    }

    /**
     * Reads no mod ids, versions or dependencies, so nothing is resolved or refused as Fabric
     * Loader would do.
     */
    private static void readModJsons(List<String> mixinConfigs, List<String> entrypoints) throws Exception {
        Enumeration<URL> resources = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (resources.hasMoreElements()) {
            JsonObject mod;
            try (InputStream input = resources.nextElement().openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (mod.has("mixins")) {
                // Each mixins entry must be a plain string here, while Fabric Loader also accepts
                // an object naming the config and its environment.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    mixinConfigs.add(config.getAsString());
                }
            }
            JsonObject points = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            // Only these two keys are read, while Fabric Loader collects entrypoints under any
            // key, such as main or client. Each entry must be a string here, where Fabric Loader
            // also takes an object with an adapter and a value.
            for (String key : EVENT_BUS_ENTRYPOINTS) {
                JsonArray classes = points.has(key) ? points.getAsJsonArray(key) : new JsonArray();
                for (JsonElement entry : classes) {
                    entrypoints.add(entry.getAsString());
                }
            }
        }
    }

    private static URL[] classPath() throws Exception {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        List<URL> urls = new ArrayList<>();
        for (String entry : entries) {
            if (!entry.isEmpty()) {
                urls.add(Paths.get(entry).toAbsolutePath().toUri().toURL());
            }
        }
        return urls.toArray(new URL[0]);
    }
}
