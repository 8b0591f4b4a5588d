// Stand-in for Minecraft's client start (net.minecraft.client.main.Main). It starts the client
// with the mods (dist CLIENT, both config files), posts RegisterKeyMappingsEvent on each mod bus,
// and opens a singleplayer world: an integrated server whose player, an operator, stands at the
// overworld's spawn beside a chest. Each frame ticks the integrated server, posts
// ClientTickEvent.Post, renders the level's entities from the player's camera through the entity
// render dispatcher (shouldRender, then render) and the block entities through the block entity
// render dispatcher, posts RenderGuiLayerEvent.Post for each vanilla GUI layer in order, and
// renders the open screen. Nothing is drawn for real: after each frame the program prints the
// text that would be on screen (HUD, screen, chat) and the counts of what would be drawn.
// Standard input gives one action a line, each followed by a frame:
//   key <F1..F12|ESCAPE|BACKSPACE|ENTER>   click <x> <y>   type <text>   suggest <text>
//   config <mod id>   frames <n>   quit
// "type" goes to the open screen, or else to the chat ("/..." runs a command as the player);
// "suggest" prints after the frame's text the completions the chat lists for a command typed so
// far. The frame loop is paced as the host's, at its default limit of 120 frames a second.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.ModListScreen;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public final class Main {
    /** One frame: the text on screen, top to bottom as drawn, and what the renderers drew. */
    public record Frame(List<String> texts, EntityRenderDispatcher.Drawn drawn) {}

    private static final long FRAME_NANOS = 1_000_000_000L / 120;

    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final ServerPlayer serverPlayer;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final PoseStack poseStack = new PoseStack();
    private final MultiBufferSource buffers = new MultiBufferSource() {};
    private int chatSynced;
    private Component shownActionBar;
    private int actionBarShownAt;
    private int frames;
    private int framesThisSecond;
    private long secondStart = System.nanoTime();
    private List<String> suggestions = List.of();

    private Main(Path gameDir) throws Exception {
        minecraft = new Minecraft();
        server = net.minecraft.server.Main.boot(gameDir, Dist.CLIENT, true);
        for (String id : ModList.get().getModIds()) {
            ModList.get().getModContainerById(id).getEventBus().post(new RegisterKeyMappingsEvent());
        }
        ServerLevel level = server.overworld();
        serverPlayer = new ServerPlayer(server, level, "Oyuncu", 4);
        serverPlayer.moveTo(0.5, ServerChunkCache.SURFACE_Y, 0.5);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        level.setBlockAndUpdate(new BlockPos(3, ServerChunkCache.SURFACE_Y, 3), Blocks.CHEST.defaultBlockState());
        minecraft.player = new LocalPlayer(level, "Oyuncu");
        minecraft.level = level;
        minecraft.setSingleplayerServer(server);
        blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(minecraft.entityRenderDispatcher);
    }

    public static Main start(Path gameDir) throws Exception {
        return new Main(gameDir);
    }

    public static void main(String[] args) throws Exception {
        Main client = start(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.stripLeading().split(" ", 2);
            int n = words[0].equals("frames") ? Integer.parseInt(words[1].trim()) : 1;
            if (!words[0].equals("frames") && !words[0].isEmpty()) client.act(words[0], words.length > 1 ? words[1] : "");
            for (int i = 0; i < n; i++) {
                long slotEnd = System.nanoTime() + FRAME_NANOS;
                client.print(client.frame());
                for (long left; (left = slotEnd - System.nanoTime()) > 0; ) LockSupport.parkNanos(left);
            }
        }
        client.server.halt(false);
        ConfigTracker.INSTANCE.unloadAll();
        System.exit(0);
    }

    /** Carries out one input action: key, click, type, suggest or config. */
    public void act(String action, String argument) {
        switch (action) {
            case "key" -> pressKey(keyCode(argument.trim()));
            case "click" -> {
                String[] xy = argument.trim().split(" ");
                if (minecraft.screen != null) minecraft.screen.mouseClicked(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
            }
            case "type" -> type(argument);
            case "suggest" -> suggestions = suggest(argument);
            case "config" -> openModConfig(argument.trim());
            default -> System.out.println("Unknown action: " + action);
        }
    }

    public static int keyCode(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.matches("F([1-9]|1[0-2])")) return InputConstants.KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        return switch (key) {
            case "ESCAPE" -> InputConstants.KEY_ESCAPE;
            case "BACKSPACE" -> InputConstants.KEY_BACKSPACE;
            case "ENTER" -> 257;
            default -> throw new IllegalArgumentException("Unknown key: " + name);
        };
    }

    public void pressKey(int key) {
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, 0, 0);
        } else if (key == InputConstants.KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
        } else if (key == InputConstants.KEY_F1 + 2) {
            minecraft.getDebugOverlay().toggleOverlay();
        } else {
            KeyMapping.click(key);
        }
    }

    public void type(String text) {
        if (minecraft.screen != null) {
            for (char c : text.toCharArray()) minecraft.screen.charTyped(c, 0);
        } else if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), text);
        } else {
            serverPlayer.sendSystemMessage(Component.literal("<" + serverPlayer.getScoreboardName() + "> " + text));
        }
    }

    /** The chat's completions of a command typed so far, from the server's dispatcher for the player. */
    private List<String> suggest(String text) {
        var dispatcher = server.getCommands().getDispatcher();
        String input = text.startsWith("/") ? text.substring(1) : text;
        return dispatcher.getCompletionSuggestions(dispatcher.parse(input, serverPlayer.createCommandSourceStack())).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    /** The mod list's config button for a mod: its config screen over the mod list. */
    public void openModConfig(String modId) {
        ModContainer container = ModList.get().getModContainerById(modId);
        var factory = container == null ? null : container.getCustomExtension(IConfigScreenFactory.class).orElse(null);
        if (factory == null) {
            System.out.println("No config screen for " + modId);
            return;
        }
        ModListScreen modList = new ModListScreen();
        minecraft.setScreen(modList);
        minecraft.setScreen(factory.createScreen(container, modList));
    }

    public Frame frame() {
        // Minecraft's integrated server ticks 20 times a second on its own thread; here it ticks
        // once per frame, so 120 times a second at the frame limit.
        server.tickServer();
        ServerLevel level = server.overworld();
        LocalPlayer player = minecraft.player;
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        List<Component> messages = serverPlayer.getMessages();
        while (chatSynced < messages.size()) player.displayClientMessage(messages.get(chatSynced++), false);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setPosition(new Vec3(player.getX(), player.getY() + 1.62, player.getZ()));
        Vec3 cam = camera.getPosition();
        EntityRenderDispatcher dispatcher = minecraft.entityRenderDispatcher;
        dispatcher.prepare(camera);
        dispatcher.drawn = new EntityRenderDispatcher.Drawn();
        Frustum frustum = new Frustum(cam.x, cam.y, cam.z);
        for (Entity e : level.getAllEntities()) {
            if (e != serverPlayer && !e.isRemoved() && dispatcher.shouldRender(e, frustum, cam.x, cam.y, cam.z)) {
                dispatcher.render(e, e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z, e.yRot, 1.0f, poseStack, buffers, 0xF000F0);
            }
        }
        blockEntityRenderDispatcher.prepare(camera);
        for (LevelChunk chunk : level.getChunkSource().getLoadedChunks()) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities())) blockEntityRenderDispatcher.render(be, 1.0f, poseStack, buffers);
        }

        GuiGraphics graphics = new GuiGraphics(minecraft.getGuiWidth(), minecraft.getGuiHeight());
        for (ResourceLocation layer : VanillaGuiLayers.ORDER) {
            if (!minecraft.options.hideGui) drawLayer(layer, graphics, player);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, graphics));
        }
        if (minecraft.screen != null) minecraft.screen.render(graphics, 0, 0, 1.0f);

        frames++;
        framesThisSecond++;
        if (System.nanoTime() - secondStart >= 1_000_000_000L) {
            minecraft.setFps(framesThisSecond);
            framesThisSecond = 0;
            secondStart = System.nanoTime();
        }
        List<String> texts = new ArrayList<>();
        for (GuiGraphics.DrawnText t : graphics.texts()) texts.add(t.text());
        return new Frame(texts, dispatcher.drawn);
    }

    /** The vanilla layers' own text: the action bar message above the hotbar (for 60 frames), and the chat. */
    private void drawLayer(ResourceLocation layer, GuiGraphics graphics, LocalPlayer player) {
        int h = graphics.guiHeight();
        if (player.getActionBar() != shownActionBar) {
            shownActionBar = player.getActionBar();
            actionBarShownAt = frames;
        }
        // Minecraft counts this 60 in ticks, so the message shows for 3 seconds; counted in frames
        // at 120 a second, it shows here for half a second.
        if (layer.equals(VanillaGuiLayers.OVERLAY_MESSAGE) && shownActionBar != null && frames - actionBarShownAt < 60) {
            graphics.drawCenteredString(minecraft.font, shownActionBar, graphics.guiWidth() / 2, h - 68, 0xFFFFFF);
        } else if (layer.equals(VanillaGuiLayers.CHAT) && minecraft.screen == null) {
            List<Component> chat = player.getChat();
            for (int i = Math.max(0, chat.size() - 10), y = h - 40 - 9 * (Math.min(10, chat.size()) - 1); i < chat.size(); i++, y += 9) {
                graphics.drawString(minecraft.font, chat.get(i), 4, y, 0xFFFFFF);
            }
        }
    }

    private void print(Frame frame) {
        System.out.println("-- frame " + frames + " --");
        frame.texts().forEach(System.out::println);
        if (!suggestions.isEmpty()) System.out.println("[suggestions: " + String.join(", ", suggestions) + "]");
        suggestions = List.of();
        EntityRenderDispatcher.Drawn d = frame.drawn();
        System.out.printf("[rendered: entities %d, shadows %d, flames %d, name tags %d, block entities %d]%n",
                d.bodies, d.shadows, d.flames, d.nameTags, d.blockEntities);
    }
}
