// Stand-in for Minecraft's Commands: the server's command dispatcher and how a typed command runs.
// A failure (unknown, incomplete or refused command, or an error in the command) is reported to
// the source as the host reports it, and gives 0.
package net.minecraft.commands;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.phys.Vec3;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands the stand-in has: summon, tp and stop. */
    public Commands() {
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(2))
                .then(argument("entity", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(ResourceLocation::toString), b))
                        .executes(ctx -> summon(ctx, ctx.getSource().getPosition()))
                        .then(argument("x", StringArgumentType.word()).then(argument("y", StringArgumentType.word())
                                .then(argument("z", StringArgumentType.word()).executes(ctx -> summon(ctx, coordinates(ctx))))))));
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2))
                .then(argument("x", StringArgumentType.word()).then(argument("y", StringArgumentType.word())
                        .then(argument("z", StringArgumentType.word()).executes(Commands::teleport)))));
        dispatcher.register(literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            ctx.getSource().getServer().halt(false);
            return 1;
        }));
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        CommandSourceStack source = ctx.getSource();
        // An unknown id gives null here and ends in "Unable to summon entity"; Minecraft rejects
        // it while parsing, as an unknown entity.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(StringArgumentType.getString(ctx, "entity")));
        Entity entity = type == null ? null : type.create(source.getLevel());
        // Only a loaded block is required here; Minecraft's summon instead refuses positions
        // outside the world's spawnable bounds.
        if (!source.getLevel().isLoaded(BlockPos.containing(pos.x, pos.y, pos.z))) {
            source.sendFailure(Component.literal("Invalid position for summon"));
            return 0;
        }
        if (entity != null) {
            entity.moveTo(pos.x, pos.y, pos.z);
            boolean added = entity instanceof Mob mob
                    ? NaturalSpawner.spawn(source.getLevel(), mob, MobSpawnType.COMMAND)
                    : source.getLevel().addFreshEntity(entity);
            if (added) {
                // The message names the registry path (for example zombie), where Minecraft shows
                // the entity's display name.
                source.sendSuccess(() -> Component.literal("Summoned new " + EntityType.getKey(type).getPath()), true);
                return 1;
            }
        }
        source.sendFailure(Component.literal("Unable to summon entity"));
        return 0;
    }

    /** Moves the command's entity to x y z; a source without an entity (the console) is refused. */
    private static int teleport(CommandContext<CommandSourceStack> ctx) {
        Entity entity = ctx.getSource().getEntity();
        if (entity == null) {
            ctx.getSource().sendFailure(Component.literal("An entity is required to run this command here"));
            return 0;
        }
        Vec3 pos = coordinates(ctx);
        entity.moveTo(pos.x, pos.y, pos.z);
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                ctx.getSource().getTextName(), pos.x, pos.y, pos.z)), true);
        return 1;
    }

    /** The x, y and z arguments of a command, as a position. */
    private static Vec3 coordinates(CommandContext<CommandSourceStack> ctx) {
        // Plain numbers only: a relative ~ or ^ coordinate makes parseDouble throw, which
        // performPrefixedCommand reports as an unexpected error, unlike Minecraft's position
        // argument.
        return new Vec3(Double.parseDouble(StringArgumentType.getString(ctx, "x")),
                Double.parseDouble(StringArgumentType.getString(ctx, "y")),
                Double.parseDouble(StringArgumentType.getString(ctx, "z")));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            // Only the exception text is sent; Minecraft adds a further line showing the typed
            // input up to the error, which can be clicked.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (Exception e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
