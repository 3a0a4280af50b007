/*
 * Single-choice enum setting whose setValue flags a change on reference inequality. Subclasses
 * supply the option list and an int id array, and isAvailable defaults to false.
 */
package app.model.setting;

public abstract class EnumSetting extends Setting {

    public EnumSetting(Enum defaultValue){

        super(defaultValue);
    }


    public void setValue(Enum value) {

        if (value != getValue()) changed = true;
        this.value = value;
    }

    public Enum getValue() {

        return this.value != null ? (Enum) this.value : null;
    }

    public boolean isAvailable() {

        return false;
    }


    public abstract Enum[] getOptions();
    public abstract int[] getOptionIds();
}
