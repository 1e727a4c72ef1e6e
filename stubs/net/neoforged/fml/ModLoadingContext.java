// Stand-in for FML's ModLoadingContext: the mod being loaded.
package net.neoforged.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One context is shared by every thread, where FML keeps one per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() { return INSTANCE; }

    public void setActiveContainer(ModContainer container) { activeContainer = container; }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        activeContainer.registerExtensionPoint(point, extension);
    }
}
