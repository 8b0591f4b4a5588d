// Stand-in for NeoForge's ModConfigSpec: a config layout built with ModConfigSpec.Builder
// (sections, typed values with defaults, ranges, comments). Once the ConfigTracker has loaded the
// spec's TOML file and bound it, each value reads and writes that file's contents in memory;
// save() writes them back to disk. Before that, get() and set() throw IllegalStateException.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    // Every pushed section path, parents first, with its comment (null if none).
    private final Map<List<String>, String> sections = new LinkedHashMap<>();
    private volatile ILoadedConfig loaded;

    private ModConfigSpec() {
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    /** Writes the current values to the spec's file. */
    public void save() {
        requireLoaded("Cannot save config before config is loaded.").save();
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        this.loaded = config;
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = removeUnknown(config, config, List.of());
        for (Map.Entry<List<String>, String> section : sections.entrySet()) {
            if (!(config.get(section.getKey()) instanceof Config)) {
                config.set(section.getKey(), config.createSubConfig());
                changed = true;
            }
            if (section.getValue() != null) {
                config.setComment(section.getKey(), section.getValue());
            }
        }
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.correct(raw);
            if (fixed != raw) {
                config.set(value.path, fixed);
                changed = true;
            }
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        return changed;
    }

    // Removes entries the spec does not know (and known sections that are not tables).
    private boolean removeUnknown(CommentedConfig root, Config table, List<String> prefix) {
        boolean changed = false;
        Map<String, Object> entries = new LinkedHashMap<>();
        for (Config.Entry entry : table.entrySet()) {
            entries.put(entry.getKey(), entry.getRawValue());
        }
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            List<String> path = append(prefix, entry.getKey());
            Object value = entry.getValue();
            if (sections.containsKey(path)) {
                if (value instanceof Config sub) {
                    changed |= removeUnknown(root, sub, path);
                    continue;
                }
            } else if (isValuePath(path)) {
                continue;
            }
            root.remove(path);
            changed = true;
        }
        return changed;
    }

    private boolean isValuePath(List<String> path) {
        for (ConfigValue<?> value : values) {
            if (value.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private ILoadedConfig requireLoaded(String message) {
        ILoadedConfig current = loaded;
        if (current == null) {
            throw new IllegalStateException(message);
        }
        return current;
    }

    private static List<String> append(List<String> prefix, String key) {
        List<String> path = new ArrayList<>(prefix);
        path.add(key);
        return List.copyOf(path);
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> currentPath = new ArrayList<>();
        private final Set<List<String>> usedPaths = new HashSet<>();
        private String pendingComment;
        private boolean built;

        /** The comment of the next push or define; several lines become several comment lines. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /** Opens a section (a TOML table) inside the current one. */
        public Builder push(String name) {
            checkNotBuilt();
            List<String> path = append(currentPath, name);
            if (spec.sections.containsKey(path)) {
                // Pushing a section again adds to it; a new comment replaces the old one.
                if (pendingComment != null) {
                    spec.sections.put(path, pendingComment);
                }
            } else {
                claim(path);
                spec.sections.put(path, pendingComment);
            }
            pendingComment = null;
            currentPath.add(name);
            return this;
        }

        /** Closes the section opened by the last push. */
        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(spec, path(name), takeComment(null), defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(spec, path(name), takeComment("Allowed Values: " + allowed), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(min <= defaultValue && defaultValue <= max, name);
            return add(new IntValue(spec, path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(min <= defaultValue && defaultValue <= max, name);
            return add(new DoubleValue(spec, path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                        Predicate<Object> elementValidator) {
            Objects.requireNonNull(elementValidator, "elementValidator");
            return add(new ListValue<T>(spec, path(name), takeComment(null), List.copyOf(defaultValue), elementValidator));
        }

        public ModConfigSpec build() {
            checkNotBuilt();
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Section " + String.join(".", currentPath) + " was pushed but never popped");
            }
            built = true;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            return value;
        }

        private List<String> path(String name) {
            checkNotBuilt();
            List<String> path = append(currentPath, name);
            claim(path);
            return path;
        }

        private void claim(List<String> path) {
            if (!usedPaths.add(path)) {
                throw new IllegalStateException("Config path " + String.join(".", path) + " is defined twice");
            }
        }

        private String takeComment(String extraLine) {
            String comment = pendingComment;
            pendingComment = null;
            if (extraLine == null) {
                return comment;
            }
            return comment == null ? extraLine : comment + "\n" + extraLine;
        }

        private static void checkRange(boolean ok, String name) {
            if (!ok) {
                throw new IllegalArgumentException("Default of " + name + " lies outside its range");
            }
        }

        private void checkNotBuilt() {
            if (built) {
                throw new IllegalStateException("The spec has already been built");
            }
        }
    }

    /** One value of the spec, at a path of section names and its own key. */
    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final String comment;
        private final T defaultValue;

        ConfigValue(ModConfigSpec spec, List<String> path, String comment, T defaultValue) {
            this.spec = spec;
            this.path = path;
            this.comment = comment;
            this.defaultValue = Objects.requireNonNull(defaultValue, "defaultValue");
        }

        /** The value in the loaded file (as corrected on load); throws before the spec is loaded. */
        public T get() {
            // Reads the loaded config on every call, whereas NeoForge caches the value until the
            // config is reloaded.
            Object raw = spec.requireLoaded("Cannot get config value before config is loaded.").config().get(path);
            return raw == null ? null : fromStored(raw);
        }

        /** Changes the value in memory (not validated); save() writes it to the file. */
        public void set(T value) {
            Objects.requireNonNull(value, "value");
            spec.requireLoaded("Cannot set config value before config is loaded.").config().set(path, toStored(value));
        }

        /** Saves the spec this value belongs to. */
        public void save() {
            spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The section names followed by the value's own key. */
        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        T fromStored(Object raw) {
            return (T) raw;
        }

        Object toStored(T value) {
            return value;
        }

        /** Returns raw itself if it is a valid stored value, otherwise the value to store instead. */
        Object correct(Object raw) {
            return raw != null && raw.getClass() == defaultValue.getClass() ? raw : toStored(defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path, String comment, boolean defaultValue) {
            super(spec, path, comment, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(ModConfigSpec spec, List<String> path, String comment, int defaultValue, int min, int max) {
            super(spec, path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
                long v = ((Number) raw).longValue();
                if (v >= min && v <= max) {
                    return raw instanceof Integer ? raw : Integer.valueOf((int) v);
                }
            }
            // Whole numbers outside min to max fall back to the default here, whereas NeoForge's
            // range correction clamps them to the nearer bound.
            return getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(ModConfigSpec spec, List<String> path, String comment, double defaultValue, double min, double max) {
            super(spec, path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            // Whole numbers are accepted too (2 for 2.0) and stored as doubles.
            if (raw instanceof Number n) {
                double v = n.doubleValue();
                if (v >= min && v <= max) {
                    return raw instanceof Double ? raw : Double.valueOf(v);
                }
            }
            // Numbers outside min to max fall back to the default here, whereas NeoForge's range
            // correction clamps them to the nearer bound.
            return getDefault();
        }
    }

    /** Stored in the file as the constant's name() and read back by that name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> enumClass;

        EnumValue(ModConfigSpec spec, List<String> path, String comment, E defaultValue) {
            super(spec, path, comment, defaultValue);
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        E fromStored(Object raw) {
            return Enum.valueOf(enumClass, raw.toString());
        }

        @Override
        Object toStored(E value) {
            return value.name();
        }

        @Override
        Object correct(Object raw) {
            // Only an exact, case-matching constant name counts as valid here, whereas NeoForge's
            // defineEnum matches names ignoring case by default.
            if (raw instanceof String name) {
                for (E constant : enumClass.getEnumConstants()) {
                    if (constant.name().equals(name)) {
                        return raw;
                    }
                }
            } else if (enumClass.isInstance(raw)) {
                return enumClass.cast(raw).name();
            }
            return getDefault().name();
        }
    }

    /** A list value; on load, elements the validator refuses are dropped, and a non-list becomes the default. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(ModConfigSpec spec, List<String> path, String comment, List<? extends T> defaultValue,
                  Predicate<Object> elementValidator) {
            super(spec, path, comment, defaultValue);
            this.elementValidator = elementValidator;
        }

        @Override
        Object toStored(List<? extends T> value) {
            return new ArrayList<>(value);
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof List<?> list)) {
                return toStored(getDefault());
            }
            List<Object> kept = new ArrayList<>();
            for (Object element : list) {
                if (elementValidator.test(element)) {
                    kept.add(element);
                }
            }
            return kept.size() == list.size() ? raw : kept;
        }
    }
}
