/*
 * Multi-select enum setting that keeps its chosen options as an Enum array in value, so the
 * single-value setValue and getValue it inherits are turned into no-ops. Subclasses receive each
 * selection change through onSelected and onDeselected, and isAvailable is always true here.
 */
package app.model.setting;

public abstract class EnumArraySetting extends EnumSetting {

    public EnumArraySetting(Enum[] options) {

        super(null);
        setOptions(options);

        // setOptions flags a change when going from null to an array, so the flag is cleared to
        // start the setting unchanged.
        changed = false;
    }

    public void setOptions(Enum[] options) {

        if (options == null && getOptions2() != null) {

            changed = true;
        }
        else if (options == null && getOptions2() == null) {

            changed = false;
        }
        else if (options != null && getOptions2() == null) {

            changed = true;
        }
        else if (options.length !=  getOptions2().length) {

            changed = true;
        }
        else if ( !options.equals(getOptions2())) {

            changed = true;
        }

        // Stored whatever the branch, so a call that left the flag alone still replaces the array.
        this.value = options;
    }

    public Enum[] getOptions2() {

        return this.value != null ? (Enum[]) this.value : null;
    }

    @Override
    public void setValue(Enum value) {
    }

    @Override
    public Enum getValue() {

        return null;
    }


    @Override
    public boolean isAvailable() {

        return true;
    }


    public abstract void onSelected(Enum value);
    public abstract void onDeselected(Enum value);
}
