// Stand-in for the player at the keyboard: reads the player's actions as typed commands, one a line,
// and prints what each did. The server side of multiplayer is played by the server-* commands.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_127;
import net.minecraft.class_33;
import net.minecraft.class_635;
import net.modificationstation.stationapi.api.network.packet.MessagePacket;
import net.modificationstation.stationapi.api.network.packet.PacketHelper;
import net.modificationstation.stationapi.api.util.Identifier;

public class PlayerCommands {
    private static final Identifier BLOOD_EVENT = Identifier.of("bloodparticles_b173:blood_event");
    private static final int FLAG_DAMAGE = 1;
    private static final int FLAG_DEATH = 2;

    private final Minecraft client;
    private final PrintStream out;

    public PlayerCommands(Minecraft client, PrintStream out) {
        this.client = client;
        this.out = out;
    }

    public void run(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if ("quit".equals(line)) {
                break;
            }
            try {
                execute(line.split("\\s+"));
            } catch (RuntimeException exception) {
                out.println("error: " + exception);
            }
        }
    }

    public void execute(String[] words) throws IOException {
        switch (words[0]) {
            case "hit": {
                class_127 target = target(words[1]);
                class_127 attacker = target == client.player ? client.mob : client.player;
                target.damage(attacker, Integer.parseInt(words[2]));
                out.println(words[1] + " health " + target.field_1036 + ", blood particles " + particles());
                break;
            }
            case "burn": {
                class_127 target = target(words[1]);
                target.field_1647 = 100;
                target.damage(null, Integer.parseInt(words[2]));
                out.println(words[1] + " burning, health " + target.field_1036 + ", blood particles " + particles());
                break;
            }
            case "tick": {
                int ticks = Integer.parseInt(words[1]);
                for (int i = 0; i < ticks; i++) {
                    client.tick();
                }
                out.println("after " + ticks + " ticks: blood particles " + particles() + " (drips "
                        + client.field_2808.count(0) + ", splatters " + client.field_2808.count(3) + ")");
                break;
            }
            case "block": {
                int meta = words.length > 5 ? Integer.parseInt(words[5]) : 0;
                client.field_2804.setBlock(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]), Integer.parseInt(words[4]), meta);
                out.println("block " + words[4] + ":" + meta + " at " + words[1] + " " + words[2] + " " + words[3]);
                break;
            }
            case "render": {
                long vertices = client.renderFrame();
                String file = words.length > 1 ? words[1] : null;
                if (file != null) {
                    client.writeFrame(file);
                }
                out.println("frame: " + vertices + " vertices drawn" + (file != null ? ", wrote " + file : ""));
                break;
            }
            case "options": {
                client.openScreen(new class_635(client.options));
                for (Object entry : client.currentScreen.buttons()) {
                    class_33 button = (class_33) entry;
                    out.println("button " + button.field_1373 + " \"" + button.field_1372 + "\" at " + button.field_1370
                            + "," + button.field_1371 + " size " + button.field_1368 + "x" + button.field_1369);
                }
                break;
            }
            case "press":
                press(Integer.parseInt(words[1]), words.length > 2 ? Float.parseFloat(words[2]) : 0.5F);
                break;
            case "done":
                press(200, 0.5F);
                break;
            case "join":
                client.enterWorld(true);
                out.println("joined a server world (remote): the player and mob " + client.mob.field_1591);
                break;
            case "leave":
                client.enterWorld(false);
                out.println("back in a new singleplayer world");
                break;
            case "server-hurt": {
                class_127 target = target(words[1]);
                target.field_1038 = 10;
                target.field_1036 = Math.max(0, target.field_1036 - Integer.parseInt(words[2]));
                out.println("server: " + words[1] + " hurt, health " + target.field_1036 + ", blood particles " + particles());
                break;
            }
            case "server-blood": {
                class_127 target = target(words[1]);
                MessagePacket packet = new MessagePacket(BLOOD_EVENT);
                boolean death = words.length > 3 && "death".equals(words[3]);
                packet.ints = new int[] {target.field_1591, Integer.parseInt(words[2]), FLAG_DAMAGE | (death ? FLAG_DEATH : 0)};
                PacketHelper.receiveFromServer(packet);
                out.println("server: blood event for " + words[1] + ", blood particles " + particles());
                break;
            }
            default:
                out.println("unknown command: " + String.join(" ", words));
        }
    }

    private void press(int id, float fraction) {
        if (client.currentScreen == null) {
            out.println("no screen is open");
            return;
        }
        for (Object entry : client.currentScreen.buttons()) {
            class_33 button = (class_33) entry;
            if (button.field_1373 != id) {
                continue;
            }
            int mouseX = button.field_1370 + Math.round(button.field_1368 * fraction);
            int mouseY = button.field_1371 + button.field_1369 / 2;
            client.currentScreen.mouseClicked(mouseX, mouseY);
            if (client.currentScreen != null) {
                client.renderScreen(mouseX, mouseY);
                client.currentScreen.mouseReleased(mouseX, mouseY);
            }
            out.println("button " + id + ": " + button.field_1372 + (client.currentScreen == null ? " (screen closed)" : ""));
            return;
        }
        out.println("no button " + id);
    }

    private class_127 target(String name) {
        return "player".equals(name) ? client.player : client.mob;
    }

    private int particles() {
        return client.field_2808.count(0) + client.field_2808.count(1) + client.field_2808.count(2) + client.field_2808.count(3);
    }
}
