/*
 * TextView that applies the same typeface rules as the app's EditText at construction. It also
 * adds addClickableSpan, which makes the first occurrence of a substring clickable through a
 * ClickSpan. That method also ensures a link movement method is installed, so taps on the span are
 * handled.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.drawable.StyleIds;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TextView extends AppCompatTextView {

    public TextView(Context context) {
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
            a = context.obtainStyledAttributes(set, StyleIds.FontText);
            weight = a.getString(StyleIds.FontText_customStyle);
        }

        Typeface newType;
        if(weight != null) {
            if(weight.equals("light")) {
                newType = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(),
                        "fonts/RobotoCondensed-Light.ttf");
            } else {
                // Any custom style other than "light" keeps the typeface the superclass set.
                newType = inputType;
            }
        } else {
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

        if(a != null) {
            // Recycled only after setTypeface, once the weight string is no longer needed.
            a.recycle();
        }
    }

    public TextView(Context context, AttributeSet set) {
        super(context, set);
        applyFont(context, set);
    }

    public TextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        applyFont(context, set);
    }

    /**
     * Only the first, case-sensitive match of the text is spanned, and calling again with the same
     * text spans that same range again.
     */
    public void addClickableSpan(final String text, final ClickSpan.ClickListener clickListener) {
        final CharSequence charSequence = getText();
        final String charSequenceString = charSequence.toString();
        final ClickSpan clickSpan = new ClickSpan(clickListener);
        final int startPos = charSequenceString.indexOf(text);
        // Computed before the not-found check. If "Terms" is absent, startPos is -1 and endPos is
        // 4, but the method returns before either is used; if "Terms" starts at 10, the span
        // covers 10 to 15.
        final int endPos = startPos + text.length();

        if(startPos == -1)
            return;

        // Text that is already Spannable gets the span in place, without calling setText. Other
        // text is copied into a SpannableString and set, which replaces the displayed text.
        if (charSequence instanceof Spannable) {
            ((Spannable)charSequence).setSpan(clickSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            final SpannableString spannableString = SpannableString.valueOf(charSequence);
            spannableString.setSpan(clickSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }

        // Activate the spans
        {
            final MovementMethod m = getMovementMethod();
            // The link movement method handles taps on clickable spans. An existing one is kept,
            // and any other movement method is replaced.
            if ((m == null) || !(m instanceof LinkMovementMethod)) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
