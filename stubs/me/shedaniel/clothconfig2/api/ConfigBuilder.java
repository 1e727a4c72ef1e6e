// Stand-in for Cloth Config's ConfigBuilder: builds a screen of categories; saving feeds every entry, then runs the saving runnable.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private Screen parent;
    private Component title = Component.literal("Config");
    private Runnable savingRunnable = () -> {};

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getString(), key -> new ConfigCategory());
    }

    public ConfigEntryBuilder entryBuilder() { return entryBuilder; }

    public Screen build() {
        return new ConfigScreen(title, parent, new ArrayList<>(categories.values()), savingRunnable);
    }

    /** The built screen: its categories, and the save button. */
    public static class ConfigScreen extends Screen {
        private final Screen parent;
        private final List<ConfigCategory> categories;
        private final Runnable savingRunnable;

        ConfigScreen(Component title, Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
            super(title);
            this.parent = parent;
            this.categories = categories;
            this.savingRunnable = savingRunnable;
        }

        public Screen getParent() { return parent; }

        /**
         * Cloth Config's screen has no such lookup; it returns the first entry whose name text
         * matches, searching categories in insertion order.
         */
        public AbstractConfigListEntry<?> entry(String fieldName) {
            for (ConfigCategory category : categories) {
                for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                    if (entry.getFieldName().getString().equals(fieldName)) return entry;
                }
            }
            throw new IllegalArgumentException("No entry " + fieldName);
        }

        public void saveAll() {
            for (ConfigCategory category : categories) category.getEntries().forEach(AbstractConfigListEntry::save);
            savingRunnable.run();
        }
    }
}
