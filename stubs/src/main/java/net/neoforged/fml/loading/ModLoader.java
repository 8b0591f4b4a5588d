// Stand-in for FML's mod loading: finds every mod through the META-INF/neoforge.mods.toml files
// on the class path, makes their containers (the ModList), constructs each mod's class annotated
// @Mod(<its id>) with its mod bus and container, then loads the configs the mods registered for
// this program's side (COMMON, and CLIENT on the client) from <game dir>/config.
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private ModLoader() {}

    public static List<ModContainer> loadMods(Dist dist, Path gameDir) throws Exception {
        FMLEnvironment.dist = dist;
        List<ModContainer> containers = new ArrayList<>();
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                Config toml = new TomlParser().parse(in);
                for (Config mod : toml.<List<Config>>get("mods")) {
                    containers.add(new ModContainer(mod.get("modId")));
                    roots.add(rootOf(url));
                }
            }
        }
        ModList.of(containers);
        for (int i = 0; i < containers.size(); i++) {
            construct(containers.get(i), roots.get(i));
        }
        // Only COMMON and, on the client, CLIENT configs are loaded here, so a STARTUP config is
        // never read by this stub; NeoForge loads STARTUP configs as soon as they are registered.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, gameDir.resolve("config"));
        if (dist == Dist.CLIENT) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, gameDir.resolve("config"));
        }
        return containers;
    }

    private static Path rootOf(URL tomlUrl) throws Exception {
        String s = tomlUrl.toString();
        if (s.startsWith("jar:")) {
            Path jar = Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI());
            FileSystem fs = FileSystems.newFileSystem(jar);
            return fs.getPath("/");
        }
        return Path.of(tomlUrl.toURI()).getParent().getParent();
    }

    private static void construct(ModContainer container, Path root) throws Exception {
        List<String> modClasses = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                        this.name = name;
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!MOD_ANNOTATION.equals(descriptor)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if ("value".equals(key) && container.getModId().equals(value)) modClasses.add(name.replace('/', '.'));
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        for (String className : modClasses) {
            // This takes the first declared constructor, private ones included, and makes it
            // accessible, whereas NeoForge requires the mod class to have exactly one public
            // constructor and fails otherwise.
            Constructor<?> ctor = Class.forName(className).getDeclaredConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            Class<?>[] types = ctor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else throw new IllegalStateException("Unsupported mod constructor argument " + types[i] + " in " + className);
            }
            ctor.setAccessible(true);
            ctor.newInstance(args);
        }
    }
}
