// Stand-in for Cloth Config's ConfigEntryBuilder: starts the fields the mod uses.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) { return new FieldBuilder<>(name, value); }
    public FieldBuilder<Float> startFloatField(Component name, float value) { return new FieldBuilder<>(name, value); }
    public FieldBuilder<Integer> startIntField(Component name, int value) { return new FieldBuilder<>(name, value); }
    /**
     * Any int is taken; Cloth Config's int and color builders add min, max and alpha options.
     */
    public FieldBuilder<Integer> startColorField(Component name, int value) { return new FieldBuilder<>(name, value); }
}
