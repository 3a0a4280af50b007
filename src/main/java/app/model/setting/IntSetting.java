/*
 * Integer setting with a default range of 0 to 10 and a %s display format that the slider bindings
 * copy, while a null stored value reads as 0.
 */
package app.model.setting;

public abstract class IntSetting extends Setting {

    public IntSetting(int value) {
        super(value);
    }


    public void setValue(int value) {

        if (value != getValue()) changed = true;
        this.value = value;
    }

    public int getValue() {

        return this.value != null ? (int) this.value : 0;
    }

    public int getMaxValue() {

        return 10;
    }

    public int getMinValue() {

        return 0;
    }

    public String getFormat() {

        return "%s";
    }
}
