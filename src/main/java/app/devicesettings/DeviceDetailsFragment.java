/*
 * Shows the device details list and reports a changed display name to a registered listener when
 * the user navigates back. The DisplayNameSetting is restored from saved state or, failing that,
 * from the fragment arguments, using the same key it is saved under. It is then handed to a
 * DeviceDetailsAdapter whose only row is bound to it. While visible, the fragment pans the window
 * for the soft keyboard, sets the title and reports the screen for tracking; leaving it restores
 * resize mode.
 */
package app.devicesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.settings.text.DisplayNameSetting;

/**
 * Manages the device information, i.e. display name.
 */
public class DeviceDetailsFragment extends BaseSettingsFragment {

  /**
   * Receives the edited setting; it is called only from isBackNavigable, and only when the setting
   * reports a change.
   */
  public interface DisplayNameListener {
    /**
     * Called when the display name was changed.
     */
    void onDisplayNameChanged(DisplayNameSetting displayNameItem);
  }

  private DisplayNameSetting displayNameItem = null;
  private DeviceDetailsAdapter adapter = null;

  private DisplayNameListener listener2 = null;

  private ListView listView;

  @Override
  public boolean isBackNavigable() {
    // Back navigation is the only point where a change is reported; with no listener set, edits
    // are not reported at all.
    if (this.displayNameItem.isChanged() && this.listener2 != null) {
      this.listener2.onDisplayNameChanged(this.displayNameItem);
    }

    return super.isBackNavigable();
  }

  public void setListener(DisplayNameListener listener) {
    this.listener2 = listener;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Saved state wins over the arguments, so a recreated fragment keeps the value being edited
    // rather than the initial one.
    if (bundle != null) {
      this.displayNameItem =
          (DisplayNameSetting) bundle.getSerializable("display_name_item");
    }

    if (this.displayNameItem == null) {
      this.displayNameItem =
          (DisplayNameSetting) getArguments().getSerializable("display_name_item");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
    final View view = inflater.inflate(AppLayoutIds.devicesettings_device_details_fragment, null, false);

    listView = (ListView) view.findViewById(ViewIds.devicesettings_list);

    this.adapter = new DeviceDetailsAdapter(getBaseActivity().getBaseContext(), displayNameItem);
    listView.setAdapter(this.adapter);
    adapter.refresh();

    setHasOptionsMenu(true);

    return view;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Navigate up on home press
    if (item.getItemId() == android.R.id.home) {
      getBaseActivity().navigateBack();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Resize the window for the soft keyboard again once the fragment is left
    getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Pan the window for the soft keyboard while the fragment is shown
    getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getBaseActivity().setTitle(getString(StringResources.devicesettings_device_details_title));

    FrogCamApplication application = (FrogCamApplication) getBaseActivity().getApplication();
    application.trackScreen(getScreenName(), getBaseActivity(), DeviceDetailsFragment.class.getName());
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Stored under the key that onCreate reads back first.
    bundle.putSerializable("display_name_item", this.displayNameItem);
  }


  @Override
  public String getScreenName() {
    // This name is passed to trackScreen in onResume.
    return "Cam Settings - Details";
  }
}
