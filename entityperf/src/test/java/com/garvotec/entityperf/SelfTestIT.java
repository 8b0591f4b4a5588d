/*
 * Runs the mod's self-test end to end in a separate JVM. It starts the server main class with the
 * self-test property set, and puts the jar named by stubs.jar on the class path ahead of the mod
 * jar and also loads it as a Java agent. It then waits for the process to exit. Last, it checks
 * the exit code, the report's merge totals, seven per-mixin counters and the log's pass line.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 20: the server started with -Dentityperf.selftest=true runs the self-test to its report. */
class SelfTestIT {

    @Test
    void selfTestWritesItsReportAndExitsZero() throws Exception {
        Path gameDir = Files.createTempDirectory("entityperf-selftest");
        // Both stubs.jar and mod.jar must be set as system properties by the build running this
        // test.
        String stubs = System.getProperty("stubs.jar");
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dentityperf.selftest=true", "-javaagent:" + stubs,
                "-cp", stubs + java.io.File.pathSeparator + System.getProperty("mod.jar"), "net.minecraft.server.Main")
                .directory(gameDir.toFile()).redirectErrorStream(true)
                .redirectOutput(gameDir.resolve("server.log").toFile()).start();
        // The process gets up to five minutes. The log is read before the exit code is checked so
        // that a failure can show it.
        assertTrue(server.waitFor(5, TimeUnit.MINUTES), "the self-test did not end");
        String log = Files.readString(gameDir.resolve("server.log"));
        assertEquals(0, server.exitValue(), log);

        String report = Files.readString(gameDir.resolve("entityperf-spark-observable-report.md"));
        assertTrue(report.contains("(Toplam 50 adet, 0 kayıp)") && report.contains("(Toplam 500 XP, 0 kayıp)"), report);
        for (String counter : new String[] {"MobAiTickMixin", "LivingEntityTravelMixin", "VillagerBrainMixin",
                "ZombieHeavyGoalMixin", "LivingEntityCollisionMixin", "PathNavigationMixin", "InactiveMobTickMixin"}) {
            // The pattern matches the counter name, then anything up to the next asterisk, then
            // **: and a backticked number. That number must be above 10.
            Matcher m = Pattern.compile(counter + "`[^*]*\\*\\*: `(\\d+)`").matcher(report);
            assertTrue(m.find() && Long.parseLong(m.group(1)) > 10, counter + " in\n" + report);
        }
        assertTrue(log.contains("TUM TESTLER GECTI"), log);
    }
}
