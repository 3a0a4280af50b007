/*
 * Base for flag settings that also count as changed whenever isEnabled returns true, even without
 * any edit.
 */
package app.model.setting;

public abstract class AbstractBooleanSetting extends Setting {

    protected AbstractBooleanSetting(Object value) {

        super(value);
    }


    @Override
    public boolean isChanged() {

        return super.isChanged() || isEnabled();
    }

    public abstract boolean isEnabled();
}
