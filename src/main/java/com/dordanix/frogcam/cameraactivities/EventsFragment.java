/*
 * Lists camera alerts and events through a CameraActivitiesAdapter and hands a playback queue to
 * the host activity when a row is tapped. A CameraActivitiesFilter is restored in onCreate from
 * saved state or arguments, passed to the adapter in onCreateView, and replaced through the filter
 * dialog, after which the adapter reloads. The first load starts in onStart. The adapter
 * listener's onLoaded then clears unread counts on the filtered devices and opens any event UUID
 * passed in the arguments. A banner ad with a list footer that reserves room for it is set up only
 * when the shop config shows ads and no subscription is active.
 */
package com.dordanix.frogcam.cameraactivities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.advertising.BannerAdModel;
import app.drawable.AppLayoutIds;
import app.drawable.ColorIds;
import app.drawable.FrogCamApplication;
import app.drawable.MenuIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.stream.StreamUrls;
import analytics.event.EventBuilder;

import com.google.android.gms.ads.AdView;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.Artifact;
import com.dordanix.frogcam.base.api.data.Event;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.filter.FilterDialogFragment;
import com.dordanix.frogcam.base.filter.FilterObject;
import com.dordanix.frogcam.cameraactivities.filter.CameraActivitiesFilter;
import com.dordanix.frogcam.cameraactivities.filter.EventsFilterFragment;
import com.dordanix.frogcam.player.PlayerElement;
import com.dordanix.frogcam.shop.model.BillingInterface;
import com.evvoto.businesslogic.api.CloudException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// This fragment shows the camera activities (alerts and events).
// View has a list of alert and event elements
// And play button to watch the corresponding event
// The fragment contains advertisements block
public class EventsFragment extends BaseFragment {
    /**
     * Bundle key used both for the newInstance argument and for saved instance state;
     * restoreFilter checks saved state first.
     */
    public static final String FILTER_ARG_KEY = EventsFragment.class.getCanonicalName() + ".filter";
    /**
     * Argument key for an event to scroll to and open after loading; scrollToRequestedEvent
     * removes it once read.
     */
    public static final String EVENT_UUID_ARG_KEY = EventsFragment.class.getCanonicalName() + ".event_uuid";

    /**
     * Contract the host activity must implement; onAttach casts the context to it and throws
     * otherwise.
     */
    public interface PlaybackListener {
        void playEvents(ArrayList<PlayerElement> listOfQueueVideosForPlay, int i);
    }

    /**
     * Never null once restoreFilter has run in onCreate, which onPrepareOptionsMenu relies on when
     * calling isDefault.
     */
    private CameraActivitiesFilter filter = null;
    private ListView listView = null;
    private CameraActivitiesAdapter adapter = null;
    /**
     * Makes onStart trigger a load only once; onError sets it back to true when a failure arrives
     * while the fragment is added but not resumed, so the next onStart retries.
     */
    private boolean firstLoad = true;
    private PlaybackListener playbackListener = null;
    private AdView adView = null;
    /**
     * Stays null unless a banner was configured in onCreateView; onResume uses that null check to
     * skip all ad handling.
     */
    private BannerAdModel adController = null;
    private BillingInterface adsEntitlement = null;

    /**
     * Resets the unread event count to zero for the devices the current filter names, or for every
     * session device when the filter names none. Ids with no matching session device are skipped.
     */
    private void loadFilterSources() {
        List<Device> requestedDevices = new ArrayList<Device>();

        UserSession userSession = UserSession.getInstance();
        if(this.filter != null && this.filter.getDeviceIds().size() > 0) {
            for (String deviceUUID : this.filter.getDeviceIds()) {
                Device thisDevice = userSession.findDeviceById(deviceUUID);
                if (thisDevice != null) {
                    requestedDevices.add(thisDevice);
                }
            }
        } else {
            if(userSession.getDevices() != null) {
                requestedDevices = Arrays.asList(userSession.getDevices());
            }
        }

        for (Device thisDevice : requestedDevices) {
            thisDevice.setUnreadEventCount(0, getActivity().getBaseContext());
        }
    }

    /**
     * The dialog gets a new CameraActivitiesFilter built from the current one, and the field is
     * reassigned only in onFilterApplied, so dismissing the dialog without applying leaves the
     * active filter as it was.
     */
    private void showFilterDialog() {
        final FilterDialogFragment dialog = FilterDialogFragment.newInstance(getString(StringResources.filter_events),
                EventsFilterFragment.class, new CameraActivitiesFilter(filter));
        dialog.setListener(new FilterDialogFragment.FilterListener() {
            @Override
            public void onFilterApplied(FilterObject filterObj) {
                filter = (CameraActivitiesFilter) filterObj;
                dialog.dismiss();
                // The filter is handed to the adapter before refresh so the reload runs with the
                // new criteria.
                adapter.setFilter(filter);

                showProgress();
                adapter.refresh();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Runs after each successful load. It finds the first EventItem whose event UUID equals the
     * requested one, scrolls to it and opens playback; rows that are not EventItem are skipped.
     */
    private void scrollToRequestedEvent() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        String requestedEventUUID = args.getString(EVENT_UUID_ARG_KEY);
        if (Strings.isNullOrEmpty(requestedEventUUID)) {
            return;
        }

        int listSize = adapter.getCount();
        for (int itemPos = 0; itemPos < listSize; itemPos++) {
            Object listItemObj = adapter.getItem(itemPos);
            if (listItemObj instanceof EventItem) {
                EventItem eventItem = (EventItem) listItemObj;
                if (eventItem.getEvent().getUuid().equals(requestedEventUUID)) {
                    listView.smoothScrollToPosition(itemPos);
                    openEvent(eventItem);
                    break;
                }
            }
        }

        // Clear argument to prevent unexpected re-attempt
        args.remove(EVENT_UUID_ARG_KEY);
    }

    // Public
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rethrows with a message naming the required interface, so a host without
        // PlaybackListener fails at attach time rather than on first playback.
        try {
            playbackListener = (PlaybackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    PlaybackListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so setupListView builds the adapter with the restored filter.
        restoreFilter(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only the camera activities items remain;
        // onPrepareOptionsMenu expects the filter action at index 0.
        menu.clear();
        inflater.inflate(MenuIds.camera_activities, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = FrogCamApplication.getAppContext();
        View view = inflater.inflate(AppLayoutIds.camera_activities_fragment, null, false);

        // Configure list view
        listView = (ListView) view.findViewById(ViewIds.events_list);

        // Get entitlements
        FrogCamApplication appContext = FrogCamApplication.getInstance();
        adsEntitlement = appContext.getBilling();

        // Configure 'no items' message
        View emptyView = view.findViewById(ViewIds.list_empty);
        TextView descriptionView = (TextView) view.findViewById(ViewIds.list_empty_text);
        descriptionView.setText(StringResources.events_no_data_description);
        // The list shows this view in place of its rows while the adapter has no items.
        listView.setEmptyView(emptyView);

        setupListView(listView);

        // Swipe refresh ability
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_refresh_container);
        swipeRefresh.setColorScheme(
                ColorIds.common_refresh_control_background,
                ColorIds.common_refresh_control_background,
                ColorIds.common_refresh_control_background,
                ColorIds.common_refresh_control_background);

        swipeRefresh.setOnRefreshListener(() -> {
            // Analytics: Swipe Refresh
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForGestureSwipeEvent("Pull to Refresh"));

            // The swipe spinner is dismissed at once and the fragment's own progress indicator is
            // shown until the adapter reports onLoaded or onError.
            swipeRefresh.setRefreshing(false);
            showProgress();
            adapter.refresh();
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only with the list at its very top: the first visible
                // item is row 0 and its top is not above the list edge. With row 0 scrolled up by
                // 20 pixels, getTop returns -20 and the gesture is disabled, so a downward swipe
                // scrolls the list instead.
                int topRowVerticalPos = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(firstVisibleItem == 0 && topRowVerticalPos >= 0);
            }
        });

        // Configure the view that will be used to display banner ads.
        if(appContext.getShopConfig().getShowAds()) {

            // Use banner ads unless the ad free user-in app purchase is supported and purchased
            if (adsEntitlement == null || !adsEntitlement.hasActiveSubscription()) {

                adView = (AdView) view.findViewById(ViewIds.camActivitiesBannerAdView);

                // Add a footer to the list view to reserve room for the banner at the bottom of the list view
                View footerView = View.inflate((Context) ctx, AppLayoutIds.listview_footer, (ViewGroup) null);
                // Added as a non-selectable footer so the last rows can scroll above the banner
                // instead of staying under it.
                listView.addFooterView(footerView, null, false);
                adController = new BannerAdModel(adView, appContext.getEventDispatcher());
            }
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_filter_camera_activities) {
            // While a load is in progress the filter action is ignored and false is returned, so
            // the filter cannot change mid-load.
            if (!getBaseActivity().isProgressShown()) {
                // Analytics: Filter
                FrogCamApplication appContext = FrogCamApplication.getInstance();
                appContext.getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Filter - Nav", item.getTitle().toString()));

                showFilterDialog();
                return true;
            } else {
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending image requests tagged by the adapter so thumbnail loads stop while
        // paused.
        Picasso.with(FrogCamApplication.getAppContext()).cancelTag(CameraActivitiesAdapter.TAG);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the filter action is the first item of the inflated menu.
        MenuItem filterMenuItem = menu.getItem(0);
        // For enabling the menu item need to satisfy :
        //  1. there are some data in EventList
        // or
        //  2. the filter is not in its default state
        boolean filterStateAllowToEnableFilterItem =
                !(adapter.getCount() <= 0 && (filter).isDefault());
        if(filterStateAllowToEnableFilterItem){
            filterMenuItem.setEnabled(true);
            filterMenuItem.getIcon().setAlpha(255); // fully opaque icon
        } else {
            filterMenuItem.setEnabled(false);
            filterMenuItem.getIcon().setAlpha(90);  // set alpha transparency channel, the value must be in the range from 0 to 255
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setTitle(StringResources.alerts_and_events);

        // Analytics: Screen Tracking
        FrogCamApplication application = (FrogCamApplication) getBaseActivity().getApplication();
        application.trackScreen(getScreenName(), getBaseActivity(), EventsFragment.class.getName());

        // Configure the view that will be used to display ADS
        // Resume the AdView.
        if(adController != null) {

            // Handle the Advertisement
            // - Make ad disappear if user made an in app purchase to avoid ads
            // - Otherwise show the ad view and refresh the banner
            if((adsEntitlement != null) && (adsEntitlement.hasActiveSubscription())) {
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
                adController.refresh();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so restoreFilter prefers it over the original argument after recreation.
        outState.putParcelable(FILTER_ARG_KEY, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

        if(firstLoad) {
            firstLoad = false;
            showProgress();
            adapter.refresh();
        }
    }

    /**
     * Both parameters are optional. An empty device leaves no filter argument, so restoreFilter
     * falls back to a default filter, and an empty event UUID means nothing is opened after
     * loading.
     */
    public static EventsFragment newInstance(String device, String eventUUID) {
        Bundle args = new Bundle();
        if (!Strings.isNullOrEmpty(device)) {
            FilterObject filter = new CameraActivitiesFilter();
            filter.getDeviceIds().add(device);
            args.putParcelable(FILTER_ARG_KEY, filter);
        }
        if (!Strings.isNullOrEmpty(eventUUID)) {
            args.putString(EVENT_UUID_ARG_KEY, eventUUID);
        }

        EventsFragment fragment = new EventsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Private
    private void setupListView(ListView listView) {
        // The adapter is created once and reused if the view is recreated; the listener and click
        // handler are set on every call.
        if (adapter == null) {
            adapter = new CameraActivitiesAdapter(getBaseActivity().getBaseContext(), filter);
        }
        adapter.setListener(new CameraActivitiesAdapter.AdapterListener() {
            @Override
            public void onPlayClicked(EventItem event, int pos) {
                openEvent(event);
            }

            @Override
            public void onError(Exception e) {
                // Fragment can receive data after destroyed
                if (isAdded() && !isResumed()) firstLoad = true;
                if (isAdded() && isResumed()) {
                    hideProgress();
                    // An expired session restarts the session instead of showing an error dialog.
                    if(e instanceof CloudException && ((CloudException) e).isSessionExpired()) {
                        getBaseActivity().restartSession();
                    } else {
                        new CloudExceptionDialogBuilder(e, getContext())
                                .setTitle(getString(StringResources.events_loading_failed_alert_title))
                                .setMessage(getString(StringResources.events_loading_failed_alert_message))
                                .build().show(getBaseActivity().getSupportFragmentManager(), null);
                    }
                }
            }

            @Override
            public void onLoaded() {
                // Fragment can receive data after destroyed
                if (isAdded() && isResumed()) {
                    hideProgress();
                    // Recomputes the filter item's enabled state now that the item count is known.
                    getBaseActivity().invalidateOptionsMenu();

                    loadFilterSources();
                    // Reached only after a successful load while resumed, so the requested event
                    // is searched among the loaded rows.
                    scrollToRequestedEvent();
                }
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads through the parent's adapter because adding a footer makes the list wrap the
            // adapter, and positions include the footer row; the footer fails the instanceof
            // check.
            Object obj = parent.getAdapter().getItem(position);
            if (obj instanceof EventItem) {
                EventItem event = (EventItem) obj;

                // Analytics: Tap PLAY
                FrogCamApplication appContext = FrogCamApplication.getInstance();
                appContext.getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Play", null));

                openEvent(event);
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * Builds a playback queue of every EventItem with a clip artifact, in list order, and passes
     * it to the host with the index of the chosen event. Events without a clip are left out, so
     * queue indices differ from list positions: with rows A (clip), B (no clip), C (clip), C's
     * element sits at queue index 1, not list position 2.
     */
    private void openEvent(EventItem eventItem) {
        UserSession session = UserSession.getInstance();
        ArrayList<PlayerElement> listOfQueueVideosForPlay = new ArrayList<>();
        List<Object> listItems = adapter.getItems();
        // Stays 0 when no queued element matches the chosen event.
        int selectedElementIndex = 0;

        for (int position = 0; position < listItems.size(); position++) {
            if (listItems.get(position) instanceof EventItem) {
                EventItem item = (EventItem) listItems.get(position);
                Event e = item.getEvent();
                if (e.getClipArtifact() != null) {
                    Device device = session.findDeviceById(e.getDeviceUuid());

                    Artifact artifact = e.getClipArtifact();
                    StreamUrls uri = artifact.getPlayUrls();

                    // When the event's device is not found in the session, the item title is used
                    // as the device name.
                    PlayerElement playerElement = new PlayerElement(uri, item.getTitle(), new Date(e.getStartTime()),
                            device != null ? device.getDisplayName() : item.getTitle(),
                            e.getDeviceUuid(),
                            artifact.getStartTime(),
                            new Date(e.getEndTime()));
                    playerElement.setImage(item.getImage());
                    listOfQueueVideosForPlay.add(playerElement);

                    if (e.getUuid() == eventItem.getEvent().getUuid()) {
                        selectedElementIndex = listOfQueueVideosForPlay.size() - 1;
                    }
                }
            }
        }

        // Null before onAttach; in that case the queue is built but not delivered.
        if (playbackListener != null) {
            playbackListener.playEvents(listOfQueueVideosForPlay, selectedElementIndex);
        }
    }

    /**
     * Precedence is saved state, then arguments, then a new default filter, so the field is never
     * left null.
     */
    private void restoreFilter(Bundle savedInstanceState) {
        FilterObject filterObject = null;

        if (savedInstanceState != null) {
            filterObject = savedInstanceState.getParcelable(FILTER_ARG_KEY);
        }

        if (filterObject == null && getArguments() != null) {
            filterObject = getArguments().getParcelable(FILTER_ARG_KEY);
        }

        if (filterObject instanceof CameraActivitiesFilter) {
            filter = (CameraActivitiesFilter) filterObject;
        } else {
            filter = new CameraActivitiesFilter();
        }
    }

    ///////////////////////////////////
    // BaseFragment
    ///////////////////////////////////
    @Override
    public String getScreenName() {
        // Name reported by the screen tracking call in onResume.
        return "Events";
    }
}
