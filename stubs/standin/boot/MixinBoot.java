// Stand-in for the launcher's Mixin start: boots the real Mixin library with the mod's mixin config.
package standin.boot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinBoot {
    private static IMixinTransformer transformer;
    private static boolean booting;

    private MixinBoot() {}

    /** Weaves one class; classes loaded while Mixin itself starts pass through as they are. */
    static synchronized byte[] transform(String name, byte[] bytes) {
        if (booting) return bytes;
        if (transformer == null) {
            booting = true;
            MixinBootstrap.init();
            for (String config : mixinConfigs()) Mixins.addConfiguration(config);
            StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
            StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            transformer = (IMixinTransformer) StandInMixinService.transformerFactory.createTransformer();
            booting = false;
        }
        return transformer.transformClassBytes(name, name, bytes);
    }

    /** The mixin configs that each mod's META-INF/neoforge.mods.toml names under [[mixins]]. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            var tomls = MixinBoot.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line; (line = reader.readLine()) != null; ) {
                        line = line.trim();
                        // Scans lines instead of parsing TOML, unlike the launcher, which parses
                        // the file as TOML: a [[mixins]] table runs until the next line starting
                        // with [, and each line in it that starts with config yields the text
                        // between its first and last double quote.
                        if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                        else if (inMixins && line.startsWith("config")) {
                            configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read mods.toml", e);
        }
        return configs;
    }
}
