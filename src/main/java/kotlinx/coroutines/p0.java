/*
 * Forwards both overloads of a unchanged to q0.a.
 */
package kotlinx.coroutines;

public final class p0 {
    public static final m0 a(m0 job) {
        return q0.a(job);
    }

    public static m0 a(m0 job, int mask, Object marker) {
        return q0.a(job, mask, marker);
    }
}
