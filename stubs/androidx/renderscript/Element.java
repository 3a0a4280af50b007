// Stand-in for the RenderScript support library's androidx.renderscript.Element (not a Maven artifact): hands on to
// the framework's android.renderscript.Element.
package androidx.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.rs));
    }
}
