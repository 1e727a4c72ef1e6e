// Stand-in for Minecraft's client: its level, player, options and particle engine; each tick runs queued work, then particles, then ClientTickEvent.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public AbstractClientPlayer player;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ResourceManager resourceManager;

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ResourceManager getResourceManager() { return resourceManager; }
    public void setResourceManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    /** Queues work for the client thread; it runs at the start of the next client tick. */
    public synchronized void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = nextTask()) != null) task.run();
    }

    private synchronized Runnable nextTask() { return tasks.poll(); }

    public void tick() {
        runAllTasks();
        if (level != null) particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
