// Stand-in for Minecraft b1.7.3's client (the game is not served by any registry here): a real LWJGL
// Display, the game options, a flat singleplayer or remote world with the player and one mob, the
// client tick, and a frame that draws the particles (the terrain renderer is not rebuilt).
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_127;
import net.minecraft.class_18;
import net.minecraft.class_32;
import net.minecraft.class_471;
import net.minecraft.class_54;
import net.minecraft.class_67;
import net.minecraft.class_75;
import net.minecraft.class_76;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    public static final int GUI_SCALE = 2;
    private static final float EYE_HEIGHT = 1.62F;

    public class_18 field_2804;
    public class_127 field_2807;
    public class_75 field_2808;
    public class_76 field_2814;
    public class_54 player;
    public class_127 mob;
    public class_32 currentScreen;
    public final GameOptions options;
    public BufferedImage lastFrame;
    private final class_471 worldRenderer;

    public Minecraft() throws LWJGLException {
        FabricLoader.getInstance().setGameInstance(this);
        Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
        Display.setTitle("Minecraft Beta 1.7.3 (stand-in)");
        Display.create();
        field_2814 = new class_76();
        field_2808 = new class_75(field_2814);
        worldRenderer = new class_471(this);
        options = new GameOptions(FabricLoader.getInstance().getGameDir());
        options.load();
        enterWorld(false);
    }

    /** A new world with a flat floor, the player and one mob three blocks in front of the player. */
    public void enterWorld(boolean remote) {
        class_18 world = new class_18(remote);
        world.addListener(worldRenderer);
        player = new class_54(world);
        player.setPosition(0.5D, class_18.FLOOR_TOP, 0.5D);
        player.field_1607 = 30.0F;
        mob = new class_127(world);
        mob.setPosition(0.5D, class_18.FLOOR_TOP, 3.5D);
        mob.field_1606 = 180.0F;
        world.spawnEntity(player);
        world.spawnEntity(mob);
        field_2804 = world;
        field_2807 = player;
        field_2808.setWorld(world);
    }

    public void tick() {
        // Minecraft's own tick also handles keyboard and mouse input and the open screen; this one
        // only ticks the world and drops dead particles.
        field_2804.tick();
        field_2808.removeDeadParticles();
    }

    public void openScreen(class_32 screen) {
        // Only stores and initialises the screen at a fixed scale; Minecraft's own method also
        // closes the previous screen, grabs or frees the mouse, and swaps null for the main menu
        // when there is no world.
        currentScreen = screen;
        if (screen != null) {
            screen.init(this, WIDTH / GUI_SCALE, HEIGHT / GUI_SCALE);
        }
    }

    /** Draws one frame seen from the player's eyes; returns the vertices drawn and keeps the picture. */
    public long renderFrame() {
        GL11.glViewport(0, 0, WIDTH, HEIGHT);
        GL11.glClearColor(0.6F, 0.6F, 0.6F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        double near = 0.05D;
        double top = near * Math.tan(Math.toRadians(35.0D));
        double right = top * WIDTH / HEIGHT;
        GL11.glFrustum(-right, right, -top, top, near, 256.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(field_2807.field_1607, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(field_2807.field_1606 + 180.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(0.0F, -EYE_HEIGHT, 0.0F);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        class_67.field_2054.takeDrawnCount();
        field_2808.render(field_2807, 1.0F);
        field_2808.renderLit(field_2807, 1.0F);
        long vertices = class_67.field_2054.takeDrawnCount();
        lastFrame = readPixels();
        Display.update();
        return vertices;
    }

    /** Draws the open screen with the mouse at the given GUI position (the buttons' drag hooks run). */
    public void renderScreen(int mouseX, int mouseY) {
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, WIDTH / GUI_SCALE, HEIGHT / GUI_SCALE, 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        currentScreen.render(mouseX, mouseY);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        Display.update();
    }

    public void writeFrame(String path) throws IOException {
        ImageIO.write(lastFrame, "png", new File(path));
    }

    public void run(InputStream input, PrintStream output) throws IOException {
        // Minecraft's own run is the game loop that ticks and draws until shutdown; here
        // PlayerCommands drives the game from the streams.
        new PlayerCommands(this, output).run(input);
        Display.destroy();
    }

    private static BufferedImage readPixels() {
        ByteBuffer pixels = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 3);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixels);
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int i = (y * WIDTH + x) * 3;
                int rgb = (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | (pixels.get(i + 2) & 0xFF);
                image.setRGB(x, HEIGHT - 1 - y, rgb);
            }
        }
        return image;
    }
}
