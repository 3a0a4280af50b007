/*
 * Boolean setting stored as a boxed Boolean whose setValue flags a change only when the new value
 * differs, while a null stored value reads as false.
 */
package app.model.setting;

public abstract class BooleanSetting extends Setting {

    public BooleanSetting(boolean value) {
        super(new Boolean(value));
    }

    public void setValue(boolean value) {

        if (value != getValue()) changed = true;
        this.value = new Boolean(value);
    }

    public boolean getValue() {

        return this.value != null ? (boolean) this.value : false;
    }
}
