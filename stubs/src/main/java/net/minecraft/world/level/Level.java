// Stand-in for Minecraft's Level: a dimension's blocks (through its chunk cache), its entities,
// game time and rules. Every entity that is not removed is ticked through guardEntityTick, where
// an exception crashes the tick as the host's does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final GameRules gameRules = new GameRules();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public abstract ServerChunkCache getChunkSource();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public <T extends Entity> void guardEntityTick(Consumer<T> tick, T entity) {
        try {
            tick.accept(entity);
        } catch (Throwable t) {
            throw new IllegalStateException("Ticking entity: " + entity, t);
        }
    }

    public int getMinBuildHeight() {
        // Fixed for every dimension here, where Minecraft reads the build height from the
        // dimension type.
        return ChunkAccess.MIN_Y;
    }

    public int getMaxBuildHeight() {
        return ChunkAccess.MIN_Y + ChunkAccess.HEIGHT;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - SectionPos.blockToSectionCoord(getMinBuildHeight());
    }

    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return getChunkSource().getChunk(chunkX, chunkZ, status, load);
    }

    public boolean isLoaded(BlockPos pos) {
        return getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    /** An unloaded position reads as air; reading never loads a chunk. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft's Level instead loads the chunk here, and gives void air above or below the
        // build height.
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets a block, loading its chunk as the host does. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        ChunkAccess chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.setBlockState(pos, state);
        if (old != null && old != state) onBlockChanged(pos);
        return old != null;
    }

    protected void onBlockChanged(BlockPos pos) {
    }

    public boolean addFreshEntity(Entity entity) {
        // Always adds and returns true, where Minecraft refuses an entity whose UUID is already in
        // the level.
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<Entity> getEntitiesInChunk(ChunkPos pos) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && e.chunkPosition().equals(pos)) out.add(e);
        }
        return out;
    }

    public abstract List<? extends Player> players();

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (filter.test(p) && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, p -> !((Player) p).isSpectator());
    }

    /** Steps along the ray a tenth of a block at a time and stops in the first block with a visual shape. */
    public HitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double length = Math.sqrt(from.distanceToSqr(to));
        int steps = Math.max(1, (int) Math.ceil(length * 10));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = from.x + (to.x - from.x) * t, y = from.y + (to.y - from.y) * t, z = from.z + (to.z - from.z) * t;
            BlockPos pos = BlockPos.containing(x, y, z);
            // Uses the visual shape whatever ClipContext.Block says and ignores its fluid mode,
            // unlike Minecraft, which takes both from the context. Minecraft also walks the ray
            // block by block, while samples a tenth apart can step past a block's corner and
            // report a hit inside the block rather than on its face.
            if (!getBlockState(pos).getVisualShape(this, pos).isEmpty()) {
                return new HitResult(HitResult.Type.BLOCK, new Vec3(x, y, z));
            }
        }
        return new HitResult(HitResult.Type.MISS, to);
    }
}
