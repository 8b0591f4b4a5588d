package othermod;

/** Stands for another mod's code on the stack: a plain method and mixin handlers of two mods. */
public final class SlowCaller {
    private SlowCaller() {}

    /**
     * Runs work on the calling thread, so this frame is on the stack while it runs.
     */
    public static void load(Runnable work) {
        work.run();
    }

    public static void handler$zza000$othermod$onTick(Runnable work) {
        work.run();
    }

    public static void handler$zzb000$spark$onTick(Runnable work) {
        work.run();
    }
}
