// Stand-in for Minecraft's CycleButton: a button showing "caption: value" that steps to the next
// of its values on each click.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Each click only steps forward through the values, wrapping to the first after the last.
 * Minecraft's CycleButton also steps backward on a Shift-click and cycles on mouse scrolling, and
 * neither happens in this stub.
 */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    /** The tooltip for a value; null means none. */
    public interface OptionalTooltip<T> {
        Tooltip apply(T value);
    }

    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OptionalTooltip<T> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values, T initial,
                        Function<T, Component> valueStringifier, OptionalTooltip<T> tooltipSupplier,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.caption = caption;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.tooltipSupplier = tooltipSupplier;
        this.onValueChange = onValueChange;
        show(initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return CycleButton.<Boolean>builder(b -> b ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF)
                .withValues(true, false)
                .withInitialValue(initial);
    }

    public T getValue() {
        return value;
    }

    /** Shows {@code value} without calling the value change listener. */
    public void setValue(T value) {
        show(value);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (values.isEmpty()) return;
        // A value not among the values (indexOf -1) moves to the first one.
        show(values.get((values.indexOf(value) + 1) % values.size()));
        if (onValueChange != null) onValueChange.onValueChange(this, value);
    }

    private void show(T next) {
        value = next;
        setMessage(Component.empty().append(caption).append(": ").append(valueStringifier.apply(next)));
        if (tooltipSupplier != null) setTooltip(tooltipSupplier.apply(next));
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final List<T> values = new ArrayList<>();
        private T initialValue;
        private boolean hasInitialValue;
        private OptionalTooltip<T> tooltipSupplier;

        private Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values.clear();
            for (T v : values) this.values.add(v);
            return this;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initialValue = value;
            this.hasInitialValue = true;
            return this;
        }

        public Builder<T> withTooltip(OptionalTooltip<T> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component caption, OnValueChange<T> onValueChange) {
            if (!hasInitialValue && values.isEmpty()) throw new IllegalStateException("CycleButton has no values");
            T initial = hasInitialValue ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, caption, new ArrayList<>(values), initial,
                    valueStringifier, tooltipSupplier, onValueChange);
        }
    }
}
