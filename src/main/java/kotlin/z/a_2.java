/*
 * Forwards both static two-argument calls unchanged to b_2.a and c_2.b; instances cannot be
 * created.
 */
package kotlin.z;

public final class a_2 extends d_2 {
    private a_2() {}

    public static <T extends Comparable<?>> int a(T first, T second) {
        return b_2.a(first, second);
    }

    public static <T extends Comparable<? super T>> T b(T first, T second) {
        return c_2.b(first, second);
    }
}
