// Stand-in for Minecraft's NaturalSpawner: every 20 ticks, while the mob spawning rule is on,
// tries a mob in a random loaded chunk near each player (a zombie at night, else a cow or a
// sheep) on the ground there, under a cap of 70 monsters and 10 creatures per level. Every spawn,
// natural or not, goes through FinalizeSpawnEvent; a cancelled one is not added.
package net.minecraft.world.level;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class NaturalSpawner {
    private final ServerLevel level;
    private final Random random = new Random();

    public NaturalSpawner(ServerLevel level) {
        this.level = level;
    }

    public void tick() {
        // Minecraft tries monster spawns every tick; this stub tries only every 20 ticks.
        if (level.getGameTime() % 20 != 0 || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        long time = level.getDayTime() % 24000L;
        boolean night = time >= 13000L && time <= 23000L;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            ChunkPos center = player.chunkPosition();
            LevelChunk chunk = level.getChunkSource().getChunkNow(center.x + random.nextInt(9) - 4, center.z + random.nextInt(9) - 4);
            if (chunk == null) continue;
            EntityType<? extends Mob> type = night ? EntityType.ZOMBIE : random.nextBoolean() ? EntityType.COW : EntityType.SHEEP;
            // Minecraft scales these caps by the number of chunks near players; this stub applies
            // 70 and 10 per level.
            if (count(type.getCategory()) >= (type.getCategory() == MobCategory.MONSTER ? 70 : 10)) continue;
            BlockPos ground = findGround(chunk.getPos().x * 16 + random.nextInt(16), chunk.getPos().z * 16 + random.nextInt(16));
            if (ground == null || player.distanceToSqr(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5) < 24 * 24) continue;
            Mob mob = type.create(level);
            mob.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
            spawn(level, mob, MobSpawnType.NATURAL);
        }
    }

    private int count(MobCategory category) {
        int n = 0;
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob && !e.isRemoved() && e.getType().getCategory() == category) n++;
        }
        return n;
    }

    /** The lowest open block above solid ground in that column, scanning down from the top. */
    private BlockPos findGround(int x, int z) {
        for (int y = level.getMaxBuildHeight() - 2; y > level.getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.getBlockState(pos.below()).isAir() && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) return pos;
        }
        return null;
    }

    /** Posts the spawn to FinalizeSpawnEvent and adds the mob unless a listener cancelled it. */
    public static boolean spawn(ServerLevel level, Mob mob, MobSpawnType type) {
        if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, type)).isSpawnCancelled()) return false;
        return level.addFreshEntity(mob);
    }
}
