/*
 * Hosts a side navigation drawer around a content area for subclass screens. onCreate inflates the
 * drawer layout, wires an ActionBarDrawerToggle, and fills a ListView with MenuEntry items that
 * buildMenuItems derives from the shop configuration, the user profile and the session; the
 * entries are rebuilt on every drawer state change. Opening the drawer disconnects the bottom
 * fragment and starts menu screen tracking, and closing it ends that tracking and reconnects the
 * fragment. Tapping an entry reports the tap and runs its action, which usually opens another
 * activity and finishes this one. The drawer is locked closed whenever a fragment sits on the back
 * stack.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.ShopConfig;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.connection.ConnectionCallbacks;
import app.arch.binding.event.AnalyticsTracker;
import app.device.api.DeviceKind;
import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;

import com.google.common.base.Strings;
import com.dordanix.frogcam.about.AboutActivity;
import com.dordanix.frogcam.account.AccountActivity;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.device.CameraType;
import com.dordanix.frogcam.base.utilities.CameraUtils;
import com.dordanix.frogcam.base.utilities.MenuWidthResolver;
import com.dordanix.frogcam.cameraactivities.CameraActivitiesActivity;
import com.dordanix.frogcam.clips.CameraClipsActivity;
import com.dordanix.frogcam.device.DevicesActivity;
import com.dordanix.frogcam.deviceconnection.DeviceConnectionActivity;
import com.dordanix.frogcam.streaming.RecordActivity;
import com.dordanix.frogcam.tour.InfoTourFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import lombok.SneakyThrows;

/**
 * Activity with a navigation drawer and a content area with support for switching fragments.
 */
public abstract class NavigationDrawerActivity extends BaseActivity implements InfoTourFragment.InfoTourListener {

    /**
     * Sections a menu entry can belong to; every heading uses Header, so a lookup by section finds
     * only the first heading.
     */
    public enum MenuSection {
        Header, Devices, Clips, Events, Account, Tour, About, IPCam, Shop, Recorder;
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * shop result is received but not acted on.
     */
    private static final int ACTIVITY_DEVICE_CONNECTION = 0;
    private static final int ACTIVITY_SHOP = 1;

    /**
     * Resolved through Koin on the first getValue call, so the tracker is created only when screen
     * tracking first runs.
     */
    private Lazy<AnalyticsTracker> analytics = org.koin.java.standalone.KoinJavaComponent.inject(AnalyticsTracker.class);
    private ListView menuList = null;
    private DrawerLayout drawerLayout = null;
    private ActionBarDrawerToggle drawerToggle = null;
    /**
     * Locks the drawer and hides its indicator while any fragment is on the back stack, and
     * unlocks it once the stack is empty; onResume applies the same rule.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            int cnt = fm.getBackStackEntryCount();
            // hide menu button if this is NOT the bottom of the stack
            setMenuLocked(cnt > 0);
        }
    };
    /**
     * Set while the user drags the drawer so that open and close events are reported as swipes
     * rather than toggle taps.
     */
    private boolean menuDragging = false;
    /**
     * One-shot flag: set before a programmatic closeDrawer so the next open or close callback
     * skips its analytics and the fragment connect or disconnect, then clears itself.
     */
    private boolean suppressDrawerEvent = false;
    /**
     * Adapter position of this screen's default section, or -1 until selectSection finds it;
     * actions that keep this activity open move the highlight back to it.
     */
    private int selectedIndex = -1;

    /**
     * Begins the screen tracking process by starting the event and the tracker.
     */
    @SneakyThrows
    private void startScreenTimer() {
        // getScreenName returns a fixed non-empty name, so this branch runs; it pairs with
        // logScreenView, which reports the matching close event.
        if (!Strings.isNullOrEmpty(getScreenName())) {
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForOpenScreenEvent(getScreenName()));
            analytics.getValue().start();
        }
    }

    /**
     * Prepares the drawer toggle for the side menu.
     */
    private void setupDrawer() {

        // ActionBarDrawerToggle ties together the proper
        // interactions between the sliding drawer and the action bar app icon

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, false, DrawableIds.menu_button, StringResources.menu_open, StringResources.menu_close) {

            /** Called when the motion state of the drawer changes. */
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // STATE_SETTLING leaves the flag unchanged, so a drag that is released and then
                // settles still counts as a swipe when the drawer opens or closes.
                if (newState == DrawerLayout.STATE_IDLE)
                    menuDragging = false;
                else if (newState == DrawerLayout.STATE_DRAGGING)
                    menuDragging = true;
                // Rebuilding on each state change lets labels and the shop highlight follow the
                // session, e.g. the connect entry switching to its further-camera text once an IP
                // camera exists.
                refreshMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            @SneakyThrows
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Consumes the flag set by a menu action that closed the drawer itself, so no hide
                // event is logged and the bottom fragment is not reconnected here.
                if (suppressDrawerEvent) {
                    suppressDrawerEvent = false;
                    return;
                }
                EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder builder = new EventBuilder();
                if (menuDragging)
                    eventDispatcher.report(builder.eventForGestureSwipeEvent("Menu - Hide"));
                else
                    eventDispatcher.report(builder.eventForButtonTapEvent("Menu Toggle - Hide", null));
                // Ends the menu screen tracking started in onDrawerOpened before the content
                // underneath reconnects.
                logScreenView();
                ConnectionCallbacks bottomFrag = findBottomFragment();
                if (bottomFrag != null)
                    bottomFrag.connect();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            @SneakyThrows
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Same one-shot suppression as in onDrawerClosed; whichever of the two callbacks
                // fires first clears it.
                if (suppressDrawerEvent) {
                    suppressDrawerEvent = false;
                    return;
                }
                EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder builder = new EventBuilder();
                if (menuDragging)
                    eventDispatcher.report(builder.eventForGestureSwipeEvent("Menu - Show"));
                else
                    eventDispatcher.report(builder.eventForButtonTapEvent("Menu Toggle - Show", null));
                // While the drawer is open the content below stays disconnected and the menu is
                // tracked as its own screen.
                ConnectionCallbacks bottomFrag = findBottomFragment();
                if (bottomFrag != null)
                    bottomFrag.disconnect();
                startScreenTimer();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Prepares the menu list itself.
     */
    private void setupMenuList() {
        menuList = (ListView) findViewById(ViewIds.menu_list);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Based on the smallest screen side in dp, so the width is the same in portrait and
        // landscape.
        int deviceWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        float percentage = new MenuWidthResolver(getResources()).getMenuWidthPercentage();
        // Converts dp to pixels and truncates, e.g. 360 dp × 0.8 × density 3.0 gives 864 px.
        int finalWidth = (int) (deviceWidthDp * percentage * metrics.density);

        menuList.getLayoutParams().width = finalWidth;

        MenuEntry items[] = buildMenuItems();
        MenuAdapter menuAdapter = new MenuAdapter(getBaseContext(), items);
        menuList.setAdapter(menuAdapter);
        // Must follow setAdapter because selectSection reads the entries from the adapter; if no
        // entry has the default section, selectedIndex stays -1.
        selectSection(getDefaultSection());
        menuList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Refresh navigation drawer
     */
    private void refreshMenu() {
        MenuEntry items[] = buildMenuItems();
        // Relies on setupMenuList having already installed the adapter.
        MenuAdapter adapter = (MenuAdapter) menuList.getAdapter();
        adapter.setEntries(items);
    }

    /**
     * Build the navigation menu based on application flavor, shop and user configurations
     * @return The list of sections to be built on the Side Navigation Menu
     */
    private MenuEntry[] buildMenuItems() {

        final ShopConfig shopConfiguration = FrogCamApplication.getInstance().getShopConfig();
        UserSession session = UserSession.getInstance();

        AppConfiguration userConfiguration = session.getProfile();
        // The device kind of the default country decides this flag; together with ipCamConnected
        // it picks the connect and shop labels below.
        boolean isHardwareWorld = session.getDefaultCountry().getDeviceKind() == DeviceKind.HARDWARE;
        boolean ipCamConnected = session.hasDeviceOfType(CameraType.IPCAM, false);
        // A null package array and an empty one both count as having no packages.
        boolean hasPackages = session.getPackages() != null && session.getPackages().length > 0;

        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.menu_header_cameras), 0, 0, 0, MenuSection.Header, null, null));
        items.add(new MenuEntry(getString(StringResources.menu_camera_overview), 0, 0, DrawableIds.icon_menu_cameras, MenuSection.Devices, "Cameras", () -> openActivity(DevicesActivity.class)));
        items.add(new MenuEntry(getString(StringResources.alerts_and_events), 0, 0, DrawableIds.icon_menu_alerts, MenuSection.Events, "Events", () -> openActivity(CameraActivitiesActivity.class)));
        if (shopConfiguration.getShowClips())
            items.add(new MenuEntry(getString(StringResources.saved_clips), 0, 0, DrawableIds.icon_menu_clips, MenuSection.Clips, "Clips", () -> openActivity(CameraClipsActivity.class)));

        // The Connect heading appears when any of the three profile flags is set, while the IP
        // camera and recorder entries below also depend on further checks.
        boolean hasConnectOptions = userConfiguration.getIpCamAsRecorder() || userConfiguration.getSmartphoneAsRecorder() || userConfiguration.getEcommerce();

        // Header Connect
        if (hasConnectOptions)
            items.add(new MenuEntry(getString(StringResources.cameras_connect), 0, 0, 0, MenuSection.Header, null, null));

        if (isHardwareWorld && userConfiguration.getIpCamAsRecorder()) {
            int connectCamResId = ipCamConnected ? StringResources.menu_connect_further_cam : StringResources.menu_connect_cam;
            String connectCamText = SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), connectCamResId);
            items.add(new MenuEntry(connectCamText, 0, 0, DrawableIds.icon_menu_install_ipcam, MenuSection.IPCam, "Install", () -> {
                // This activity is not finished here, so the highlight moves from the tapped row
                // back to this screen's section before the connection flow starts; its result
                // arrives in onActivityResult.
                MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
                menuAdapter.setSelectedIndex(selectedIndex);
                openActivityForResult(DeviceConnectionActivity.class, ACTIVITY_DEVICE_CONNECTION);
            }));
        }
        if (CameraUtils.hasAnyCamera(getBaseContext()) && userConfiguration.getSmartphoneAsRecorder())
            items.add(new MenuEntry(getString(StringResources.menu_device_as_camera), 0, 0, DrawableIds.icon_menu_install_mobile, MenuSection.Recorder, "Record", () -> openActivity(RecordActivity.class)));

        // Example: hardware world with no packages and no IP camera gives the buy-camera text; any
        // package, a connected IP camera or a non-hardware country gives the plain shop text.
        int shopResId = hasPackages || ipCamConnected || !isHardwareWorld ? StringResources.menu_shop : StringResources.menu_buy_cam;
        String shopText = SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), shopResId);

        int background = 0;
        int bgSelected = 0;

        if (!hasPackages) {
            // highlight the shop item when the user has no packages
            background = DrawableIds.menu_cell_spot_background;
            bgSelected = DrawableIds.menu_cell_spot_background_selected;
        }

        // Shop
        if (userConfiguration.getEcommerce())
            items.add(new MenuEntry(shopText, background, bgSelected, DrawableIds.icon_menu_shop, MenuSection.Shop, "Shop", () -> {
                // The target activity comes from the shop configuration; the highlight is restored
                // because this activity stays open.
                Class<?> shopActivity = shopConfiguration.getShopActivity();
                MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
                menuAdapter.setSelectedIndex(selectedIndex);
                startActivityForResult(new Intent(NavigationDrawerActivity.this, shopActivity), ACTIVITY_SHOP);
            }));
        // Header
        items.add(new MenuEntry(getString(StringResources.general), 0, 0, 0, MenuSection.Header, null, null));
        items.add(new MenuEntry(getString(StringResources.user_account), 0, 0, DrawableIds.icon_menu_account, MenuSection.Account, "Account", () -> openActivity(AccountActivity.class)));
        if (userConfiguration.getTour())
            items.add(new MenuEntry(getString(StringResources.user_guide), 0, 0, DrawableIds.icon_menu_guide, MenuSection.Tour, "Tour", () -> {
                MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
                menuAdapter.setSelectedIndex(selectedIndex);
                // The tour replaces the content in place, so the drawer is closed with its
                // analytics and reconnect suppressed, and the action bar stays hidden until
                // onCloseRequested shows it again.
                NavigationDrawerActivity.this.suppressDrawerEvent = true;
                drawerLayout.closeDrawer(menuList);
                hideActionBar();
                showTourFragment();
            }));

        items.add(new MenuEntry(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.menu_about), 0, 0, DrawableIds.icon_menu_about, MenuSection.About, "About", () -> openActivity(AboutActivity.class)));

        // Entries keep insertion order, so the list always starts with the cameras heading and
        // ends with About.
        return items.toArray(new MenuEntry[items.size()]);
    }

    private void showTourFragment() {
        final InfoTourFragment infoTourFragment = new InfoTourFragment();
        // Puts the tour into the content container; onCloseRequested removes it again.
        replaceFragment(ViewIds.content_container, infoTourFragment);
    }

    @SneakyThrows
    private void logScreenView() {
        if (!Strings.isNullOrEmpty(getScreenName())) {
            // Reports the menu screen as closed and records a Screen view; runs on drawer close
            // and when the bottom screen pauses while the drawer is open.
            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForCloseScreenEvent());
            analytics.getValue().track("Screen", getScreenName());
        }
    }


    /** Name of the current screen for tracking purposes. */
    private String getScreenName() {
        return "Menu";
    }

    /**
     * Section selected initially in the menu.
     */
    public abstract MenuSection getDefaultSection();

    @Override
    public void pauseBottomScreen() {
        // With the drawer open the bottom content is already disconnected, so pausing only ends
        // menu tracking; the null check covers a layout that onCreate never inflated.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            logScreenView();
            return;
        }
        super.pauseBottomScreen();
    }

    @Override
    public void resumeBottomScreen() {
        // Mirror of pauseBottomScreen: with the drawer open, resuming restarts menu tracking and
        // leaves the bottom content disconnected.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            startScreenTimer();
            return;
        }
        super.resumeBottomScreen();
    }

    @Override
    public void pauseBottomScreenIfAllowed() {
        // openActivity sets back-disabled before finishing this activity, so leaving through the
        // menu skips the pause entirely.
        if (isBackDisabled())
            return;

        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            logScreenView();
            return;
        }
        super.pauseBottomScreenIfAllowed();
    }

    /**
     * Handle the child activity result in the parent activity
     * @param requestCode Request Code
     * @param resultCode Result Code
     * @param data Data to be sent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_DEVICE_CONNECTION:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful connection ending in one of these two results reopens the
                    // device list; other results and non-OK codes leave this screen as it is.
                    DeviceConnectionActivity.ExitResult result = (DeviceConnectionActivity.ExitResult) data.getSerializableExtra(DeviceConnectionActivity.EXTRA_RESULT);
                    if (result == DeviceConnectionActivity.ExitResult.SUCCEEDED_SHOW_DEVICES || result == DeviceConnectionActivity.ExitResult.SUCCEEDED_NEEDS_ACTIVATION) {
                        // A new device was added, so open the device list again.
                        MenuEntry entry = findMenuEntry(MenuSection.Devices);
                        // The Devices action opens DevicesActivity and finishes this activity; the
                        // null checks cover an adapter that has no such entry.
                        if (entry != null && entry.action != null)
                            entry.action.run();
                    }
                }
                break;
            case ACTIVITY_SHOP:
                break;
            default:
                // Request codes other than the two above are left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator after the configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if not initialized do not run this method.
        if (!FrogCamApplication.getInstance().isInitialized()) {
            return;
        }

        // Must come before setupDrawer: this call assigns drawerLayout, which the toggle needs.
        setContentView(AppLayoutIds.menu_activity);

        setupDrawer();
        setupMenuList();

        // Registered last, once the toggle and drawer exist for setMenuLocked; onDestroy removes
        // it.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the fragment manager stops calling back into this
        // activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            // Ignore other items.
            return false;

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0)
            // Ignore when we are not in main view (and no menu button is visible anyway).
            return false;
        // The toggle opens or closes the drawer for the home button; only if it declines does the
        // base class handle the item.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's restored open or closed state once creation has
        // finished.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager fm = getSupportFragmentManager();
        // Reapplies the back-stack rule so the lock matches the stack whenever the activity
        // resumes.
        setMenuLocked(fm.getBackStackEntryCount() > 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        // Only the menu layout becomes the window content; any other layout, set by a subclass
        // after super.onCreate, goes into the content container inside the drawer.
        if (layoutResID != AppLayoutIds.menu_activity) {
            ViewGroup contentFrame = (ViewGroup) drawerLayout.findViewById(ViewIds.content_container);
            ViewGroup contentView = (ViewGroup) inflater.inflate(layoutResID, null, false);
            contentFrame.removeAllViews(); // handle multiple calls
            contentFrame.addView(contentView); // inflate into container
        } else {
            drawerLayout = (DrawerLayout) inflater.inflate(layoutResID, null, false);
            super.setContentView(drawerLayout);
        }
    }

    public void setMenuLocked(boolean locked) {
        // Disabling the indicator removes the menu icon while the drawer is locked.
        drawerToggle.setDrawerIndicatorEnabled(!locked);
        if (locked) {
            // a sub-screen is shown: keep the menu closed
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // main screen: the menu may be opened
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void selectSection(MenuSection section) {
        MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
        // Selects the first entry whose section matches and stops; with no match selectedIndex
        // keeps its previous value.
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            if (((MenuEntry) menuAdapter.getItem(i)).section == section) {
                selectedIndex = i;
                menuAdapter.setSelectedIndex(selectedIndex);
                break;
            }
        }
    }

    private void openActivity(Class<? extends Activity> to) {
        // Menu destinations replace this screen: the one-argument form always finishes this
        // activity.
        openActivity(to, true);
    }

    /**
     * Opens the given activity and, if requested, finishes this one.
     */
    private void openActivity(Class<? extends Activity> to, boolean finishAfterLaunch) {
        Intent intent = new Intent(NavigationDrawerActivity.this, to);
        // Marks back as disabled when finishing, which makes pauseBottomScreenIfAllowed return
        // early while this activity closes.
        setBackDisabled(finishAfterLaunch);
        startActivity(intent);
        // Applies the fade animations to this transition, which requires it to follow
        // startActivity.
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        if (finishAfterLaunch)
            finish();
    }

    private void openActivityForResult(Class<? extends BaseActivity> to, int requestCode) {
        Intent intent = new Intent(NavigationDrawerActivity.this, to);
        // Unlike openActivity this keeps the current activity open, so onActivityResult can
        // receive the result.
        startActivityForResult(intent, requestCode);
    }

    private MenuEntry findMenuEntry(MenuSection section) {
        MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
        // Returns the first entry with the given section, or null when the adapter, its entries or
        // a match is missing.
        if (menuAdapter != null && menuAdapter.getEntries() != null) {
            for (MenuEntry entry : menuAdapter.getEntries()) {
                if (entry.section == section)
                    return entry;
            }
        }
        return null;
    }

    @Override
    public void onCloseRequested(InfoTourFragment tourFragment) {
        // Reverses the tour action by removing the fragment and showing the action bar it hid.
        removeFragment((BaseFragment) tourFragment);
        showActionBar();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * Launch the activity associated with the selected item in the menu.
         */
        @Override
        @SneakyThrows
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuAdapter menuAdapter = (MenuAdapter) menuList.getAdapter();
            // Highlights the tapped row first; actions that keep this activity open set the
            // highlight back to selectedIndex.
            menuAdapter.setSelectedIndex(position);
            MenuEntry selectedItem = (MenuEntry) parent.getAdapter().getItem(position);
            Runnable action = selectedItem.action;

            // Headings carry no tracking name, so tapping one reports nothing.
            if (selectedItem.trackingName != null) {
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent(selectedItem.trackingName, selectedItem.title));
            }
            // Headings have no action and are skipped by the else branch, so tapping one leaves
            // the drawer open; a non-heading entry without an action closes the drawer quietly.
            if (action != null)
                action.run();
            else if (!selectedItem.isHeader()) {
                suppressDrawerEvent = true;
                drawerLayout.closeDrawer(menuList);
            }
        }
    }

}
