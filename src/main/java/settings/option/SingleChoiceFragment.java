/*
 * Option screen that swaps in check-box rows. The setting it receives must be an EnumArraySetting
 * for the cast to succeed.
 */
package settings.option;

import app.model.setting.EnumArraySetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;

public abstract class SingleChoiceFragment extends OptionItemFragment {

  @Override
  protected BaseListAdapter getListAdapter() {
    return new SingleChoiceAdapter(
        getBaseActivity().getBaseContext(), (EnumArraySetting) item, getDescription(), this);
  }
}
