/*
 * EditText that swaps in a bundled RobotoCondensed typeface at construction. A custom style
 * attribute from the layout takes priority: "light" loads the light file, and any other value
 * keeps the current typeface. With no such attribute, or with no attribute set at all, the file
 * follows the current typeface style. Bold maps to bold, italic to italic, and everything else to
 * regular.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.drawable.StyleIds;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
        applyFont(context, null);
    }

    private void applyFont(Context context, AttributeSet set) {
        if(isInEditMode())
            return;

        final Typeface inputType = getTypeface();
        String weight = null;
        TypedArray a = null;
        if(set != null) {
            // Reads the custom style from the FontText styleable; the TypedArray stays open until
            // the typeface has been set.
            a = context.obtainStyledAttributes(set, StyleIds.FontText);
            weight = a.getString(StyleIds.FontText_customStyle);
        }

        Typeface newType;
        if(weight != null) {
            if(weight.equals("light")) {
                newType = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(),
                        "fonts/RobotoCondensed-Light.ttf");
            } else {
                // Any non-light value keeps the superclass's typeface, even if it is null;
                // setTypeface is still called with it.
                newType = inputType;
            }
        } else {
            // A null typeface counts as normal, and BOLD_ITALIC maps to regular, since the switch
            // only matches exact values.
            int style = Typeface.NORMAL;
            if(inputType != null) {
                style = inputType.getStyle();
            }

            switch (style) {
                case Typeface.BOLD:
                    newType = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(),
                            "fonts/RobotoCondensed-Bold.ttf");
                    break;
                case Typeface.ITALIC:
                    newType = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(),
                            "fonts/RobotoCondensed-Italic.ttf");
                    break;
                case Typeface.NORMAL:
                default:
                    newType = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(),
                            "fonts/RobotoCondensed-Regular.ttf");
                    break;
            }
        }

        setTypeface(newType);

        // Present only when an attribute set was given; recycling hands the array back to the
        // framework.
        if(a != null) {
            a.recycle();
        }
    }

    public EditText(Context context, AttributeSet set) {
        super(context, set);
        applyFont(context, set);
    }

    public EditText(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        applyFont(context, set);
    }
}
