// Stand-in for FML and the game around the mod: loads the mod as NeoForge does, then runs one world with its server, client and screen.
package standin.host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.HuskRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Game {
    /** The soap of another mod, which the mod's washing reacts to. */
    public static final Item SOAP = BuiltInRegistries.ITEM.register(ResourceLocation.parse("supplementaries:soap"), new Item());
    private static final int FULL_BRIGHT = 0xF000F0;
    private static Game instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer();
    public final Minecraft client = Minecraft.getInstance();
    public final ClasspathResourceManager resources = new ClasspathResourceManager();
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> skinRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public MinecraftServer server;
    public ServerLevel level;
    private PlayerSkin joiningSkin;

    private Game() {}

    /** The game with the mod loaded, once per run. */
    public static synchronized Game get() {
        if (instance == null) {
            instance = new Game();
            instance.loadMod();
            instance.newWorld();
        }
        return instance;
    }

    private void loadMod() {
        client.setResourceManager(resources);
        ModLoadingContext.get().setActiveContainer(container);
        List<Class<?>> classes = modClasses();
        try {
            for (Class<?> modClass : classes) {
                // FML can also pass a ModContainer or Dist to a mod constructor. This stub calls
                // only a public constructor taking just the IEventBus, and any other shape ends in
                // the IllegalStateException below.
                if (modClass.isAnnotationPresent(Mod.class)) modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }
        for (Class<?> subscriber : classes) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation != null && Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            }
        }
        // Only these five events are posted, once each and in this order, where FML and NeoForge
        // post many more during loading. No registry other than particle types gets a
        // RegisterEvent.
        modBus.post(new RegisterEvent(Registries.PARTICLE_TYPE, BuiltInRegistries.PARTICLE_TYPE));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterParticleProvidersEvent(client.particleEngine));
        reloadListeners.addAll(modBus.post(new RegisterClientReloadListenersEvent()).getListeners());
        reloadResources();
    }

    /** Classes of the mod jar (the folder holding its mods.toml) that carry @Mod or @EventBusSubscriber. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Game.class.getClassLoader();
        try {
            Path root = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> candidate = Class.forName(name, false, loader);
                    if (candidate.isAnnotationPresent(Mod.class) || candidate.isAnnotationPresent(EventBusSubscriber.class)) classes.add(candidate);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /** A client resource reload: fresh entity renderers get their layers, then every reload listener runs. */
    public void reloadResources() {
        reloadResources(resources);
    }

    /** The same with other resource packs selected. */
    public void reloadResources(ResourceManager packs) {
        // Only the two player models, the zombie and the husk get renderers, so AddLayers sees
        // just these four.
        skinRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(false));
        skinRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(true));
        renderers.put(EntityType.ZOMBIE, new ZombieRenderer());
        renderers.put(EntityType.HUSK, new HuskRenderer());
        modBus.post(new EntityRenderersEvent.AddLayers(renderers, skinRenderers));
        // Listeners run one after another on the calling thread with only the resource manager.
        // The game's reload instead gives them a preparation barrier, profilers and executors for
        // background work.
        for (PreparableReloadListener listener : reloadListeners) listener.reload(packs);
    }

    /** Closes the world (everyone logs out) and starts a new one: plains, grass at Y 64, noon, no rain. */
    public void newWorld() {
        if (server != null) {
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logout(player);
        }
        Level.Data world = new Level.Data(biome("plains", 0.8f));
        server = new MinecraftServer(world);
        level = server.overworld();
        // Each entity added to the server level gets its client copy at once through this hook,
        // not later through network packets as in the game.
        level.onAdded = this::addClientCopy;
        client.level = new ClientLevel(world);
        client.player = null;
        client.particleEngine.clear();
        Frame.clear();
        ground(Blocks.GRASS_BLOCK);
    }

    public static Holder<Biome> biome(String path, float temperature) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path)), new Biome(temperature));
    }

    /** Lays the block at Y 64 from -16 to 16 on X and Z; standing on it is Y 65. */
    public void ground(Block block) {
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) level.setBlock(new BlockPos(x, 64, z), block.defaultBlockState());
        }
    }

    /** A downloaded skin in the skin cache: a 64x64 PNG whose face is the given colour. */
    public static File skinFile(String name, int faceRgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 8; y < 16; y++) {
            for (int x = 8; x < 16; x++) image.setRGB(x, y, 0xFF000000 | faceRgb);
        }
        File file = FMLPaths.GAMEDIR.get().resolve("skins").resolve(name + ".png").toFile();
        try {
            Files.createDirectories(file.toPath().getParent());
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** A player logs in at (0.5, 65, 0.5); the first one is the player at this client's screen. */
    public ServerPlayer join(String name, PlayerSkin.Model model, File skinPng, boolean op) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("skins/" + name.toLowerCase());
        if (skinPng != null) {
            try {
                new HttpTexture(skinPng, skinPng.toURI().toString(), texture, true, null).load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        joiningSkin = new PlayerSkin(texture, model);
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), name);
        player.setPermissionLevel(op ? 2 : 0);
        player.setPos(0.5, 65.0, 0.5);
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        level.removeEntity(player);
        client.level.removeEntity(client.level.getEntity(player.getId()));
        if (client.player != null && client.player.getId() == player.getId()) client.player = null;
    }

    public void respawn(ServerPlayer player, boolean endConquered) {
        // The same player object is healed and kept. The game's respawn replaces the ServerPlayer
        // with a new one and copies data across, so nothing else about the player is reset here.
        player.setHealth(player.getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, endConquered));
    }

    /** Right click with the item in the main hand. */
    public PlayerInteractEvent.RightClickItem useItem(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
    }

    /** Create's washing fan blows over the entity. */
    public void fan(Entity entity) {
        // This is one splashing pass on this entity alone. In Create, a fan applies it to the
        // entities in its air current for as long as it runs.
        AllFanProcessingTypes.SPLASHING.affectEntity(entity, entity.level());
    }

    /** Server tick, then the client's copies catch up, then the client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            for (Entity entity : level.getEntities()) {
                Entity copy = client.level.getEntity(entity.getId());
                if (copy != null) copyState(entity, copy);
            }
            client.tick();
        }
    }

    /** Moves the player by (dx, dz) each tick, ticking the game. */
    public void walk(ServerPlayer player, double dx, double dz, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.move(dx, 0.0, dz);
            tick(1);
        }
    }

    private void addClientCopy(Entity entity) {
        Entity copy;
        if (entity instanceof ServerPlayer player) {
            AbstractClientPlayer clientPlayer = new AbstractClientPlayer(client.level, player.getUUID(), player.getName().getString(), joiningSkin);
            if (client.player == null) client.player = clientPlayer;
            copy = clientPlayer;
        } else {
            copy = entity.getType().create(client.level);
            copy.setUUID(entity.getUUID());
        }
        copy.setId(entity.getId());
        copyState(entity, copy);
        client.level.addEntity(copy);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(copy, client.level, false));
    }

    /**
     * Only the fields copied below reach the client copy. Anything else set on the server entity,
     * such as sprinting or status effects, stays on the server side.
     */
    private static void copyState(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.tickCount = from.tickCount;
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        if (from instanceof LivingEntity source && to instanceof LivingEntity target) {
            target.setMaxHealth(source.getMaxHealth());
            target.setHealth(source.getHealth());
            target.yBodyRot = source.yBodyRot;
            target.yBodyRotO = source.yBodyRotO;
            for (EquipmentSlot slot : EquipmentSlot.values()) target.setItemSlot(slot, source.getItemBySlot(slot));
        }
        if (from instanceof Player source && to instanceof Player target) {
            target.setSpectator(source.isSpectator());
            target.getAbilities().flying = source.getAbilities().flying;
        }
    }

    @SuppressWarnings("unchecked")
    private EntityRenderer<Entity> rendererFor(Entity entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<Entity>) (EntityRenderer<?>) skinRenderers.get(player.getSkin().model());
        return (EntityRenderer<Entity>) renderers.get(entity.getType());
    }

    /** Draws every entity of the client level into a fresh frame record. */
    public List<Frame.Draw> renderFrame() {
        Frame.clear();
        PoseStack poseStack = new PoseStack();
        Frame.Buffers buffers = new Frame.Buffers();
        // Every entity with a renderer is drawn, the local player included, at full light and
        // partial tick 1.0. The game's level renderer would also apply a camera transform and
        // culling, which this loop does not.
        for (Entity entity : client.level.getEntities()) {
            EntityRenderer<Entity> renderer = rendererFor(entity);
            if (renderer != null) renderer.render(entity, entity.getYRot(), 1.0f, poseStack, buffers, FULL_BRIGHT);
        }
        return List.copyOf(Frame.DRAWS);
    }

    /** Draws the local player's first-person arm into a fresh frame record. */
    public List<Frame.Draw> renderHand(boolean right) {
        Frame.clear();
        PlayerRenderer renderer = (PlayerRenderer) skinRenderers.get(client.player.getSkin().model());
        if (right) renderer.renderRightHand(new PoseStack(), new Frame.Buffers(), FULL_BRIGHT, client.player);
        else renderer.renderLeftHand(new PoseStack(), new Frame.Buffers(), FULL_BRIGHT, client.player);
        return List.copyOf(Frame.DRAWS);
    }

    /** The mods list's config button: the mod's screen, or the parent if it gives none. */
    public Screen openConfigScreen(Screen parent) {
        return container.getCustomExtension(IConfigScreenFactory.class)
                .map(factory -> factory.createScreen(container, parent))
                .orElse(parent);
    }
}
