/*
 * Button that replaces its typeface with a bundled RobotoCondensed asset, chosen by the style of
 * its current typeface. Each constructor calls setFont after the superclass has applied the layout
 * attributes, so a bold or italic style from XML picks the matching file.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        setFont(context);
    }

    private void setFont(Context context) {
        // Skips loading assets in the layout editor preview.
        if(isInEditMode())
            return;

        final Typeface inputType = getTypeface();
        // A null typeface counts as normal. BOLD_ITALIC falls to the regular file, because only
        // exact BOLD and ITALIC values are matched.
        int style = Typeface.NORMAL;
        if(inputType != null) {
            style = inputType.getStyle();
        }

        final Typeface newType;
        switch (style) {
            case Typeface.BOLD:
                newType = TypefaceUtils.load(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                break;
            case Typeface.ITALIC:
                newType = TypefaceUtils.load(context.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
                break;
            case Typeface.NORMAL:
            default:
                newType = TypefaceUtils.load(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                break;
        }

        setTypeface(newType);
    }

    public Button(Context context, AttributeSet set) {
        super(context, set);
        setFont(context);
    }

    public Button(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        setFont(context);
    }
}
