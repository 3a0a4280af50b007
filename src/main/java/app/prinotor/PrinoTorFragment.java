/*
 * Lets the user pick one of their devices and assign a subscription to it through the billing API.
 * On every resume it dismisses any dialog it was showing and fetches the devices for the
 * subscription. The results fill a DeviceListAdapter, and the adapter's current selection is what
 * an assignment request sends. Outcomes are forwarded to the host, which must implement
 * PrinoTorListener: the assignment succeeded, a failed load should be retried, or no devices are
 * available. Network callbacks run on the main thread and are ignored unless the fragment is still
 * added and resumed.
 */
package app.prinotor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.Subscription;
import com.dordanix.frogcam.base.api.data.device.DeviceInfo;
import com.dordanix.frogcam.base.api.data.device.DeviceInfoList;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.BaseDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.BillingService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;

/**
 * Assign a Subscription to a device
 */
public class PrinoTorFragment extends BaseFragment {

  private ListView listView;
  private DeviceListAdapter adapter;
  private Button assignCameraButton;


  /**
   * Created for each fragment instance with the user token; both requests go through it.
   */
  BillingService subscriptionService =
      new ApiFactory(TokenType.USER_TOKEN).createApi(BillingService.class);

  // The subscription to use
  private Subscription subscription =
      null;

  // the dialog we're displaying (if any)
  private BaseDialogFragment dialog = null;

  /**
   * Implemented by the host activity; onAttach enforces this.
   */
  public interface PrinoTorListener {
    void onAssigned();
    void onRetry();
    void onNoDevices();
  }

  private PrinoTorListener listener = null;

  /**
   * Sends the selected device and the subscription. On success it shows an alert whose continue
   * action tells the host the assignment finished. On failure it restarts the session for
   * recoverable cloud errors, or otherwise shows an error dialog with no continue action.
   */
  private void requestAssignment() {
    
    showProgress();
    subscriptionService
      .assignSubscription(adapter.getSelectedDevice().getUuid(), subscription.getUuid())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe((io.reactivex.functions.Consumer<Subscription>) assigned-> {
        // Results arriving after the fragment was paused or detached are dropped; getString and
        // showing dialogs need an attached, active fragment.
        if (isAdded() && isResumed()) {
          UserSession.getInstance().removeShare(assigned);

          hideProgress();
          final AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(
              getString(StringResources.subscription_assignment_assigned_alert_title),
              String.format(
                  getString(StringResources.subscription_assignment_assigned_alert_message),
                  assigned.getName(),
                  adapter.getSelectedDevice().getDisplayName()));
          alertDialog.setContinueAction(() -> notifyFinished());
          alertDialog.show(getFragmentManager(), null);
          this.dialog = alertDialog;
        }
      }, error -> {
        if (isAdded() && isResumed()) {
          hideProgress();
          if (getBaseActivity().isRecoverableCloudError(error)) {
            getBaseActivity().restartSession();
          } else {
            this.dialog = new CloudExceptionDialogBuilder(error, getContext()).build();
            this.dialog.show(getBaseActivity().getSupportFragmentManager(), null);
          }
        }
      });
  }


  /**
   * Fetch the devices for the subscription.
   */
  private void loadDevices() {

    showProgress();
    subscriptionService.acceptSubscription(subscription.getUuid())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe((io.reactivex.functions.Consumer<DeviceInfoList>) devices -> {
          if (isAdded() && isResumed()) {
            hideProgress();
            // An empty list leaves the adapter untouched and instead asks the host, through the
            // alert's continue action, to handle having no devices.
            if (devices.size() > 0) {
              final DeviceInfo[] array = new DeviceInfo[devices.size()];
              devices.toArray(array);
              // setDevices does not refresh on its own, so the explicit refresh follows.
              adapter.setDevices(array);
              adapter.refresh();
            } else {
              final AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(
                  getString(StringResources.subscription_assignment_no_devices_alert_title),
                  getString(StringResources.subscription_assignment_no_devices_alert_message));
              alertDialog.setContinueAction(() -> notifyNoDevices());
              alertDialog.show(getFragmentManager(), null);
              this.dialog = alertDialog;
            }
          }
        }, error -> {
          if (isAdded() && isResumed()) {
            hideProgress();
            if (getBaseActivity().isRecoverableCloudError(error)) {
              getBaseActivity().restartSession();
            } else {
              // Unlike an assignment failure, a failed load offers a continue action that asks the
              // host to retry.
              this.dialog =
                  new CloudExceptionDialogBuilder(error, getContext())
                      .setContinueAction(() -> notifyRetry())
                      .build();
              this.dialog.show(getBaseActivity().getSupportFragmentManager(), null);
            }
          }
        });
  }

  private void notifyFinished() {
    // defer to the listener, if any
    if (this.listener != null) {
      this.listener.onAssigned();
    }
  }

  private void notifyRetry() {
    if (this.listener != null) {
      this.listener.onRetry();
    }
  }

  private void notifyNoDevices() {
    if (this.listener != null) {
      this.listener.onNoDevices();
    }
  }


  /**
   * The subscription travels in the arguments under the same key that onSaveInstanceState uses, so
   * onCreate reads either source the same way.
   */
  public static PrinoTorFragment newInstance(Subscription subscription) {

    final PrinoTorFragment fragment = new PrinoTorFragment();

    final Bundle bundle = new Bundle();
    bundle.putSerializable("Subscription", subscription);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host context must implement PrinoTorListener; otherwise attaching fails with a
      // ClassCastException naming the context and the interface.
      this.listener = (PrinoTorListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.toString() + " must implement " + PrinoTorListener.class
              .getCanonicalName());
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Saved state is preferred and the arguments are the fallback; both may be absent, which
    // leaves subscription null.
    if (bundle != null) {
      this.subscription = (Subscription) bundle.getSerializable("Subscription");
    }
    if (this.subscription == null && getArguments() != null) {
      this.subscription = (Subscription) getArguments().getSerializable("Subscription");
    }

    setHasOptionsMenu(true);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Menu item id 1 is the one onOptionsItemSelected checks to start an assignment.
    menu.add(Menu.NONE, 1, 1,
        getString(StringResources.subscription_assignment_menu_assign))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
    View view = inflater.inflate(AppLayoutIds.subscription_assignment_fragment, null, false);

    listView = (ListView) view.findViewById(ViewIds.subscription_assignment_list);
    // Add the list view footer, which contains a button to assign the camera to the subscription.
    adapter = new DeviceListAdapter(getBaseActivity().getBaseContext(), subscription, null);

    View footer =
        inflater.inflate(AppLayoutIds.subscription_assignment_fragment_list_footer, null, false);
    assignCameraButton = footer.findViewById(ViewIds.subscription_assign_camera_button);
    // The footer button and the menu item both call requestAssignment. They report different
    // analytics labels, Assign and Assign - Nav, to tell the two apart.
    assignCameraButton.setOnClickListener(v -> {

      FrogCamApplication
          .getInstance()
          .getEventDispatcher()
          .report(
              new analytics.event.EventBuilder().eventForButtonTapEvent(
                  "Assign",
                  assignCameraButton.getText().toString()));
      requestAssignment();
    });
    // The footer is added before setAdapter, which ListView requires on older Android versions.
    listView.addFooterView(footer);

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(adapter.getOnItemClickListener());

    // The adapter starts with a null device array, so this first refresh shows only the
    // subscription row until loadDevices supplies devices.
    adapter.refresh();

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == 1) {
      FrogCamApplication
          .getInstance()
          .getEventDispatcher()
          .report(
              new analytics.event.EventBuilder().eventForButtonTapEvent(
                  "Assign - Nav",
                  item.getTitle().toString()));
      requestAssignment();
      // Returning true consumes the event, so the base class does not also handle it.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Any dialog from the previous foreground period is dismissed, because loadDevices is about to
    // run again and may show a new one.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }

    loadDevices();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putSerializable("Subscription", this.subscription);
  }
}
