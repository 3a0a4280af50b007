/*
 * Base for settings holding a Number, with a setter that records whether the stored value actually
 * changed.
 */
package app.model.setting;

/**
 * Setting class wrapping an number
 *
 */
public abstract class NumberSetting extends Setting {

    /**
     * Create a new number setting
     */
    public NumberSetting(Number defaultValue) {
        super(defaultValue);
    }

    protected void setValue(Number value) {
        // Equal values, or both null, leave the flag untouched; it is never cleared here.
        if(value != null && getNumberValue() != null && !getNumberValue().equals(value))
            changed = true;
        else if((value == null || getNumberValue() == null) && value != getNumberValue())
            changed = true;

        this.value = value;
    }

    protected Number getNumberValue() {
        return (Number)value;
    }

}
