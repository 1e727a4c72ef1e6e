// Stand-in for Minecraft's PreparableReloadListener: told when the resources are (re)loaded.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
