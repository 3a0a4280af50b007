/*
 * Backs a list with two sections: the subscription as a single row, then one checkbox row per
 * device. The adapter keeps the chosen device. When none is chosen yet, the first device becomes
 * the default while sections are built, and tapping a device row makes it the selection and
 * refreshes the list. setDevices replaces the device array but does not refresh by itself.
 */
package app.prinotor;

import android.content.Context;

import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.base.api.data.device.DeviceInfo;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;
import com.dordanix.frogcam.base.list.item.CheckBoxListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A list view adapter that shows the subscription and the devices it can be assigned to.
 */
public class DeviceListAdapter extends BaseListAdapter {

  // The subscription to use when assigning
  private Subscription subscription =
      null;

  // the available devices.
  private DeviceInfo[] devices;

  // The currently selected device, i.e. to assign to
  private DeviceInfo selectedDevice;


  public DeviceListAdapter(Context context, Subscription subscription, DeviceInfo[] devices) {
    
    super(context);
    this.subscription = subscription;
    this.devices = devices;
  }

  @Override
  public LinkedHashSet<Integer> getLayoutIds() {
    final AdapterContext adapterContext = getAdapterContext();
    LinkedHashSet<Integer> layouts = super.getLayoutIds();
    layouts.add(SubscriptionRowItem.getItemLayout(adapterContext));
    layouts.add(CheckBoxListItem.getLayoutId(adapterContext));
    return layouts;
  }

  public DeviceInfo getSelectedDevice(){
    return this.selectedDevice;
  }

  @Override
  protected List<ListSection> createSections() {

    // The subscription section
    List<ListItem> subscriptionRows = new ArrayList<>();
    subscriptionRows.add(new SubscriptionRowItem(subscription));

    // The subscription is in its own section
    ListSection subscriptionSection = new ListSection();
    subscriptionSection.setHeaderHeight(30);
    subscriptionSection.setBottomSpacing(30);
    subscriptionSection.setItems(subscriptionRows);

    // Build the rows containing device names
    List<ListItem> deviceRows = new ArrayList<>();

    // A null device array, as passed by PrinoTorFragment before loading finishes, yields an empty
    // device section.
    if (this.devices != null) {
      for (final DeviceInfo device : devices) {
        // Defaults to the first device: for [A, B] with nothing chosen, A is selected and its row
        // checked. An earlier choice stays in place on later rebuilds.
        if (this.selectedDevice == null) {
          this.selectedDevice = device;
        }
        deviceRows.add(createDeviceRow(device));
      }
    }

    final ListSection deviceSection = new ListSection();
    deviceSection.setItems(deviceRows);

    List<ListSection> sections = new ArrayList<>();
    sections.add(subscriptionSection);
    sections.add(deviceSection);

    return sections;
  }

  protected ListItem createDeviceRow(DeviceInfo device) {
    final CheckBoxListItem row = new CheckBoxListItem();
    row.setTitle(device.getDisplayName());
    row.setEventLabel("Device");

    // Only the row that equals the selected device starts checked.
    if (device.equals(this.selectedDevice)) {
      row.setChecked(true);
    }

    // The checked flag is ignored: any tap on a row selects that device, and the refresh lets the
    // check marks follow the new selection.
    row.setListener((CheckBoxListItem.CheckBoxListener) (item, checkBox, checked) -> {
      this.selectedDevice = device;
      DeviceListAdapter.this.refresh();
    });

    return row;
  }

  public void setDevices(DeviceInfo[] devices){
    this.devices = devices;
  }
}
