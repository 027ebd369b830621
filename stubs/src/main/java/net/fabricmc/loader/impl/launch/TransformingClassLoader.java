// Stand-in for Fabric Loader's game class loader: child-first over the class path, every class's
// bytes passed through the real Mixin transformer before it is defined.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.lwjgl.", "net.fabricmc.loader."
    };

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    public TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    byte[] readClassBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream input = url.openStream()) {
            return input.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try {
                    bytes = readClassBytes(name);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                if (transformer != null) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }
}
