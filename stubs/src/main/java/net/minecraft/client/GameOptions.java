// Stand-in for Minecraft b1.7.3's GameOptions: options.txt in the game folder, loaded at start-up and
// saved by the options screen's Done; StationAPI's GameOptionsEvent.Load and Save are posted at the
// end of each.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.class_271;
import net.modificationstation.stationapi.api.StationAPI;
import net.modificationstation.stationapi.api.client.event.option.GameOptionsEvent;

public class GameOptions {
    private final Path file;
    private final Map<class_271, Float> values = new EnumMap<>(class_271.class);

    public GameOptions(Path gameDir) {
        this.file = gameDir.resolve("options.txt");
    }

    public float get(class_271 option) {
        // Any option not yet set reads 1.0 here; Minecraft gives each option its own default, such
        // as half for mouse sensitivity.
        return values.getOrDefault(option, 1.0F);
    }

    public void set(class_271 option, float value) {
        values.put(option, value);
    }

    public String label(class_271 option) {
        // Always a percentage here, whereas Minecraft shows OFF for a volume of zero.
        return option.title + ": " + Math.round(get(option) * 100.0F) + "%";
    }

    public void load() {
        Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream input = Files.newInputStream(file)) {
                properties.load(input);
            } catch (IOException exception) {
                System.err.println("Failed to load options: " + exception.getMessage());
            }
        }
        for (class_271 option : class_271.values()) {
            try {
                set(option, Float.parseFloat(properties.getProperty(option.name(), "1.0")));
            } catch (NumberFormatException exception) {
                set(option, 1.0F);
            }
        }
        StationAPI.EVENT_BUS.post(new GameOptionsEvent.Load());
    }

    public void save() {
        Properties properties = new Properties();
        for (Map.Entry<class_271, Float> entry : values.entrySet()) {
            properties.setProperty(entry.getKey().name(), entry.getValue().toString());
        }
        try (OutputStream output = Files.newOutputStream(file)) {
            properties.store(output, null);
        } catch (IOException exception) {
            System.err.println("Failed to save options: " + exception.getMessage());
        }
        StationAPI.EVENT_BUS.post(new GameOptionsEvent.Save());
    }
}
