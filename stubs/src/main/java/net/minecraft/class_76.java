// Stand-in for Minecraft b1.7.3's TextureManager: a GL texture per path, from the class path when the
// art is there, else a blank white placeholder (the game's art is not shipped).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class class_76 {
    private final Map<String, Integer> textures = new HashMap<>();

    /**
     * The whole path string is looked up on the class path. Prefixes such as %clamp% and %blur%
     * get no special handling here, unlike the game's TextureManager, which strips them and sets
     * clamping or blurring.
     */
    public int method_1100(String path) {
        Integer id = textures.get(path);
        if (id == null) {
            id = upload(read(path));
            textures.put(path, id);
        }
        return id;
    }

    private static BufferedImage read(String path) {
        try (InputStream input = class_76.class.getResourceAsStream(path)) {
            if (input != null) {
                return ImageIO.read(input);
            }
        } catch (IOException exception) {
            System.err.println("Could not read " + path + ": " + exception.getMessage());
        }
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                blank.setRGB(x, y, 0xFFFFFFFF);
            }
        }
        return blank;
    }

    private static int upload(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        pixels.flip();
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return id;
    }
}
