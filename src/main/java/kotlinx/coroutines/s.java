/*
 * Holds two identical lookups from each listed t constant's ordinal to case numbers 1 through 4,
 * filled once in the static initializer.
 */
package kotlinx.coroutines;

public final class s {
    public static final int[] $SwitchMap$kotlinx$coroutines$t = new int[t.values().length];
    public static final int[] $SwitchMap$kotlinx$coroutines$t$;

    static {
        $SwitchMap$kotlinx$coroutines$t[t.DEFAULT.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$t[t.ATOMIC.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$t[t.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$t[t.LAZY.ordinal()] = 4;
        // The second table is allocated here rather than at its declaration, then filled with the
        // same four entries as the first.
        $SwitchMap$kotlinx$coroutines$t$ = new int[t.values().length];
        $SwitchMap$kotlinx$coroutines$t$[t.DEFAULT.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$t$[t.ATOMIC.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$t$[t.UNDISPATCHED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$t$[t.LAZY.ordinal()] = 4;
    }
}
