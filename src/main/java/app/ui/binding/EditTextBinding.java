/*
 * Binds a StringSetting to an edit text, loading its value once and writing the typed text back
 * when focus is lost.
 */
package app.ui.binding;

import app.model.setting.StringSetting;

import com.dordanix.frogcam.base.EditText;
import com.dordanix.frogcam.base.list.item.EditTextListItem;

public class EditTextBinding extends EditTextListItem {

    private StringSetting setting = null;
    private boolean ignoreEmpty = true;


    public EditTextBinding(StringSetting bindingSetting) {

        setting = bindingSetting;
        text = setting.getValue();
    }


    @Override
    protected void onFocusLost(EditText editText) {

        // ignoreEmpty is never set to false here, so empty text is not written and clearing the
        // field keeps the previous value.
        if (!ignoreEmpty || editText.getText().length() > 0) {

            setting.setValue(editText.getText().toString());
        }

        super.onFocusLost(editText);
    }
}
