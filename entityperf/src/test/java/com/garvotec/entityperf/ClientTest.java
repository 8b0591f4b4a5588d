/*
 * Starts a full client with its own server in a temporary game directory and drives it through
 * frames, key presses, typing and clicks. Each test then checks what the frame drew, the texts it
 * showed and the config files on disk. Widgets are found by their label text, and a click lands at
 * a chosen x offset from a widget's left edge, halfway down its height. After each test every
 * entity except the server player is discarded and one frame is run, so no test's drawn-body
 * counts include another test's mobs.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.garvotec.entityperf.client.ClientEntityCuller;
import com.garvotec.entityperf.client.gui.EntityPerfConfigScreen;
import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.gui.ModListScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 21 to 24: the client start's frames, keys and clicks through the mod's screen, HUD and render mixins. */
class ClientTest {
    /**
     * Block height at which the mobs, the wall and the chest are all placed; the eye position used
     * below is Y + 1.62.
     */
    private static final int Y = -60;
    private static Path gameDir;
    private static Main client;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // The directory is created under the working directory, and the config TOML files read
        // later are found in its config folder.
        gameDir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "client");
        client = Main.start(gameDir);
        level = client.server.overworld();
    }

    @AfterEach
    void clear() {
        // Keeps the server player so the client keeps running, and the following frame lets the
        // client see the removals before the next test counts bodies.
        for (Entity e : level.getAllEntities()) if (e != client.serverPlayer) e.discard();
        client.frame();
    }

    private static AbstractWidget widget(String text) {
        // Returns the first child of the open screen whose label contains the text. It throws if
        // none matches, so a changed label fails the test at this lookup.
        return client.minecraft.screen.children().stream().filter(w -> w.getMessage().getString().contains(text)).findFirst().orElseThrow();
    }

    private static void click(AbstractWidget w, int dx) {
        // The y coordinate is the widget's vertical middle; a small dx on a slider picks a value
        // near its low end.
        client.act("click", (w.getX() + dx) + " " + (w.getY() + w.getHeight() / 2));
    }

    private static void click(String text) {
        AbstractWidget w = widget(text);
        click(w, w.getWidth() / 2);
    }

    /**
     * Sends the key and returns the next frame, so that frame's texts include whatever the key
     * made the screen or HUD show.
     */
    private static Main.Frame key(String name) {
        client.act("key", name);
        return client.frame();
    }

    @Test
    void configScreenFromF8AndTheModList() throws Exception {
        // F8 must open the mod's config screen.
        key("F8");
        assertInstanceOf(EntityPerfConfigScreen.class, client.minecraft.screen);
        // One click on the profile button moves it to AGGRESSIVE, and applying that profile sets
        // the monster activation range to 20.
        click("Profil: Dengeli");
        assertEquals(OptimizationProfile.AGGRESSIVE, ServerPerfConfig.ACTIVE_PROFILE.get());
        assertEquals(20, ServerPerfConfig.MONSTER_ACTIVATION_RANGE.get());

        // Clicking 4 pixels into the range slider sets the value to 8, and changing a single value
        // by hand switches the active profile to CUSTOM.
        click(widget("Canavar Mesafesi"), 4);
        assertEquals(8, ServerPerfConfig.MONSTER_ACTIVATION_RANGE.get());
        assertEquals(OptimizationProfile.CUSTOM, ServerPerfConfig.ACTIVE_PROFILE.get());

        // Each click on the toggle flips the boolean and writes it to the client TOML at once; the
        // second click puts it back.
        click("İstemci FPS");
        boolean lod = ClientPerfConfig.ENABLE_LOD_OPTIMIZATION.get();
        click("Uzak Detay Kısma");
        assertEquals(!lod, ClientPerfConfig.ENABLE_LOD_OPTIMIZATION.get());
        assertTrue(Files.readString(gameDir.resolve("config/entityperf-client.toml")).contains("enableLodOptimization = " + !lod));
        click("Uzak Detay Kısma");

        click("Kurallar");
        // Clicks into the first text box so that the typed id goes into it.
        EditBox box = (EditBox) client.minecraft.screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        click(box, 10);
        client.act("type", "minecraft:pig");
        click("+ Muaf Ekle");
        assertTrue(EntityRuleEngine.isWhitelistedId("minecraft:pig"));
        // Adding the same id a second time must be refused, and the next frame must show the
        // warning text.
        client.act("type", "minecraft:pig");
        click("+ Muaf Ekle");
        assertTrue(client.frame().texts().contains("⚠ Zaten listede veya geçersiz ID!"));

        // Done closes the screen, after which the server TOML holds the CUSTOM profile and the
        // added id.
        click("Done");
        assertNull(client.minecraft.screen);
        String server = Files.readString(gameDir.resolve("config/entityperf-server.toml"));
        assertTrue(server.contains("activeProfile = \"CUSTOM\"") && server.contains("\"minecraft:pig\""), server);

        // Opening the screen through the mod list and pressing Escape must return to the mod list
        // rather than close everything.
        client.act("config", "entityperf");
        assertInstanceOf(EntityPerfConfigScreen.class, client.minecraft.screen);
        key("ESCAPE");
        assertInstanceOf(ModListScreen.class, client.minecraft.screen);
        client.minecraft.setScreen(null);
    }

    @Test
    void f9TogglesTheHudDrawnAfterTheHotbarOnly() throws Exception {
        // Applies BALANCED so that the profile tag in the HUD line is known.
        ServerPerfConfig.applyProfile(OptimizationProfile.BALANCED);
        boolean shown = ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.get();
        // F9 flips the HUD setting, writes it to the client TOML and shows a message with the new
        // state.
        List<String> texts = key("F9").texts();
        assertEquals(!shown, ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.get());
        assertTrue(Files.readString(gameDir.resolve("config/entityperf-client.toml")).contains("showPerfOverlayHud = " + !shown));
        assertTrue(texts.contains("[EntityPerf] Canlı Performans HUD: " + (shown ? "KAPALI" : "AÇIK")), texts.toString());
        // If the HUD was on before, the first press turned it off, so a second press turns it back
        // on. Exactly one matching line must then appear in the frame, so the HUD is not drawn
        // twice.
        if (shown) texts = key("F9").texts();
        assertEquals(1, texts.stream().filter(t -> t.startsWith("⚡ EntityPerf [BALANCED]") && t.contains("TPS: ")).count(), texts.toString());
        texts = key("F9").texts();
        assertFalse(texts.stream().anyMatch(t -> t.startsWith("⚡ EntityPerf")), texts.toString());
    }

    @Test
    void entitiesAreCulledByDistanceAndWallsAndTheirDetailsByDistance() throws Exception {
        // The player stands at the origin, and the wall at x 6 hides the cow at x 12.5. The cow at
        // x 55.5 is past the distance limit, while the cow at x -12.5 has nothing in the way.
        wall(Blocks.STONE);
        add(EntityType.COW, 55.5, 0.5);
        add(EntityType.COW, 12.5, 0.5);
        add(EntityType.COW, -12.5, 0.5);
        Mob near = add(EntityType.ZOMBIE, 0.5, 5.5);
        Mob far = add(EntityType.ZOMBIE, 0.5, -39.5);
        for (Mob named : List.of(near, far)) {
            named.setCustomName(Component.literal("Ateşli"));
            named.setRemainingFireTicks(1000);
        }
        ServerPlayer other = new ServerPlayer(client.server, level, "Uzak", 0);
        other.moveTo(0.5, Y, 40.5);
        level.addFreshEntity(other);
        ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.set(true);

        // Of the six entities, the far cow is culled by distance and the walled cow by occlusion,
        // which leaves 4 bodies. Shadows, fire and name tags are drawn for fewer entities than
        // that.
        EntityRenderDispatcher.Drawn drawn = client.frame().drawn();
        assertEquals(4, drawn.bodies);
        assertEquals(2, drawn.shadows);
        assertEquals(1, drawn.flames);
        assertEquals(2, drawn.nameTags);
        // The HUD text is read only after a 600 ms pause, and it must then report 4 drawn, 1
        // hidden by distance and 1 hidden by the wall.
        Thread.sleep(600);
        List<String> hud = client.frame().texts();
        assertTrue(hud.contains("FPS Çizilen: 4 | Gizlenen (Mesafe: 1 | Duvar Arkası: 1)"), hud.toString());
        assertEquals(4, ClientEntityCuller.getDisplayedRendered());

        // Once the wall is gone, the next frame still draws 4 bodies and the freed cow shows up
        // only a few frames later, so a wall verdict is kept for a short while.
        wall(Blocks.AIR);
        assertEquals(4, client.frame().drawn().bodies);
        client.frame();
        client.frame();
        client.frame();
        assertEquals(5, client.frame().drawn().bodies);
    }

    @Test
    void occlusionCachedInAWorldWithLaterGameTimeIsNotReusedInTheNextWorld() {
        wall(Blocks.STONE);
        try {
            Mob behind = add(EntityType.COW, 12.5, 0.5);
            while (level.getGameTime() < 300) client.frame();
            assertTrue(ClientEntityCuller.shouldSkipEntityRender(behind, 0.5, Y + 1.62, 0.5));

            // The next world starts at game time 0 and its server hands out the same entity id.
            ServerLevel next = new MinecraftServer(true).overworld();
            // Overrides getId so the cow in the new world shares the earlier cow's id at the same
            // spot. The new world has no wall, so a skip here would mean the old verdict was
            // reused.
            Cow sameId = new Cow(EntityType.COW, next) {
                @Override
                public int getId() {
                    return behind.getId();
                }
            };
            sameId.moveTo(12.5, Y, 0.5);
            assertFalse(ClientEntityCuller.shouldSkipEntityRender(sameId, 0.5, Y + 1.62, 0.5));
        } finally {
            wall(Blocks.AIR);
        }
    }

    @Test
    void blockEntitiesPastTheirDistanceAreSkipped() {
        // Places a chest 40 blocks away. At the limit of 64 two block entities are drawn, and at
        // 16 one fewer, which is the chest.
        level.setBlockAndUpdate(new BlockPos(40, Y, 0), Blocks.CHEST.defaultBlockState());
        try {
            assertEquals(2, client.frame().drawn().blockEntities);
            ClientPerfConfig.BLOCK_ENTITY_RENDER_DISTANCE.set(16);
            assertEquals(1, client.frame().drawn().blockEntities);
        } finally {
            // Restores 64, the value the first assertion relied on, and removes the chest.
            ClientPerfConfig.BLOCK_ENTITY_RENDER_DISTANCE.set(64);
            level.setBlockAndUpdate(new BlockPos(40, Y, 0), Blocks.AIR.defaultBlockState());
        }
    }

    /** Fills x = 6, z -3..3, six blocks up from the floor: a wall between the spawn and x 12.5. */
    private static void wall(Block block) {
        for (int y = Y; y <= Y + 5; y++) {
            for (int z = -3; z <= 3; z++) level.setBlockAndUpdate(new BlockPos(6, y, z), block.defaultBlockState());
        }
    }

    private static <T extends Mob> T add(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, Y, z);
        // Without gravity each mob stays at Y, so the distances and the wall line stay as placed
        // over many frames.
        mob.setNoGravity(true);
        level.addFreshEntity(mob);
        return mob;
    }
}
