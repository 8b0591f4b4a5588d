// Stand-in for the host loader's Mixin launch: a java agent that reads the mods' neoforge.mods.toml,
// adds their mixin configs and applies the mixins as classes load.
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static boolean client;

    private MixinAgent() {}

    public static boolean isClient() {
        return client;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        client = "CLIENT".equalsIgnoreCase(args);
        MixinBootstrap.init();

        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Config toml;
            try (Reader reader = new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            List<Config> mods = toml.get("mods");
            List<Config> mixins = toml.get("mixins");
            if (mods == null || mods.isEmpty() || mixins == null) {
                continue;
            }
            String modId = mods.get(0).get("modId");
            for (Config mixin : mixins) {
                String name = mixin.get("config");
                Mixins.addConfiguration(name);
                for (org.spongepowered.asm.mixin.transformer.Config config : Mixins.getConfigs()) {
                    if (config.getName().equals(name)) {
                        config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                    }
                }
            }
        }

        StandInMixinService service = (StandInMixinService) MixinService.getService();
        IMixinTransformer transformer = service.getTransformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || className.startsWith("java/")
                        || className.startsWith("jdk/") || className.startsWith("sun/")
                        || className.startsWith("org/spongepowered/") || className.startsWith("com/llamalad7/")) {
                    return null;
                }
                try {
                    String name = className.replace('/', '.');
                    byte[] result = transformer.transformClassBytes(name, name, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
