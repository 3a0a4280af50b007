/*
 * Maps the listed a_2.c_2 constants, by ordinal, to case numbers 1 through 5 for switch branching.
 */
package kotlinx.coroutines.h1;

public final class b_2 {
    /**
     * Sized by values().length, so any constant not set below keeps the default 0.
     */
    public static final int[] $SwitchMap$kotlinx$coroutines$h1$a_2$c_2 = new int[a_2.c_2.values().length];

    static {
        $SwitchMap$kotlinx$coroutines$h1$a_2$c_2[a_2.c_2.PARKING.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$h1$a_2$c_2[a_2.c_2.BLOCKING.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$h1$a_2$c_2[a_2.c_2.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$h1$a_2$c_2[a_2.c_2.RETIRING.ordinal()] = 4;
        $SwitchMap$kotlinx$coroutines$h1$a_2$c_2[a_2.c_2.TERMINATED.ordinal()] = 5;
    }
}
