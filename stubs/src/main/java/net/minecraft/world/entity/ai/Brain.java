// Stand-in for Minecraft's Brain: memories, and behaviours started and ticked each brain tick
// (tick -> startEachNonRunningBehavior -> tickEachRunningBehavior).
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final List<Behavior<E>> behaviors = new ArrayList<>();
    private final Set<Behavior<E>> running = new HashSet<>();

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // A type the brain was not built with gives an empty Optional here, while Minecraft
        // throws.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    public void addBehavior(Behavior<E> behavior) {
        behaviors.add(behavior);
    }

    /**
     * No memory ever expires here and any behaviour may start, while Minecraft also forgets
     * timed-out memories and runs only the behaviours of active activities.
     */
    public void tick(ServerLevel level, E entity) {
        startEachNonRunningBehavior(level, entity);
        tickEachRunningBehavior(level, entity);
    }

    private void startEachNonRunningBehavior(ServerLevel level, E entity) {
        long time = level.getGameTime();
        for (Behavior<E> b : behaviors) {
            if (!running.contains(b) && b.tryStart(level, entity, time)) running.add(b);
        }
    }

    private void tickEachRunningBehavior(ServerLevel level, E entity) {
        long time = level.getGameTime();
        running.removeIf(b -> !b.tickOrStop(level, entity, time));
    }
}
