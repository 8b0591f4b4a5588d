/*
 * Runs /entityperf and its /ep alias through the server's command dispatcher from two consoles,
 * one at permission level 4 and one at level 0. Each test checks result codes, chat text, config
 * files or world state, and a result of 0 comes back for refused or malformed input. The tests
 * share one host and the static config, so profile, whitelist and rule changes made in one test
 * stay visible to the next.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the /entityperf and /ep commands as the host's dispatcher runs them. */
class CommandsTest {
    /**
     * Level 4 may run every admin subcommand, while level 0 may only use status.
     */
    private static final TestHost.Console admin = new TestHost.Console(4);
    private static final TestHost.Console player = new TestHost.Console(0);

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    @Test
    void statusTopAndReloadReport() {
        assertEquals(1, admin.run("entityperf"));
        assertTrue(admin.all().contains("Canlı Durum Raporu"), admin.all());
        // Input with a leading slash is accepted as well.
        assertEquals(1, admin.run("/entityperf status"));
        assertTrue(admin.all().contains("Aktif Profil: "), admin.all());
        // Spawns one zombie at 3, 3 so that top has an entity to report, in chunk 0, 0.
        TestHost.level().addFreshEntity(zombieAt(3, -60, 3));
        assertEquals(1, admin.run("ep top"));
        assertTrue(admin.all().contains("minecraft:zombie -> ") && admin.all().contains("Chunk [0, 0]"), admin.all());
        assertEquals(1, admin.run("ep reload"));
        assertTrue(admin.all().contains("yeniden yüklendi"));
    }

    @Test
    void profileIsAppliedAndWritten() throws Exception {
        assertEquals(1, admin.run("entityperf profile aggressive"));
        assertTrue(admin.all().contains("AGGRESSIVE"));
        String file = Files.readString(TestHost.gameDir.resolve("config/entityperf-server.toml"));
        // Applying a named profile writes both the profile name and its values, such as the range
        // of 20, to the server TOML.
        assertTrue(file.contains("activeProfile = \"AGGRESSIVE\"") && file.contains("monsterActivationRange = 20"), file);

        // CUSTOM keeps values set by hand, so applying it leaves 77 in place.
        ServerPerfConfig.MONSTER_ACTIVATION_RANGE.set(77);
        ServerPerfConfig.applyProfile(OptimizationProfile.CUSTOM);
        assertEquals(77, ServerPerfConfig.MONSTER_ACTIVATION_RANGE.get());
        assertEquals(OptimizationProfile.CUSTOM, ServerPerfConfig.ACTIVE_PROFILE.get());
    }

    @Test
    void whitelistAddListRemove() {
        // A bare id gets the minecraft namespace, which makes the later add of minecraft:pig a
        // duplicate.
        admin.run("entityperf whitelist add pig");
        assertTrue(admin.all().contains("eklendi: pig") && EntityRuleEngine.isWhitelistedId("minecraft:pig"));
        admin.run("entityperf whitelist add minecraft:pig");
        assertTrue(admin.all().contains("zaten muafiyet listesinde"));
        admin.run("entityperf whitelist list");
        assertTrue(admin.all().contains("minecraft:pig"));
        admin.run("entityperf whitelist remove minecraft:pig");
        assertTrue(admin.all().contains("çıkarıldı") && !EntityRuleEngine.isWhitelistedId("minecraft:pig"));
        admin.run("entityperf whitelist remove minecraft:pig");
        assertTrue(admin.all().contains("bulunamadı"));
    }

    @Test
    void ruleSetListRemove() {
        // The rule format is id=maxTickInterval|activationRange. An id given with no value is
        // refused with result 0 and a format error.
        assertEquals(1, admin.run("entityperf rule set minecraft:sheep=6|16"));
        assertEquals(6, EntityRuleEngine.getCustomRule("minecraft:sheep").maxTickInterval());
        assertEquals(0, admin.run("entityperf rule set sheep"));
        assertTrue(admin.all().contains("Geçersiz format"));
        admin.run("entityperf rule list");
        assertTrue(admin.all().contains("minecraft:sheep=6|16"));
        // Remove also accepts a bare id; a second remove finds nothing and returns 0.
        assertEquals(1, admin.run("entityperf rule remove sheep"));
        assertEquals(0, admin.run("entityperf rule remove sheep"));
    }

    @Test
    void cleanupKeepsNamedItemsAndProtectedOrPersistentMonsters() {
        var level = TestHost.level();
        ItemEntity plain = new ItemEntity(level, 1, -60, 1, new ItemStack(Items.COBBLESTONE, 3));
        ItemEntity named = new ItemEntity(level, 1, -60, 1, new ItemStack(Items.COBBLESTONE, 3));
        named.setCustomName(Component.literal("kept"));
        ExperienceOrb orb = new ExperienceOrb(level, 1, -60, 1, 5);
        Zombie wild = zombieAt(2, -60, 2);
        Zombie persistent = zombieAt(2, -60, 2);
        persistent.setPersistenceRequired();
        Zombie namedZombie = zombieAt(2, -60, 2);
        namedZombie.setCustomName(Component.literal("Bob"));
        for (Entity e : List.of(plain, named, orb, wild, persistent, namedZombie)) level.addFreshEntity(e);

        // all_drops removes the plain item and the orb but keeps the named item, and it leaves
        // monsters alone.
        admin.run("entityperf cleanup all_drops");
        assertTrue(plain.isRemoved() && orb.isRemoved() && !named.isRemoved() && !wild.isRemoved());
        // monsters removes only the plain zombie; persistence or a custom name protects the other
        // two.
        admin.run("entityperf cleanup monsters");
        assertTrue(wild.isRemoved() && !persistent.isRemoved() && !namedZombie.isRemoved());
    }

    @Test
    void aliasAndPermissionLevels() {
        // Status works at level 0. Every admin command fails to parse for that console, which
        // shows up as the dispatcher's error text with its position.
        assertEquals(1, player.run("ep status"));
        for (String admin : List.of("ep profile aggressive", "entityperf whitelist list", "entityperf rule list",
                "entityperf quarantine", "entityperf cleanup items", "entityperf reload", "entityperf chunkwaits")) {
            assertEquals(0, player.run(admin), admin);
            assertTrue(player.all().contains("at position"), player.all());
        }
        assertEquals(1, admin.run("ep quarantine list"));
    }

    @Test
    void completionAsksTheSuggestionProviders() {
        // Profile completion offers three names without custom, and a typed prefix narrows them
        // down.
        assertEquals(List.of("balanced", "aggressive", "farm_safe"), complete("entityperf profile "));
        assertEquals(List.of("aggressive"), complete("ep profile ag"));
        // Whitelist remove completes full ids from the typed prefix, including
        // minecraft:iron_golem here.
        assertTrue(complete("entityperf whitelist remove minecraft:i").contains("minecraft:iron_golem"));
        assertFalse(complete("entityperf ").isEmpty());
    }

    private static List<String> complete(String input) {
        var dispatcher = TestHost.server.getCommands().getDispatcher();
        // Parses the input with the admin console's source and returns the suggestion texts in
        // order.
        return dispatcher.getCompletionSuggestions(dispatcher.parse(input, admin.stack())).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    private static Zombie zombieAt(double x, double y, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(TestHost.level());
        zombie.moveTo(x, y, z);
        return zombie;
    }
}
