// Stand-in for FML's ConfigTracker: keeps the configs mods register, loads those of one type from
// a config folder as night-config TOML files (created with defaults and comments if missing,
// corrected and saved if wrong), binds their specs, posts ModConfigEvent.Loading on the mod's bus,
// and watches each file so an edit on disk is read again and ModConfigEvent.Reloading is posted.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final List<ModConfig> configs = new ArrayList<>();
    // One watcher, running while any config is loaded. Watches are never removed one by one
    // (night-config 3.8.1 does not watch a folder again once its last watch was removed); a
    // change to a file no config is loaded from is ignored, and when the last config is unloaded
    // the watcher is stopped, which also ends its threads (its debounce thread is not a daemon).
    private FileWatcher watcher;
    private final Set<Path> watchedFiles = new HashSet<>();
    private int loadedCount;

    /** Registers a config file of a mod; it is read when loadConfigs is called for its type. */
    public synchronized ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        for (ModConfig other : configs) {
            if (other.getFileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " is already registered by " + other.getModId());
            }
            if (other.getSpec() == spec) {
                throw new IllegalStateException("This config spec is already registered as " + other.getFileName());
            }
        }
        // Unlike NeoForge, which opens a STARTUP config as soon as it is registered, this stub
        // loads every type only in loadConfigs.
        ModConfig modConfig = new ModConfig(type, spec, container, fileName);
        configs.add(modConfig);
        return modConfig;
    }

    /** The configs registered for one type, in registration order. */
    private synchronized List<ModConfig> getConfigs(ModConfig.Type type) {
        List<ModConfig> result = new ArrayList<>();
        for (ModConfig modConfig : configs) {
            if (modConfig.getType() == type) {
                result.add(modConfig);
            }
        }
        return result;
    }

    /**
     * Loads every registered config of this type from configDir/fileName, then posts Loading on
     * its mod's bus and starts watching the file. A config already loaded is unloaded first.
     * While any config is loaded, the watcher's threads keep the JVM alive: unload them all (or
     * call unloadAll) when done.
     */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        Path dir = configDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create config folder " + dir, e);
        }
        for (ModConfig modConfig : getConfigs(type)) {
            unload(modConfig);
            load(modConfig, dir.resolve(modConfig.getFileName()));
            modConfig.getContainer().getEventBus().post(new ModConfigEvent.Loading(modConfig));
        }
    }

    /** Stops watching the loaded configs of this type and unbinds their specs; they stay registered. */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig modConfig : getConfigs(type)) {
            unload(modConfig);
        }
    }

    /** Unloads every config and forgets all registrations, for tests that reuse one JVM. */
    public void unloadAll() {
        List<ModConfig> all;
        synchronized (this) {
            all = new ArrayList<>(configs);
            configs.clear();
        }
        for (ModConfig modConfig : all) {
            unload(modConfig);
        }
    }

    private void load(ModConfig modConfig, Path file) {
        synchronized (modConfig.lock) {
            CommentedFileConfig fileConfig = open(file);
            try {
                fileConfig.load();
            } catch (RuntimeException e) {
                fileConfig.close();
                throw new IllegalStateException("Cannot read config file " + file, e);
            }
            modConfig.fullPath = file;
            if (modConfig.getSpec().correct(fileConfig)) {
                LOGGER.info("Config file {} was missing values or had wrong ones; writing it with the corrections", file);
                fileConfig.save();
            }
            modConfig.lastWritten = readBytes(file);
            bind(modConfig, fileConfig);
            synchronized (this) {
                loadedCount++;
                if (watcher == null) {
                    watcher = new FileWatcher(e -> LOGGER.warn("Config file watcher failed", e));
                    watchedFiles.clear();
                }
                if (watchedFiles.add(file)) {
                    watcher.setWatch(file, () -> onFileChanged(file));
                }
            }
        }
    }

    private void onFileChanged(Path file) {
        ModConfig modConfig = null;
        synchronized (this) {
            for (ModConfig candidate : configs) {
                if (file.equals(candidate.fullPath)) {
                    modConfig = candidate;
                }
            }
        }
        if (modConfig == null) {
            return; // no config is loaded from this file now
        }
        try {
            synchronized (modConfig.lock) {
                if (modConfig.fileConfig == null || !file.equals(modConfig.fullPath)) {
                    return; // unloaded meanwhile
                }
                byte[] now = readBytes(file);
                if (now == null || Arrays.equals(now, modConfig.lastWritten)) {
                    return; // deleted, or the content we wrote ourselves
                }
                modConfig.lastWritten = now;
                CommentedFileConfig fresh = open(file);
                try {
                    fresh.load();
                } catch (RuntimeException e) {
                    fresh.close();
                    LOGGER.warn("Config file {} could not be read after an edit; keeping the previous values: {}", file, e.getMessage());
                    return;
                }
                if (modConfig.getSpec().correct(fresh)) {
                    LOGGER.info("Config file {} was edited with missing or wrong values; writing it with the corrections", file);
                    fresh.save();
                    modConfig.lastWritten = readBytes(file);
                }
                modConfig.fileConfig.close();
                bind(modConfig, fresh);
            }
            LOGGER.debug("Config file {} changed on disk and was reloaded", file);
            modConfig.getContainer().getEventBus().post(new ModConfigEvent.Reloading(modConfig));
        } catch (RuntimeException e) {
            LOGGER.error("Failed to reload config file {}", file, e);
        }
    }

    private void unload(ModConfig modConfig) {
        synchronized (modConfig.lock) {
            if (modConfig.fileConfig == null) {
                return;
            }
            modConfig.getSpec().acceptConfig(null);
            modConfig.fileConfig.close();
            modConfig.fileConfig = null;
            modConfig.loaded = null;
            modConfig.lastWritten = null;
            modConfig.fullPath = null;
            synchronized (this) {
                if (--loadedCount == 0 && watcher != null) {
                    watcher.stop();
                    watcher = null;
                    watchedFiles.clear();
                }
            }
        }
    }

    private static void bind(ModConfig modConfig, CommentedFileConfig fileConfig) {
        modConfig.fileConfig = fileConfig;
        LoadedConfig loaded = new LoadedConfig(modConfig, fileConfig);
        modConfig.loaded = loaded;
        modConfig.getSpec().acceptConfig(loaded);
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .writingMode(WritingMode.REPLACE)
                .build();
    }

    private static byte[] readBytes(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** The binding handed to a spec: saving goes through the config's lock and records what was written. */
    private record LoadedConfig(ModConfig modConfig, CommentedFileConfig fileConfig) implements IConfigSpec.ILoadedConfig {
        @Override
        public CommentedConfig config() {
            return fileConfig;
        }

        @Override
        public void save() {
            synchronized (modConfig.lock) {
                IConfigSpec.ILoadedConfig current = modConfig.loaded;
                if (current != this) {
                    // Reloaded or unloaded since the caller got this binding: save the current one.
                    if (current == null) {
                        throw new IllegalStateException("Cannot save config " + modConfig.getFileName() + ": it is not loaded.");
                    }
                    current.save();
                    return;
                }
                fileConfig.save();
                modConfig.lastWritten = readBytes(Objects.requireNonNull(modConfig.fullPath));
            }
        }
    }
}
