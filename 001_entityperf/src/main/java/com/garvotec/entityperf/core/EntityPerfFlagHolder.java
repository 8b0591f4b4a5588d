package com.garvotec.entityperf.core;

/**
 * Per-entity performance state: AI skip flag, AI tick interval and villager trading cell tracking.
 */
public interface EntityPerfFlagHolder {
    /**
     * @return true if this entity's AI update should be skipped for the current server tick.
     */
    boolean entityperf$isAiSkippedThisTick();

    /**
     * @param value whether to skip this entity's AI update for this server tick.
     */
    void entityperf$setAiSkippedThisTick(boolean value);

    /**
     * @return the tick interval at which this entity's AI update is allowed to run.
     */
    int entityperf$getAiInterval();

    /**
     * @param value the AI tick interval.
     */
    void entityperf$setAiInterval(int value);

    /**
     * @return true if this villager is flagged as locked in a trading cell.
     */
    boolean entityperf$isLockedInTradingCell();

    /**
     * @param value whether this villager is locked in a trading cell.
     */
    void entityperf$setLockedInTradingCell(boolean value);

    /**
     * @return the tick at which this villager's trading cell should next be re-checked.
     */
    int entityperf$getNextCellCheckTick();

    /**
     * @param value the tick to schedule the next trading cell check.
     */
    void entityperf$setNextCellCheckTick(int value);
}
