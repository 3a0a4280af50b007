/*
 * SearchView that looks up four internal child views of the platform SearchView by their android
 * resource names, keeps them in fields, and exposes setters that style them. Both constructors
 * call assignViews before setFont, because the font step needs the text field. Each setter returns
 * silently when its view was not found, so styling is best effort where the internal ids differ.
 * The hint icon is set through reflection on a private field instead.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SearchView extends android.widget.SearchView {

    /**
     * Filled by assignViews; any of these may stay null if its id lookup fails.
     */
    private android.widget.EditText searchTextView = null;
    private ImageView closeImageView = null;
    private ImageView searchImageView = null;
    private View searchPlate = null;

    public SearchView(Context context) {
        super(context);

        assignViews();
        setFont(context);
    }

    private void assignViews() {
        // With a fully qualified name and null type and package, getIdentifier resolves the
        // platform id. It returns 0 when the name is absent, and the lookup below then finds
        // nothing.
        int textViewId = getResources().getIdentifier("android:id/search_src_text", null, null);
        int searchCloseId = getResources().getIdentifier("android:id/search_close_btn", null, null);
        int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);
        int searchPlateId = getResources().getIdentifier("android:id/search_plate", null, null);

        searchTextView = (android.widget.EditText)findViewById(textViewId);
        closeImageView = (ImageView)findViewById(searchCloseId);
        searchImageView = (ImageView)findViewById(searchButtonId);
        searchPlate = (View)findViewById(searchPlateId);
    }

    private void setFont(Context context) {
        // Requires assignViews to have run first; without the text field there is nothing to
        // restyle.
        if(searchTextView == null)
            return;

        if(isInEditMode())
            return;

        // The style is read from the inner text field, not from this view. The mapping matches
        // Button: null counts as normal, and BOLD_ITALIC ends up regular.
        final Typeface inputType = searchTextView.getTypeface();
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

        searchTextView.setTypeface(newType);
    }

    @Override
    public void setBackgroundColor(int color) {
        if(searchTextView == null)
            return;

        searchTextView.setBackgroundColor(color);
    }

    public void setCloseIcon(Drawable icon) {
        if(closeImageView == null)
            return;

        closeImageView.setImageDrawable(icon);
    }

    // The hint icon has no public setter, so the private field is set via reflection.
    public void setHintIcon(Drawable icon) {
        // Scans the platform class's declared fields by name, so nothing changes if no field is
        // called mSearchHintIcon. Any reflection failure is logged and swallowed.
        try {
            final Field[] declaredFields = android.widget.SearchView.class.getDeclaredFields();
            for(final Field f : declaredFields) {
                if (f.getName().equals("mSearchHintIcon")) {
                    f.setAccessible(true);
                    f.set(this, icon);
                }
            }
        } catch (Exception e) {
            Log.e(SearchView.class.getCanonicalName(), e.getMessage());
        }
    }

    public void setHintTextColor(int color) {
        if(searchTextView == null)
            return;

        searchTextView.setHintTextColor(color);
    }

    public void setSearchIcon(Drawable icon) {
        if(searchImageView == null)
            return;

        searchImageView.setImageDrawable(icon);
    }

    /**
     * Replaces the background of the view found under the search_plate id.
     */
    public void setSearchPlateBackground(Drawable background) {
        if(searchPlate == null)
            return;

        searchPlate.setBackground(background);
    }

    public void setTextColor(int color) {
        if(searchTextView == null)
            return;

        searchTextView.setTextColor(color);
    }

    /**
     * Goes through TextView.setTextSize(float), which reads the value as scaled pixels.
     */
    public void setTextSize(float size) {
        if(searchTextView == null)
            return;

        searchTextView.setTextSize(size);
    }

    public SearchView(Context context, AttributeSet set) {
        super(context, set);

        assignViews();
        setFont(context);
    }
}
