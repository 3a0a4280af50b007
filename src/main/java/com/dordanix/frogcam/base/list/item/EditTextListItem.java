/*
 * Shows one editable text row in a list and keeps the typed text on the item, so a recycled row
 * gets the right content back when it is bound again. getView builds a row or reuses one, fills
 * its EditText from the item's text, hint and input type, then attaches a new watcher and focus
 * listener for this item. The watcher sends each edit phase through the protected *2 hooks to an
 * optional EditTextListener. afterTextChanged2 writes the text back into the item. Losing focus is
 * reported as the end of an edit.
 */
package com.dordanix.frogcam.base.list.item;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.EditText;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;

public class EditTextListItem extends ListItem {
    /**
     * Holds the latest text from afterTextChanged2, and getView writes it back into the field on
     * each bind.
     */
    protected String text = null;
    private String hint = null;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private EditTextListener listener;

    public static int getLayoutId(BaseListAdapter.AdapterContext context) {
        return AppLayoutIds.list_edit_text_item;
    }

    /**
     * Kept in the row view's tag so a recycled row skips the view lookups; it also remembers the
     * watcher now attached to that EditText.
     */
    private class EditTextHolder extends ItemViewHolder {
        public EditText editText = null;
        public TextWatcher textWatcher = null;

        private EditTextHolder() {
            super();
        }
    }

    @Override
    protected View getView(
            int position,
            View view,
            ViewGroup parent,
            Context context,
            BaseListAdapter.AdapterContext listAdapterContext) {
        EditTextHolder holder;

        // A null view means the adapter has no row to recycle, so one is inflated and its holder
        // is stored as the tag.
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(getLayoutId(listAdapterContext), parent, false);
            holder = new EditTextHolder();
            holder.background = view.findViewById(ViewIds.list_item_background);
            holder.editText = (EditText) view.findViewById(ViewIds.list_item_edit_text);
            view.setTag(holder);
        }
        else {
            holder = (EditTextHolder) view.getTag();
        }

        // The old watcher belongs to the item that last used this row; if it stayed attached, the
        // setText below would write this item's text into that other item and notify its listener.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        holder.editText.setText(text);
        holder.editText.setHint(hint);
        holder.editText.setInputType(inputType);
        // A new watcher is attached only after the field is filled, so filling it does not count
        // as a user edit.
        holder.textWatcher = (
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onTextChanged2(s, start, before, count);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        beforeTextChanged2(s, start, count, after);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        afterTextChanged2(s);
                    }
                }
        );
        holder.editText.addTextChangedListener(holder.textWatcher);
        // A view keeps one focus listener, so each bind replaces the previous item's listener;
        // only losing focus is passed on.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onFocusLost((EditText) v);
                }
            }
        });
        return view;
    }

    protected void onTextChanged2(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanging(this, s, start, before, count);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setListener(EditTextListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the state before the change through the same onTextChanging callback, passing count
     * and after as its before and count arguments.
     */
    protected void beforeTextChanged2(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.onTextChanging(this, s, start, count, after);
        }
    }

    protected void afterTextChanged2(Editable s) {
        // Saves the text first, so a later getView for this row shows what the user typed.
        this.text = s.toString();
        if (listener != null) {
            listener.onTextAfterChange(this, s);
        }
    }

    /**
     * Called only when focus leaves the field, so a listener can handle the final value once
     * rather than on every keystroke.
     */
    protected void onFocusLost(EditText editText) {
        if (listener != null) {
            listener.onEditFinished(this);
        }
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    /**
     * All three callbacks receive the item, so one listener can serve several rows.
     */
    public interface EditTextListener {
        void onTextChanging(EditTextListItem listItem, CharSequence sequence, int start,
                            int before, int count);

        void onTextAfterChange(EditTextListItem listItem, Editable s);

        void onEditFinished(EditTextListItem listItem);
    }

}
