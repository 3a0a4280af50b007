/*
 * Hosts a screen for editing one IntSetting with a slider. The setting is read from saved state
 * when the fragment is recreated, otherwise from the arguments, both keyed "range_item", and it is
 * saved back under that key. onCreateView builds a RangeAdapter from the setting and the
 * subclass's description and label, and onResume sets the activity title. On back navigation a
 * changed setting is reported to the listener.
 */
package settings.option;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;
import app.devicesettings.BaseSettingsFragment;
import app.model.setting.IntSetting;

public abstract class RangeItemFragment extends BaseSettingsFragment {

  public interface OnRangeSelectedListener {
    void onItemSelected(IntSetting item);
  }

  /**
   * Used without null checks in onCreateView and isBackNavigable, so onCreate must find it in
   * saved state or in the arguments.
   */
  private IntSetting item = null;
  private ListView listView;
  private RangeAdapter adapter = null;
  private OnRangeSelectedListener listener = null;

  @Override
  public boolean isBackNavigable() {
    // Report the changed setting before leaving the screen.
    if (item.isChanged() && listener != null) {
      listener.onItemSelected(item);
    }

    return super.isBackNavigable();
  }

  public void setListener(OnRangeSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      item = (IntSetting) savedInstanceState.getSerializable("range_item");
    }
    if (item == null) {
      item = (IntSetting) getArguments().getSerializable("range_item");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(AppLayoutIds.devicesettings_range_item_fragment, null, false);
    listView = (ListView) rootView.findViewById(ViewIds.devicesettings_list);
    adapter = new RangeAdapter(getBaseActivity().getBaseContext(), item, getDescription(), getOptionLabel());
    // Unlike the option screen, no item click listener is wired to the list.
    listView.setAdapter(adapter);
    adapter.refresh();
    setHasOptionsMenu(true);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    getBaseActivity().setTitle(getTitle());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("range_item", item);
  }

  protected abstract String getDescription();

  protected abstract String getTitle();

  /**
   * Supplies the text shown as the slider row's label.
   */
  protected abstract String getOptionLabel();

}
