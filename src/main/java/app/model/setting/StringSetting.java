/*
 * String setting whose setValue flags a change when exactly one side is null or both differ; equal
 * strings or two nulls leave the flag unchanged.
 */
package app.model.setting;

public abstract class StringSetting extends Setting {

    public StringSetting(String defaultValue) {

        super(defaultValue);
    }


    public void setValue(String value) {

        if (value != null && getValue() != null && !getValue().equals(value)) {

            changed = true;
        }
        else if ((value == null || getValue() == null) && value != getValue()) {

            changed = true;
        }

        this.value = value;
    }

    public String getValue() {

        return (String) this.value;
    }
}
