// Stand-in for Cloth Config's list entry: one setting's widget, holding the value the user has entered.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(Component fieldName, T value, T defaultValue, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() { return fieldName; }
    public T getValue() { return value; }
    public T getDefaultValue() { return defaultValue; }

    /** What typing into the widget does. */
    public void setValue(T value) { this.value = value; }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
