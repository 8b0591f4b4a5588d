// Stand-in for FML's ModConfig: one config file a mod registered, with its type, its spec and,
// once loaded by the ConfigTracker, the file it lives in.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Objects;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    // Load state, owned by the ConfigTracker and guarded by lock.
    final Object lock = new Object();
    volatile Path fullPath;
    CommentedFileConfig fileConfig;
    IConfigSpec.ILoadedConfig loaded;
    byte[] lastWritten;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = Objects.requireNonNull(type, "type");
        this.spec = Objects.requireNonNull(spec, "spec");
        this.container = Objects.requireNonNull(container, "container");
        this.fileName = Objects.requireNonNull(fileName, "fileName");
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /** The very spec object that was registered, so callers may compare it with ==. */
    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    ModContainer getContainer() {
        return container;
    }

    /** The file this config was loaded from; null until it is loaded. */
    public Path getFullPath() {
        return fullPath;
    }
}
