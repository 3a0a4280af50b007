/*
 * Forwards both overloads of a unchanged to c_2.a, passing receiver, context, start and block
 * through; the second also passes mask and marker.
 */
package kotlinx.coroutines;

public final class b_2 {
    public static final m0 a(q receiver, kotlin.a0.f_2 context, t start,
            kotlin.c0.c.p<? super q, ? super kotlin.a0.c_2<? super kotlin.v>, ? extends Object> block) {
        return c_2.a(receiver, context, start, block);
    }

    public static m0 a(q receiver, kotlin.a0.f_2 context, t start, kotlin.c0.c.p block, int mask, Object marker) {
        return c_2.a(receiver, context, start, block, mask, marker);
    }
}
