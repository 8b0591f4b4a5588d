// Stand-in for FML's IConfigSpec: what a config spec offers the config tracker. The tracker opens
// the file, lets the spec fill in and correct it, then binds the spec to it; the spec reads and
// writes its values through that binding and saves through it.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /**
     * Adds every missing section and value (with its default) and the comments, and corrects
     * wrong values in place. Returns true if any value was added, replaced or changed, so the
     * file needs saving.
     */
    boolean correct(CommentedConfig config);

    /** Binds the spec to a loaded config; null unbinds it, after which reads throw again. */
    void acceptConfig(ILoadedConfig config);

    /** True while the spec is bound to a loaded config. */
    boolean isLoaded();

    /** A config file loaded by the tracker: its values in memory, and a way to write them back. */
    interface ILoadedConfig {
        CommentedConfig config();

        /** Writes the values in memory to the file. */
        void save();
    }
}
