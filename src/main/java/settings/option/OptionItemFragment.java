/*
 * Hosts a list screen for picking a value of an EnumSetting. The setting is read from saved state
 * when the fragment is recreated, otherwise from the arguments, both under "option_item", and it
 * is written back under that key on save. onCreateView builds the adapter through getListAdapter,
 * which subclasses override to change the row type, and passes the fragment itself as the title
 * provider. On back navigation a changed setting is handed to the listener.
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
import app.model.setting.EnumSetting;

import com.dordanix.frogcam.base.list.BaseListAdapter;

public abstract class OptionItemFragment extends BaseSettingsFragment implements OptionAdapter.OptionTitleProvider {

  /**
   * Must be set in onCreate, because getListAdapter and isBackNavigable use it without a null
   * check.
   */
  protected EnumSetting item = null;
  private ListView listView;
  private BaseListAdapter adapter = null;
  private OnOptionSelectedListener listener = null;

  @Override
  public boolean isBackNavigable() {
    // Report the changed setting before leaving the screen.
    if (item.isChanged() && listener != null) {
      listener.onItemSelected(item);
    }

    return super.isBackNavigable();
  }

  public interface OnOptionSelectedListener {
    void onItemSelected(EnumSetting item);
  }

  public void setListener(OnOptionSelectedListener listener) {
    this.listener = listener;
  }

  protected BaseListAdapter getListAdapter() {
    return new OptionAdapter(
        getBaseActivity().getBaseContext(), item, getDescription(), this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // Saved state is checked first, so a recreated screen keeps the value it held when it was
      // saved, not the one first passed in.
      item = (EnumSetting) savedInstanceState.getSerializable("option_item");
    }
    if (item == null) {
      // Also reached when saved state has nothing under this key; getArguments must then be
      // non-null.
      item = (EnumSetting) getArguments().getSerializable("option_item");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(AppLayoutIds.devicesettings_option_item_fragment, null, false);
    listView = (ListView) rootView.findViewById(ViewIds.devicesettings_list);
    adapter = getListAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(adapter.getOnItemClickListener());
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
    outState.putSerializable("option_item", item);
  }

  protected abstract String getDescription();

  protected abstract String getTitle();
}
