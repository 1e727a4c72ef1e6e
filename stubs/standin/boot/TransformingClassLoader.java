// Stand-in for the launcher's class loading: defines the game, the host and the mod child-first, woven by Mixin.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;

public class TransformingClassLoader extends ClassLoader {
    /** Packages defined here (and woven); everything else goes to the parent. */
    private static final String[] OWN = {
        "net.minecraft.", "com.mojang.", "net.neoforged.neoforge.", "net.neoforged.fml.", "net.neoforged.api.",
        "com.simibubi.", "me.shedaniel.", "com.example.", "standin.host."
    };
    private static final String MIXIN_PACKAGE = "com.example.weathering.mixin.";

    static {
        registerAsParallelCapable();
    }

    public TransformingClassLoader(ClassLoader parent) {
        super(parent);
    }

    private static boolean isOwn(String name) {
        for (String prefix : OWN) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith(MIXIN_PACKAGE)) throw new ClassNotFoundException("Mixin classes are not loadable: " + name);
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = MixinBoot.transform(name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Lets the JVM append agents or -cp entries at run time (required of a system class loader). */
    void appendToClassPathForInstrumentation(String path) {
        throw new UnsupportedOperationException(path);
    }
}
