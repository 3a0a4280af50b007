/*
 * Serializable base holding an untyped value and a changed flag; typed subclasses set the flag on
 * edits, and SettingsMapper reads or resets it and deep-copies settings through serialization.
 */
package app.model.setting;

import java.io.Serializable;

public abstract class Setting implements Serializable {

    protected boolean changed = false;
    protected Object value = null;


    protected Setting(Object value) {

        this.value = value;
    }


    public abstract String getKey();


    public void setChanged(boolean changed) {

        this.changed = changed;
    }

    public boolean isChanged() {

        return changed;
    }
}
