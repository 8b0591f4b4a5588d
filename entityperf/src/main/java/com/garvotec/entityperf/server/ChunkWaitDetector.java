package com.garvotec.entityperf.server;

import com.garvotec.entityperf.EntityPerfMod;
import com.garvotec.entityperf.config.ServerPerfConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records slow main-thread waits for chunk data and attributes each wait to
 * the most plausible source by walking the stack: the first mixin handler of
 * a non-wrapper mod, or the first frame outside known infrastructure.
 */
public final class ChunkWaitDetector {

    // Class-name prefixes that are skipped when looking for a plain (non-mixin) source frame.
    private static final List<String> INFRA_PREFIXES = List.of(
        "net.minecraft.",
        "com.mojang.",
        "java.",
        "jdk.",
        "sun.",
        "net.neoforged.",
        "org.spongepowered.",
        "com.llamalad7.",
        "com.garvotec.entityperf.",
        "it.unimi.",
        "com.google.",
        "com.bawnorton.neruina.",
        "me.lucko.spark.",
        "org.embeddedt.modernfix.");

    // Mixin handler names of the form "prefix$hash$modid$..."; group 1 is the mod id.
    private static final Pattern MIXIN_HANDLER = Pattern.compile("^[a-zA-Z]+\\$[a-z0-9]{6}\\$([a-z0-9_]+)\\$");

    // MixinExtras' own generated handlers carry no mod id.
    private static final String MIXINEXTRAS_HANDLER_PREFIX = "mixinextras$";

    /**
     * Bounds STATS so a stream of distinct sources cannot grow the map without limit.
     */
    private static final int MAX_TRACKED_SOURCES = 256;

    public record WaitSource(String source, long count, double totalMs, double maxMs) {}

    // [count, totalNanos, maxNanos]
    private static final Map<String, long[]> STATS = new ConcurrentHashMap<>();

    // Mods whose mixin handlers only wrap or observe the call and are not blamed for a wait.
    private static final Set<String> WRAPPER_MOD_IDS = Set.of(
        "entityperf",
        "observable",
        "laglens",
        "neruina",
        "spark",
        "modernfix");

    private ChunkWaitDetector() {}

    public static boolean isEnabled() {
        return ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_CHUNK_WAIT_DETECTOR);
    }

    /**
     * Configured wait threshold, converted from milliseconds to nanoseconds.
     */
    public static long thresholdNanos() {
        return ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_WAIT_THRESHOLD_MS) * 1_000_000L;
    }

    /**
     * Records one slow wait against its attributed source. Once
     * {@link #MAX_TRACKED_SOURCES} distinct sources are tracked, waits from
     * further new sources are counted under a shared "(diger)" entry.
     */
    public static void recordSlowWait(long nanos, int chunkX, int chunkZ) {
        String source = findResponsibleSource();
        // The size check and the compute are separate steps, so concurrent callers may push the
        // map slightly past the limit.
        if (!STATS.containsKey(source) && STATS.size() >= MAX_TRACKED_SOURCES) {
            source = "(diger)";
        }
        // compute updates the array atomically per key in ConcurrentHashMap; the same array is
        // mutated in place.
        STATS.compute(source, (k, v) -> {
            long[] stats = v == null ? new long[3] : v;
            stats[0]++;
            stats[1] += nanos;
            stats[2] = Math.max(stats[2], nanos);
            return stats;
        });
        maybeLog(source, nanos, chunkX, chunkZ);
    }

    private static final long LOG_COOLDOWN_NANOS = 30_000_000_000L;
    private static final Set<String> RECENTLY_LOGGED = ConcurrentHashMap.newKeySet();
    private static volatile long lastLogResetNanos = System.nanoTime();

    // Logs each source at most once per cooldown window.
    private static void maybeLog(String source, long nanos, int chunkX, int chunkZ) {
        long now = System.nanoTime();
        // The whole set is cleared when the window passes, so every source may log again after 30
        // seconds.
        if (now - lastLogResetNanos > LOG_COOLDOWN_NANOS) {
            RECENTLY_LOGGED.clear();
            lastLogResetNanos = now;
        }
        if (RECENTLY_LOGGED.add(source)) {
            EntityPerfMod.LOGGER.warn(
                "[EntityPerf ChunkWait] Ana thread {} ms boyunca chunk [{}, {}] icin bekledi. Muhtemel kaynak: {} (detay: /entityperf chunkwaits)",
                String.format(Locale.ROOT, "%.1f", nanos / 1_000_000.0), chunkX, chunkZ, source);
        }
    }

    /**
     * Walks the current stack and returns the description of the first frame
     * that {@link #describeFrame} accepts.
     */
    static String findResponsibleSource() {
        // Walks from the innermost frame outward, so the nearest matching frame wins.
        Optional<String> found = StackWalker.getInstance().walk(frames ->
            frames.map(ChunkWaitDetector::describeFrame)
                  .filter(Optional::isPresent)
                  .map(Optional::get)
                  .findFirst());
        return found.orElse("vanilla (mod kaynagi bulunamadi)"); // only if the whole stack is infrastructure
    }

    /**
     * Extracts the mod id from a mixin handler method name, or returns empty
     * if the name does not follow the handler pattern or belongs to MixinExtras.
     */
    public static Optional<String> extractMixinModId(String methodName) {
        // MixinExtras handler names could otherwise match the pattern and be read as a mod id.
        if (methodName.startsWith(MIXINEXTRAS_HANDLER_PREFIX)) {
            return Optional.empty();
        }
        Matcher m = MIXIN_HANDLER.matcher(methodName);
        // find() with the ^ anchor only matches at the start of the method name.
        return m.find() ? Optional.of(m.group(1)) : Optional.empty();
    }

    private static Optional<String> describeFrame(StackWalker.StackFrame frame) {
        Optional<String> mixinMod = extractMixinModId(frame.getMethodName());
        if (mixinMod.isPresent()) {
            if (WRAPPER_MOD_IDS.contains(mixinMod.get())) {
                // Wrapper mod handler: keep walking toward the real caller.
                return Optional.empty();
            }
            // Example: a handler in a class pkg.FooMixin with id "abc" yields "mixin:abc
            // (FooMixin.<method>)".
            return Optional.of("mixin:" + mixinMod.get() + " (" + simpleName(frame.getClassName()) + "." + frame.getMethodName() + ")");
        }
        String cls = frame.getClassName();
        for (String p : INFRA_PREFIXES) {
            if (cls.startsWith(p)) {
                return Optional.empty();
            }
        }
        // Plain frame: strip lambda class suffixes and lambda method mangling.
        String method = frame.getMethodName();
        // Example: class Foo$$Lambda/0x12 and method lambda$run$3 become "Foo.run".
        return Optional.of(cls.replaceAll("\\$\\$Lambda.*$", "") + "."
                + method.replaceAll("^lambda\\$(.+)\\$\\d+$", "$1"));
    }

    private static String simpleName(String cls) {
        int i = cls.lastIndexOf('.');
        return i >= 0 ? cls.substring(i + 1) : cls;
    }

    public static List<WaitSource> topSources(int limit) {
        List<WaitSource> all = new ArrayList<>();
        STATS.forEach((k, v) -> all.add(new WaitSource(k, v[0], v[1] / 1_000_000.0, v[2] / 1_000_000.0)));
        // Sorted by total wait time, largest first.
        all.sort(Comparator.comparingDouble(WaitSource::totalMs).reversed());
        // subList is a view of the local list; a negative limit would throw.
        return all.subList(0, Math.min(limit, all.size()));
    }

    public static void reset() {
        STATS.clear();
        RECENTLY_LOGGED.clear();
    }
}
