/*
 * Declares accessor pairs through which an object exposes six pieces of per-entity state: an
 * AI-skipped-this-tick flag, an AI interval, the next AI evaluation tick, an inactive flag, a
 * trading-cell lock flag and the next cell-check tick.
 */
package com.garvotec.entityperf.core;

public interface EntityPerfFlagHolder {

    boolean entityperf$isAiSkippedThisTick();

    void entityperf$setAiSkippedThisTick(boolean aiSkippedThisTick);

    int entityperf$getAiInterval();

    void entityperf$setAiInterval(int aiInterval);

    int entityperf$getNextAiEvalTick();

    void entityperf$setNextAiEvalTick(int nextAiEvalTick);

    boolean entityperf$isInactive();

    void entityperf$setInactive(boolean inactive);

    boolean entityperf$isLockedInTradingCell();

    void entityperf$setLockedInTradingCell(boolean lockedInTradingCell);

    int entityperf$getNextCellCheckTick();

    void entityperf$setNextCellCheckTick(int nextCellCheckTick);
}
