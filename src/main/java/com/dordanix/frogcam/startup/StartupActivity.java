/*
 * Runs the app's startup checks as a chain of steps, then opens the screen that should follow.
 * Each step in continueStartup returns true when it is done or skipped; it returns false when it
 * has started async work, shown a dialog or left the screen. Async callbacks and dialog continue
 * actions call continueStartup again, and it re-runs the chain from the top. Flags on the activity
 * make finished steps pass at once. onPause clears the subscriptions and resets some flags so that
 * those steps are retried on the next onResume. The resumed flag, read through isPaused, drops
 * results that arrive while the activity is paused.
 */
package com.dordanix.frogcam.startup;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ServiceKeys;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.security.keystore.SecureTokenStore;
import app.environment.EnvironmentSettingsActivity;
import app.config.environment.BuildEnvironment;
import app.config.environment.EnvironmentProvider;
import app.account.GetAccountUseCase;
import app.account.SyncAccountUseCase;
import analytics.event.Event;
import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;
import app.features.countries.SyncCountriesUseCase;
import app.notification.endpoint.DeleteCurrentMobileEndpointUseCase;
import app.notification.endpoint.MobileEndpointLookup;
import app.notification.endpoint.SyncMobileEndpointsUseCase;
import feature.security.certificate.RefreshCertificatesUseCase;
import app.session.login.LoginCallback;
import app.mfa.MfaAdvertStatusStore;
import app.verification.MfaType;
import app.device.api.Country;
import app.user.User;
import app.user.UserProvider;
import app.arch.binding.optional.DataStreams;
import app.arch.binding.event.AnalyticsTracker;
import app.model.rx.RxExtensionsKt;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tagmanager.TagManager;
import com.google.common.base.Strings;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dordanix.frogcam.authentication.AuthenticationActivity;
import com.dordanix.frogcam.authentication.welcome.WelcomeFragment;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.InAppRatingFlow;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.AppVersionCheck;
import com.dordanix.frogcam.base.api.data.DevicesOverview;
import com.dordanix.frogcam.base.api.data.LegalDocuments;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.BaseDialogFragment;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.LegalDocumentService;
import com.dordanix.frogcam.base.service.SettingsService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.utilities.AdvertisingIdHelper;
import com.dordanix.frogcam.base.utilities.AppStartCounter;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;
import com.dordanix.frogcam.base.utilities.StoreLinkUtils;
import com.dordanix.frogcam.base.utilities.ZendeskHelper;
import com.dordanix.frogcam.cameraactivities.CameraActivitiesActivity;
import com.dordanix.frogcam.device.DevicesActivity;
import com.dordanix.frogcam.deviceconnection.DeviceConnectionActivity;
import com.dordanix.frogcam.features.mfa.advert.MfaAdvertFragment;
import com.dordanix.frogcam.legaldocuments.LegalDocumentsActivity;
import com.dordanix.frogcam.shop.ShopActivity;
import com.dordanix.frogcam.shop.model.BillingInterface;
import com.dordanix.frogcam.streaming.RecordActivity;
import com.dordanix.frogcam.tour.InfoTourFragment;
import com.evvoto.businesslogic.api.CloudException;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;

/**
 * Shows a loading animation when the user starts the app and runs the startup checks in
 * onResume (security provider, certificates, client, tag manager container, advertising id,
 * app version, Google Play Services, configuration, user, billing, legal documents, devices and
 * push registration) before the next screen is opened.
 * <p/>
 * If a check fails, an error dialog is shown from which the checks can be continued.
 */
public class StartupActivity extends BaseActivity implements WelcomeFragment.WelcomeListener,
        InfoTourFragment.InfoTourListener {


    /**
     * Key under which trackRatingStart is saved, so a recreated activity keeps the decision made
     * on its first creation instead of working it out again after the user has signed in.
     */
    private static final String EXTRA_TRACK_IN_APP_RATING_START = "track_in_app_rating_start";

    /**
     * Resolved lazily through Koin; getValue creates or fetches the tracker on first use, which is
     * only at the points where screen tracking starts.
     */
    private Lazy<AnalyticsTracker> analytics = org.koin.java.standalone.KoinJavaComponent.inject(AnalyticsTracker.class);
    /**
     * True only between onResume and onPause; isPaused reads it so that async callbacks arriving
     * after a pause do nothing.
     */
    private boolean resumed = false;
    /**
     * Set by onActivityResult or by onResume itself when a fragment is showing; it keeps the next
     * onResume from re-running the chain and is cleared at the end of that onResume.
     */
    private boolean resultPending = false;

    private ImageView logoView = null;
    private BaseDialogFragment currentDialog = null;
    /**
     * Set after the authentication screen returns RESULT_OK, so openMainScreen shows the welcome
     * fragment instead of going to devices.
     */
    private boolean authCompleted = false;
    /**
     * Tag manager container load attempts since the last onPause; at 2 or more
     * checkDeviceConnection gives up and passes, and the screen-tracking overrides treat the user
     * as able to leave the welcome fragment.
     */
    private int loadAttempts = 0;
    private boolean securityProviderRequested = false;
    /**
     * Set when the advertising id can't be fetched because of Play Services, so checkAdvertisingId
     * passes; reset in onPause so the fetch is tried again.
     */
    private boolean advertisingIdSkipped = false;
    /**
     * Once true, checkAppVersion passes for the rest of this activity's life; onPause does not
     * reset it.
     */
    private boolean versionCheckSkipped = false;
    /**
     * Server answer for the installed version, cached so that re-runs of the chain can show the
     * update dialog again without a second request.
     */
    private AppVersionCheck versionInfo = null;
    private boolean configRequested = false;
    /**
     * Guards the background account sync so it is started at most once per activity instance,
     * however often ensureUserLoaded runs.
     */
    private boolean userInfoRequested = false;
    /**
     * True when this start began without a signed-in user; openMainScreen then counts the start
     * for the in-app rating flow.
     */
    private boolean trackRatingStart = false;

    /**
     * Set before the endpoint sync starts and never reset, so the sync runs once per activity
     * instance whether it succeeds or fails.
     */
    private boolean settingsRequested = false;
    /**
     * Set only when the refresh succeeds, so after a failure the dialog's continue action makes
     * refreshCertificates try again.
     */
    private boolean certificatesRefreshed = false;
    /**
     * Client init is synchronous, so this flag is set once and the step passes from then on.
     */
    private boolean clientInitialized = false;
    /**
     * Blocks a second connect while one is running; it stays true after completion and is reset
     * only in onPause.
     */
    private boolean billingConnecting = false;
    /**
     * Legal document status from the server; null means not fetched yet, and it is set back to
     * null before the activity hands over to the legal documents screen.
     */
    private LegalDocuments legalDocuments = null;

    /**
     * Holds every rx subscription of the chain; onPause clears it, which cancels the pending
     * callbacks, and onDestroy disposes it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private EnvironmentProvider sessionProvider = org.koin.java.standalone.KoinJavaComponent.get(EnvironmentProvider.class);
    /**
     * Supplies the io and main-thread schedulers; each chain works on io and delivers on the main
     * thread, so callbacks can touch views and call continueStartup.
     */
    private DataStreams schedulers2 = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);
    private UserProvider sessionStore = org.koin.java.standalone.KoinJavaComponent.get(UserProvider.class);
    private EventDispatcher commands;
    private EventBuilder requestFactory;
    private MfaAdvertStatusStore sessionController;

    public StartupActivity() {
        // Dependencies come from Koin while the activity is constructed. The LoginCallback binding
        // is cast to MfaAdvertStatusStore, so construction throws ClassCastException if the bound
        // object does not implement it.
        super();

        // the MFA advert's status store: whether the advert was presented to the user
        sessionController = (MfaAdvertStatusStore) org.koin.java.standalone.KoinJavaComponent.get(LoginCallback.class);
        commands = org.koin.java.standalone.KoinJavaComponent.get(EventDispatcher.class);
        requestFactory = org.koin.java.standalone.KoinJavaComponent.get(EventBuilder.class);
    }

    /**
     * Final step of the chain; it only reads the user from sessionStore and returns true every
     * time, so openMainScreen runs straight after.
     */
    private boolean initSessionStore() {
        sessionStore.getUser();
        return true;
    }

    /**
     * Syncs the mobile endpoints once. The use case is fetched from Koin on every call, even when
     * the flag makes the method return at once.
     */
    private boolean loadSettings() {
        SyncMobileEndpointsUseCase syncEndpoints = org.koin.java.standalone.KoinJavaComponent.get(SyncMobileEndpointsUseCase.class);
        if (settingsRequested) {
            return true;
        }

        settingsRequested = true;

        // Success and failure both call continueStartup, so a failed endpoint sync does not hold
        // up the startup.
        disposables.add(syncEndpoints.sync()
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(this::continueStartup, e -> continueStartup()));

        return false;
    }

    /**
     * Passes only when Play Services report SUCCESS; any other status stops the chain here.
     */
    private boolean checkPlayServices() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this, 9000);
            // getErrorDialog can return null for a status the user can't resolve; then no dialog
            // is shown and the chain still stops here.
            if (errorDialog != null) {
                stopLogoAnimation();
                SupportErrorDialogFragment dialog = SupportErrorDialogFragment.newInstance(errorDialog);
                dialog.show(getSupportFragmentManager(), null);
            }
            // A shown error dialog is a fragment, so the next onResume sees it and does not re-run
            // the chain while it is present.
            return false;
        }

        // we have Google Play Services available

        return true;
    }

    /**
     * Installs or updates the security provider asynchronously. The flag makes later calls pass,
     * and onPause resets it, so the install is requested again after each resume.
     */
    private boolean checkSecurityProvider2() {
        if (this.securityProviderRequested) {
            return true;
        }

        this.securityProviderRequested = true;

        // Both listener outcomes continue the startup, so a failed install only logs the error
        // code and never blocks the app.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                continueStartup();
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                timber.log.Timber.tag("StartupActivity")
                        .e("checkSecurityProvider() - install failed code %d", errorCode);

                // continue with the startup even though the provider could not be installed
                continueStartup();
            }
        });

        return false;
    }

    /**
     * Loads the tag manager container and stores it as the session's api client. It passes once a
     * client exists or after two attempts since the last pause, whatever their results were.
     */
    private boolean checkDeviceConnection() {
        if (UserSession.getInstance().getApiClient() != null || this.loadAttempts >= 2) {
            return true;
        }

        FrogCamApplication app = FrogCamApplication.getInstance();
        BuildEnvironment environment = app.getEnvironmentProvider().getEnvironment();
        ServiceKeys keys = app.getServiceKeys();
        String serviceKey = keys.getServiceKeyFor(environment);
        int containerId = keys.getResourceIdFor(environment);

        // Verbose tag manager logging follows the distribution channel: off only for the store
        // channel.
        TagManager tagManager = TagManager.getInstance(FrogCamApplication.getAppContext());

        // enabled in every build except the store build
        tagManager.setVerboseLoggingEnabled(BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE);

        // Trace from onPause (loadAttempts 0): the first call makes it 1 and uses
        // loadContainerPreferNonDefault. If that fails, the next call makes it 2 and uses
        // loadContainerPreferFresh. If that fails too, the third call sees 2 and returns true
        // without a client.
        this.loadAttempts++;
        if (this.loadAttempts <= 1) {
            // Each load waits at most 5 seconds for its result callback, and continueStartup is
            // called on success and on failure alike.
            tagManager.loadContainerPreferNonDefault(serviceKey, containerId)
                    .setResultCallback(container -> {
                        // A failed container is released and not stored, so getApiClient stays
                        // null and the next pass makes the next attempt.
                        if (!container.getStatus().isSuccess()) {
                            container.release();
                            continueStartup();
                            return;
                        }

                        UserSession.getInstance().setApiClient(container);
                        continueStartup();
                    }, 5, TimeUnit.SECONDS);
        } else {

            // the retry uses the other loading call and continues the startup afterwards

            tagManager.loadContainerPreferFresh(serviceKey, containerId)
                    .setResultCallback(container -> {
                        if (!container.getStatus().isSuccess()) {
                            container.release();
                            continueStartup();
                            return;
                        }

                        UserSession.getInstance().setApiClient(container);
                        continueStartup();
                    }, 5, TimeUnit.SECONDS);
        }

        return false;
    }

    /**
     * Makes sure a user exists in sessionStore. Only when one does is true returned, which lets
     * continueStartup read the user right after this step. Without a stored user token it opens
     * the authentication screen. Otherwise it loads the account and re-runs the chain from the
     * callbacks.
     */
    private boolean ensureUserLoaded() {
        UserSession session = UserSession.getInstance();
        SecureTokenStore store = FrogCamApplication.getSecureTokenStore();
        GetAccountUseCase accountLoader = org.koin.java.standalone.KoinJavaComponent.get(GetAccountUseCase.class);
        SyncAccountUseCase accountSync = org.koin.java.standalone.KoinJavaComponent.get(SyncAccountUseCase.class);

        if (this.sessionStore.getUser() != null) {
            return true;
        }

        // No token means the user never signed in or was signed out; authentication reports back
        // through onActivityResult with request code 1.
        if (store.getUserToken() == null) {
            openAuthentication();
            return false;
        }

        // The sync's result and errors are ignored; it only refreshes account data in the
        // background, while the account load below drives the chain.
        if (!this.userInfoRequested) {
            this.userInfoRequested = true;

            // launch a background synchronization of the user's account
            this.disposables.add(accountSync.sync()
                    .subscribeOn(this.schedulers2.getIo())
                    .observeOn(this.schedulers2.getMainThread())
                    .subscribe(() -> {}, e -> {}));
        }

        // The load has three outcomes: an account continues the chain, an error shows a dialog or
        // restarts the session, and completing without an account restarts the session.
        disposables.add(accountLoader.get()
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(account -> {
                            if (isPaused()) {
                                return;
                            }

                            // Clearing the stored configuration makes the second fetchUserSession
                            // in continueStartup request it again, this time with the user token.
                            session.setProfile(null);
                            store.setUserIdFromUser(account.getUser());

                            continueStartup();
                        },
                        e -> {
                            if (isPaused()) {
                                return;
                            }

                            stopLogoAnimation();

                            // An expired session can't be fixed by retrying, so the user is sent
                            // through restartSession instead of the retry dialog.
                            if (e instanceof CloudException) {
                                if (((CloudException) e).isSessionExpired()) {

                                    // invalid token, user has to authenticate again
                                    restartSession();
                                    return;
                                }
                            }

                            // Other errors show a dialog whose continue action re-runs the chain
                            // from the top; the dialog is kept so onPause can dismiss it.
                            this.currentDialog = new CloudExceptionDialogBuilder(e, getBaseContext())
                                    .setContinueAction(this::continueStartup)
                                    .build();

                            this.currentDialog.show(getSupportFragmentManager(), null);
                        },
                        () -> {
                            // no account was emitted, so let's restart the session
                            restartSession();
                        }));

        return false;
    }

    /**
     * Steps run in a fixed order because later ones rely on earlier ones: the client and the
     * certificates come before any server call, the configuration is fetched before and again
     * after the user is known, and the legal documents need the user's uuid.
     */
    private void continueStartup() {
        // The animation starts before the pause check, so the logo spins again when a dialog's
        // continue action retries a step.
        this.startLogoAnimation();

        if (isPaused()) {
            return;
        }
        if (!checkSecurityProvider2()) {
            return;
        }
        if (!refreshCertificates()) {
            return;
        }
        if (!initializeClient()) {
            return;
        }
        if (!checkDeviceConnection()) {
            return;
        }
        if (!checkAdvertisingId()) {
            return;
        }
        if (!checkAppVersion()) {
            return;
        }
        if (!checkPlayServices()) {
            return;
        }
        // Without a user, the configuration is fetched with the client token so that the step can
        // run before authentication.
        if (this.sessionStore.getUser() == null && !fetchUserSession()) {
            return;
        }
        if (!loadConfiguration()) {
            return;
        }
        if (!ensureUserLoaded()) {
            return;
        }
        // With a user, the configuration is fetched with the user token; ensureUserLoaded clears
        // the earlier copy after loading the account, so this fetch goes to the server again.
        if (this.sessionStore.getUser() != null && !fetchUserSession()) {
            return;
        }
        if (!checkShopConnection()) {
            return;
        }

        // Not null here, since ensureUserLoaded returns true only after finding a user in
        // sessionStore.
        User user = this.sessionStore.getUser();
        if (!checkLegalDocuments(user.getUuid())) {
            return;
        }
        if (!loadUserProfile()) {
            return;
        }
        if (!loadSettings()) {
            return;
        }
        if (!fetchInstanceToken()) {
            return;
        }
        if (!initSessionStore()) {
            return;
        }

        // Reached only after every step has returned true during this one pass.
        openMainScreen();
    }

    /**
     * Handles a possible push notification that started the app. If started, opens the
     * CameraActivitiesActivity or DevicesActivity, depending on the notification type.
     *
     * @return true if started the app with a push notification
     */
    private boolean handlePushNotification() {
        UserSession session = UserSession.getInstance();
        // These params were parsed from the launch intent in onCreate by storeLaunchIntent; null
        // means the app was not started from a notification.
        Map<String, String> intentExtras = session.getEventParams();
        if (intentExtras == null) {
            return false;
        }

        // Back is disabled, and the params are cleared below, before the target is known. A
        // notification that matches no screen is still used up, and the normal flow goes on.
        setBackDisabled(true);

        // make sure not to show it two times
        session.setEventParams(null);

        // read the intent extras
        String deviceUuid = intentExtras.get("device");
        String eventUuid = intentExtras.get("event");
        String type = intentExtras.get("action");

        Intent eventIntent = null;
        // An empty or "event" action with a device uuid opens the activities of that device, but
        // only if the session knows the device. For example, action "live" with device "abc" skips
        // this branch and opens the devices screen for "abc".
        if ((Strings.isNullOrEmpty(type) || type.equals("event")) && !Strings.isNullOrEmpty(deviceUuid)) {
            if (session.findDeviceById(deviceUuid) != null) {
                // event notification for a known device
                eventIntent = new Intent(this, CameraActivitiesActivity.class);
                eventIntent.putExtra(CameraActivitiesActivity.EXTRA_DEVICE_UUID, deviceUuid);
                eventIntent.putExtra(CameraActivitiesActivity.EXTRA_EVENT_UUID, eventUuid);
            }
        } else if ("live".equals(type)) {
            if (!Strings.isNullOrEmpty(deviceUuid)) {

                // live notification, open the devices screen for that device
                eventIntent = new Intent(this, DevicesActivity.class);
                eventIntent.putExtra(DevicesActivity.EXTRA_DEVICE_UUID, deviceUuid);
            }
        }

        // No matching screen: openMainScreen goes on with its normal routing.
        if (eventIntent == null) {
            return false;
        }

        startActivity(eventIntent);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        finish();

        return true;
    }

    /**
     * Initialises the client once and then re-enters the chain synchronously. The nested call runs
     * the remaining steps, and the outer call stops when this returns false, so no step runs twice
     * in one pass.
     */
    private boolean initializeClient() {
        if (this.clientInitialized) {
            return true;
        }

        FrogCamApplication.getInstance().initClient();

        this.clientInitialized = true;
        continueStartup();

        return false;
    }

    /**
     * True before the first onResume as well, because resumed starts out false.
     */
    private boolean isPaused() {
        return !this.resumed;
    }

    /**
     * Devices screen replaces this activity; back is disabled before the switch.
     */
    private void openDevices() {
        Intent intent = new Intent(this, DevicesActivity.class);

        setBackDisabled(true);
        startActivity(intent);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);

        finish();
    }

    /**
     * Bound to the logo's click listener, so in RC builds tapping the spinning logo opens the
     * environment settings.
     */
    private void openRcSetup() {
        // show only in release candidate builds
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.RC) {
            return;
        }

        Intent intent = new Intent(this, EnvironmentSettingsActivity.class);
        // Request code 9999 makes onActivityResult restart the startup activity whatever the
        // result, so a changed environment takes effect.
        startActivityForResult(intent, 9999);
    }

    /**
     * The tour covers the whole window through android.R.id.content, not the content container
     * used by the welcome fragment.
     */
    private void showTourFragment() {
        InfoTourFragment tourFragment = new InfoTourFragment();
        this.swapFragment(android.R.id.content, tourFragment);
    }

    private void showAuthFragment() {
        WelcomeFragment welcomeFragment = new WelcomeFragment();

        // The close-screen event for the startup screen is reported only when the user can leave
        // the welcome fragment (signed in, or past two container attempts) and no bottom fragment
        // is shown.
        if ((UserSession.isSignedIn() || this.loadAttempts >= 2) && this.findBottomFragment() == null) {
            Event event = this.requestFactory.eventForCloseScreenEvent();
            this.commands.report(event);

            analytics.getValue().track("Screen", this.getScreenName());
        }

        this.swapFragment(ViewIds.content_container, welcomeFragment);
    }

    /**
     * The default country is reported to analytics before the authentication screen opens.
     */
    private void openAuthentication() {
        Country country = FrogCamApplication.getUserSession().getDefaultCountry();
        Event eventPayload = this.requestFactory.eventForCountry(country);
        this.commands.report(eventPayload);

        Intent intent = new Intent(this, AuthenticationActivity.class);
        // Request code 1; a non-OK result finishes this activity, and OK sets authCompleted and
        // clears the profile in onActivityResult.
        startActivityForResult(intent, 1);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    /**
     * getAnimation stays non-null until clearAnimation, so repeated calls from continueStartup
     * don't restart the spin.
     */
    private void startLogoAnimation() {
        if (this.logoView == null) {
            // the loading animation view is not available
            return;
        }

        if (this.logoView.getAnimation() != null) {
            // animation already started
            return;
        }

        // One full turn per second around the view's centre, at a constant speed and repeated
        // until stopLogoAnimation clears it.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,  // pivotXType, pivotXValue
                Animation.RELATIVE_TO_SELF, 0.5f); // pivotYType, pivotYValue

        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        this.logoView.startAnimation(anim);
    }

    /**
     * Reports the user and the country, then routes: a matching push notification first, then the
     * welcome fragment after authentication, then the MFA advert for users without MFA who have
     * not seen it, and otherwise the devices screen.
     */
    private void openMainScreen() {
        UserSession session = FrogCamApplication.getUserSession();
        User user = this.sessionStore.getUser();
        Country country = session.getDefaultCountry();

        this.commands.report(this.requestFactory.eventForUser(user));
        this.commands.report(this.requestFactory.eventForCountry(country));

        // check if there are start params from push notification
        if (this.handlePushNotification()) {
            return;
        }

        // Live chat is set up from the configuration fetched earlier in the chain.
        AppConfiguration config = UserSession.getInstance().getProfile();
        new ZendeskHelper(config, getApplicationContext()).setupLiveChat();

        // Only starts that began without a signed-in user count toward the in-app rating flow.
        if (this.trackRatingStart) {
            String versionName = "2.19.0";
            InAppRatingFlow ratingFlow = new InAppRatingFlow(this, UserSession.getInstance().getUser(), versionName);
            ratingFlow.incrementStartupCount();
        }

        // The welcome and MFA advert fragments keep this activity open; its listener callbacks
        // such as onBuy, onConnect, onView and onRecord then decide where to go.
        if (this.authCompleted) {
            // after authentication show the welcome screen
            showAuthFragment();
        } else if (user.getMfaType() == MfaType.NONE && !this.sessionController.wasPresented(user)) {
            // a user without MFA is shown the MFA advert once
            this.swapFragment(ViewIds.content_container, new MfaAdvertFragment());
        } else {
            // else go straight away to the devices screen
            openDevices();
        }
    }

    /**
     * Clearing the animation makes getAnimation null again, so the next startLogoAnimation builds
     * a fresh one.
     */
    private void stopLogoAnimation() {
        if (this.logoView == null) {
            // the loading animation view is not available
            return;
        }

        this.logoView.clearAnimation();
    }

    /**
     * Returns true when it reported the close-screen event itself; false tells the callers to use
     * the base class tracking for the fragment on top.
     */
    private boolean trackStartupScreen() {
        if (findBottomFragment() != null) {
            // don't send if there is already a fragment shown on top
            return false;
        }

        Event event = this.requestFactory.eventForCloseScreenEvent();
        this.commands.report(event);

        analytics.getValue().track("Screen", this.getScreenName());
        return true;
    }

    /**
     * @param userUuid The uuid from the user
     */
    private boolean checkLegalDocuments(String userUuid) {
        // Called twice in a normal run. The first call fetches the status and returns false. The
        // re-run then finds it cached: all accepted passes, anything else hands over to the legal
        // documents screen.
        if (this.legalDocuments != null) {
            if (this.legalDocuments.isAllAccepted()) {
                return true;
            }

            // The documents go to the legal documents screen as a serializable extra, and this
            // activity finishes, so the chain ends here.
            Intent intent = new Intent(this, LegalDocumentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("LEGAL_DOCUMENTS_EXTRA", this.legalDocuments);
            intent.putExtras(bundle);
            this.startActivity(intent);
            this.overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);

            // Cleared so the status is fetched again if this instance runs the chain once more.
            this.legalDocuments = null;
            this.finish();

            return false;
        }

        // The status is requested with the user token, since the user is known at this step.
        LegalDocumentService legalDocumentService = new ApiFactory(TokenType.USER_TOKEN).createApi(LegalDocumentService.class);

        disposables.add(legalDocumentService.getLegalDocumentsStatus(userUuid)
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(
                        legalDocuments -> {
                            if (isPaused()) {
                                return;
                            }

                            this.legalDocuments = legalDocuments;
                            continueStartup();
                        },
                        e -> {
                            if (isPaused()) {
                                return;
                            }

                            stopLogoAnimation();

                            if (e instanceof CloudException) {
                                if (((CloudException) e).isSessionExpired()) {

                                    // invalid token, user has to authenticate again
                                    restartSession();
                                    return;
                                }
                            }

                            this.currentDialog = new CloudExceptionDialogBuilder(e, getBaseContext())
                                    .setContinueAction(this::continueStartup)
                                    .build();

                            this.currentDialog.show(getSupportFragmentManager(), null);
                        }
                ));

        return false;
    }

    /**
     * Registers the device with the push token, or removes the registered endpoint when there is
     * no token. Results and errors are ignored, so this never blocks the startup.
     */
    private void registerPushToken(String instanceToken) {
        String deviceModel = null;
        Device lastDevice = UserSession.getInstance().getLastDevice();
        if (lastDevice != null) {
            // The device name comes from the model enum of the session's last device, or
            // Build.MODEL when there is no device or no model; for example, a null model gives
            // Build.MODEL.
            deviceModel = lastDevice.getModel() != null ? lastDevice.getModel().name() : null;
        }

        MobileEndpointLookup mobileEndpointLookup = org.koin.java.standalone.KoinJavaComponent.get(MobileEndpointLookup.class);
        DeleteCurrentMobileEndpointUseCase endpointDeleter = org.koin.java.standalone.KoinJavaComponent.get(DeleteCurrentMobileEndpointUseCase.class);

        String deviceName = !Strings.isNullOrEmpty(deviceModel) ? deviceModel : android.os.Build.MODEL;

        // Strings.isNullOrEmpty treats an empty token like a null one, so both lead to deletion.
        if (!Strings.isNullOrEmpty(instanceToken)) {

            disposables.add(RxExtensionsKt.deferDispose(mobileEndpointLookup.find(deviceName, instanceToken))
                    .subscribeOn(this.schedulers2.getIo())
                    .observeOn(this.schedulers2.getMainThread())
                    .subscribe(mobileEndpoint -> {},
                            e -> {}));

        } else {
            // no token available, so remove the registered endpoint

            disposables.add(RxExtensionsKt.deferDispose(endpointDeleter.delete())
                    .subscribeOn(this.schedulers2.getIo())
                    .observeOn(this.schedulers2.getMainThread())
                    .subscribe(() -> {},
                            e -> {}));
        }
    }

    /**
     * Fetches the advertising id as the session's user id when none is set yet, and reports the
     * device and app-open analytics events once it is known.
     */
    private boolean checkAdvertisingId() {
        if (this.advertisingIdSkipped) {
            // the user skipped this action by an error, so lets proceed with the next step
            return true;
        }

        // Once a user id is set, this step passes with no fetch and no analytics events.
        if (UserSession.getInstance().getUserId() != null) {
            // nothing to check/do since the user has already an id
            return true;
        }

        // The callback calls continueStartup itself; this method returns false so the current pass
        // stops until then.
        AdvertisingIdHelper.fetchAdvertisingId(getBaseContext(), new AdvertisingIdHelper.AdvertisingIdCallback() {
            @Override
            public void onSuccess(String advertisingId) {
                UserSession.getInstance().setUserId(advertisingId);

                advertisingIdSkipped = false;

                String deviceModel = android.os.Build.MODEL;
                // The start count was incremented in onCreate, so a value of 1 marks the first
                // start of the app and the app-open event gets true.
                Integer appStartCounter = AppStartCounter.getStarts(getBaseContext());

                String countryCode = java.util.Locale.getDefault().getCountry();

                String environment = getString(StringResources.google_tag_manager_environment);
                Event eventPayload = requestFactory.eventForDevice(advertisingId, deviceModel, null, null, null,
                        appStartCounter, countryCode, environment);
                Event appOpen = requestFactory.eventForAppOpenEvent(appStartCounter == 1);
                Event openScreen = requestFactory.eventForOpenScreenEvent(getScreenName());

                commands.report(eventPayload);
                commands.report(appOpen);
                commands.report(openScreen);

                // Analytics tracking starts only after the advertising id is known.
                analytics.getValue().start();

                continueStartup();
            }

            @Override
            public void onError(AdvertisingIdHelper.AdvertisingIdError error) {
                if (isPaused()) {
                    return;
                }

                // A network error asks the user to retry; a Play Services error skips the check
                // and lets the startup go on.
                switch (error) {
                    case Network: {
                        // ask the user to retry
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                getString(StringResources.startup_advertisingid_failed_alert_title),
                                getString(StringResources.startup_advertisingid_failed_alert_message),
                                getString(StringResources.startup_advertisingid_failed_alert_option_retry));

                        dialog.setContinueAction(() -> {
                            dialog.dismiss();
                            continueStartup();
                        });
                        // The retry dialog can't be cancelled, so the only way on is the continue
                        // action, which re-runs the chain.
                        dialog.setCancelable(false);

                        currentDialog = dialog;
                        stopLogoAnimation();
                        dialog.show(getSupportFragmentManager(), null);

                        break;
                    }

                    // The skip flag lasts until onPause, so the id is fetched again after the next
                    // resume.
                    case PlayServices:
                        // skip this check and continue
                        advertisingIdSkipped = true;
                        continueStartup();
                        break;
                }
            }
        });

        return false;
    }

    /**
     * @return true if this version of the app is still valid
     */
    private boolean checkAppVersion() {
        // Checks the installed version against the server. The first call requests the version
        // info and returns false; the re-run acts on the cached answer.
        SkinStringResolver stringResolver = SkinStringResolver.getInstance();
        AppVersionCheck versionInfo = this.versionInfo;
        SettingsService settingsService = new ApiFactory(TokenType.CLIENT_TOKEN)
                .createApi(SettingsService.class);

        if (this.versionCheckSkipped) {
            // should be check of the version skipped?
            return true;
        }

        // A null cached answer means no request has succeeded yet in this instance.
        if (versionInfo == null) {
            String versionName;

            // Failing to read the package's version name turns the check off for this instance
            // instead of stopping the startup.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (Exception e) {
                // if can't read package version - then skip the control
                this.versionCheckSkipped = true;
                return true;
            }

            // The platform name and the installed version name go to the server with the client
            // token, since the user may not be known yet.
            disposables.add(settingsService.getAppVersion("Android", versionName)
                    .subscribeOn(this.schedulers2.getIo())
                    .observeOn(this.schedulers2.getMainThread())
                    .subscribe(
                            info -> {
                                if (isPaused()) {
                                    return;
                                }

                                this.versionInfo = info;

                                continueStartup();
                            },
                            e -> {
                                // if can't retrieve version info - then skip the control
                                if (isPaused()) {
                                    return;
                                }

                                // A failed request turns the check off rather than showing an
                                // error.
                                this.versionCheckSkipped = true;

                                continueStartup();
                            }
                    ));

            return false;
        }

        // No update available: the step passes, and so do later runs, since the cached answer does
        // not change.
        if (versionInfo.isUpdateAvailable()) {
            // Opens the store through a chooser and finishes this activity, so the startup ends
            // once the user goes to update.
            Runnable opener = () -> {
                // open store to update
                AppConfiguration config = UserSession.getInstance().getProfile();
                Uri storeUri = StoreLinkUtils.buildStoreUri(getBaseContext(), config);
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                startActivity(Intent.createChooser(storeIntent, null));
                finish();
            };
            String header = getString(StringResources.versioncheck_header);

            // A required update shows a dialog that can't be cancelled and has only the update
            // option, so this version can't get past this step.
            if (versionInfo.isUpdateRequired()) {

                // update is required, the dialog only offers to update
                AlertDialogFragment dialog = AlertDialogFragment.newInstance(header,
                        stringResolver.resolveResId(FrogCamApplication.getAppContext(), StringResources.versioncheck_update_mandatory),
                        getString(StringResources.versioncheck_update));

                dialog.setContinueAction(() -> {
                    opener.run();
                    dialog.dismiss();
                });
                dialog.setCancelable(false);
                this.currentDialog = dialog;

                stopLogoAnimation();
                dialog.show(getSupportFragmentManager(), null);

            } else {

                // or show a dialog allowing user to choose between updating now
                // or later

                Date validUntil = versionInfo.getValidUntil();
                String yes = getString(StringResources.versioncheck_update);
                String no = getString(StringResources.versioncheck_update_later);
                String message;

                // With an expiry date, the date is formatted in the default date style and put
                // into the message through String.format; without one, the plain update message is
                // used.
                if (validUntil != null) {
                    String due = DateFormat.getDateInstance().format(validUntil);
                    message = String.format(stringResolver.resolveResId(FrogCamApplication.getAppContext(),
                            StringResources.versioncheck_update_available_expiring), due);
                } else {
                    message = stringResolver.resolveResId(FrogCamApplication.getAppContext(),
                            StringResources.versioncheck_update_available);
                }

                ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(header, message, yes, no);
                dialog.setListener(new ChooserDialogFragment.Listener() {
                    @Override
                    public void onPositive() {
                        dialog.dismiss();
                        opener.run();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                        // Choosing later sets the skip flag, so the re-run passes this step for
                        // the rest of the activity's life.
                        versionCheckSkipped = true;
                        continueStartup();
                    }
                });
                dialog.setCancelable(false);
                this.currentDialog = dialog;

                stopLogoAnimation();
                dialog.show(getSupportFragmentManager(), null);
            }

            return false;
        }

        return true;
    }

    /**
     * Refreshes the certificates before the client is set up. Only success sets the flag, so every
     * retry from the error dialog runs the refresh again.
     */
    private boolean refreshCertificates() {
        if (this.certificatesRefreshed) {
            return true;
        }

        RefreshCertificatesUseCase action = org.koin.java.standalone.KoinJavaComponent.get(RefreshCertificatesUseCase.class);
        disposables.add(action.refresh()
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(
                        () -> {
                            this.certificatesRefreshed = true;
                            continueStartup();
                        },
                        e -> {
                            // The error message is logged to Crashlytics before the retry dialog
                            // is shown.
                            Crashlytics.log(Log.ERROR, "StartupActivity", "Refreshing certificates failed! " + e.getMessage());
                            this.currentDialog = new CloudExceptionDialogBuilder(e, getBaseContext())
                                    .setContinueAction(this::continueStartup)
                                    .build();
                            currentDialog.show(getSupportFragmentManager(), null);
                        }
                ));

        return false;
    }

    /**
     * Runs synchronously and returns true in every case. The token from Firebase may be null, and
     * it is stored and passed on to registerPushToken as it is.
     */
    private boolean fetchInstanceToken() {

        // get the current token from firebase
        FirebaseInstanceId fbInstance = FirebaseInstanceId.getInstance();
        String instanceToken = fbInstance.getToken();

        SecureTokenStore store = FrogCamApplication.getSecureTokenStore();

        store.setCloudMessagingRegistrationId(instanceToken);

        registerPushToken(instanceToken);

        return true;
    }

    private boolean fetchUserSession() {
        UserSession session = UserSession.getInstance();
        User user = session.getUser();
        AppConfiguration config = session.getProfile();

        // check if we already got a config - if yes - we don't need to check twice
        if (config != null) {
            return true;
        }

        // Without a signed-in user, the country is null and the request uses the client token;
        // with one, the user's country and the user token are used. The language always comes from
        // the default locale.
        String userCountry = user != null ? user.getCountryCode() : null;
        String language = Locale.getDefault().getLanguage();
        TokenType tokenType = user != null ? TokenType.USER_TOKEN : TokenType.CLIENT_TOKEN;
        SettingsService settingsService = new ApiFactory(tokenType).createApi(SettingsService.class);

        disposables.add(settingsService.getConfiguration(language, userCountry)
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(
                        appConfig -> {
                            if (isPaused()) {
                                return;
                            }

                            session.setProfile(appConfig);
                            continueStartup();
                        },
                        e -> {
                            if (isPaused()) {
                                return;
                            }

                            stopLogoAnimation();

                            // Only a request made with the user token can fail with an expired
                            // session; a client token error always gets the retry dialog.
                            if (tokenType == TokenType.USER_TOKEN) {
                                if (e instanceof CloudException) {
                                    if (((CloudException) e).isSessionExpired()) {

                                        // invalid token, user has to authenticate again
                                        restartSession();
                                        return;
                                    }
                                }
                            }

                            this.currentDialog = new CloudExceptionDialogBuilder(e, getBaseContext())
                                    .setContinueAction(this::continueStartup)
                                    .build();

                            this.currentDialog.show(getSupportFragmentManager(), null);
                        }
                ));

        return false;
    }

    /**
     * Syncs the countries once per activity instance; success and failure both continue the
     * startup.
     */
    private boolean loadConfiguration() {
        SyncCountriesUseCase action = org.koin.java.standalone.KoinJavaComponent.get(SyncCountriesUseCase.class);
        if (this.configRequested) {
            return true;
        }

        this.configRequested = true;

        disposables.add(action.sync()
                .subscribeOn(this.schedulers2.getIo())
                .observeOn(this.schedulers2.getMainThread())
                .subscribe(this::continueStartup, e -> continueStartup()));

        return false;
    }

    /**
     * Runs in onCreate, so the notification params are in the session before openMainScreen reads
     * them through handlePushNotification.
     */
    private void storeLaunchIntent() {
        UserSession session = UserSession.getInstance();
        session.parseIntentParams(getIntent());
    }

    /**
     * Loads the user's data through the session when its device list is still null; once the list
     * exists the step passes.
     */
    private boolean loadUserProfile() {
        UserSession session = UserSession.getInstance();

        if (session.getDevices() != null) {
            // devices loaded already
            return true;
        }

        // The subscription is not added to disposables, so onPause does not cancel it. onError
        // checks isPaused itself, and onSuccess relies on the pause check in continueStartup.
        session.refreshUserData(new SingleObserver<DevicesOverview>() {
            @Override
            public void onSubscribe(Disposable d) {
                // nothing to do here
            }

            @Override
            public void onSuccess(DevicesOverview response) {
                continueStartup();
            }

            @Override
            public void onError(Throwable e) {
                if (isPaused()) {
                    return;
                }

                stopLogoAnimation();

                if (e instanceof CloudException) {
                    if (((CloudException) e).isSessionExpired()) {

                        // invalid token, user has to authenticate again
                        restartSession();
                        return;
                    }
                }

                currentDialog = new CloudExceptionDialogBuilder(e, getBaseContext())
                        .setContinueAction(StartupActivity.this::continueStartup)
                        .build();

                currentDialog.show(getSupportFragmentManager(), null);
            }
        });

        return false;
    }

    /**
     * Connects the billing service and loads the purchases; the step passes when there is no
     * billing service, it is already connected, or a connect has been started since the last
     * pause.
     */
    private boolean checkShopConnection() {
        FrogCamApplication app = FrogCamApplication.getInstance();
        BillingInterface billing = app.getBilling();

        // The billingConnecting flag stays set after the connect completes, so a failed connect is
        // not retried until onPause resets the flag.
        if (billing == null || billing.isConnected() || this.billingConnecting) {
            // shop service not available, so forget about that or already done
            return true;
        }

        this.billingConnecting = true;

        // Connect must finish before the purchases query starts; the query's element is dropped
        // and only completion matters. Success and failure both continue the startup.
        disposables.add(
                // establish billing connection
                billing.connect(getApplicationContext())
                        // then query the user purchases from the billing service
                        .andThen(billing.queryPurchases().ignoreElement())
                        .subscribeOn(this.schedulers2.getIo())
                        .observeOn(this.schedulers2.getMainThread())
                        .subscribe(
                                () -> {
                                    if (isPaused()) {
                                        return;
                                    }

                                    continueStartup();
                                },
                                e -> {
                                    if (isPaused()) {
                                        return;
                                    }

                                    continueStartup();
                                }
                        ));

        return false;
    }

    /**
     * Shop uses request code 3; any result sets resultPending, a cancel leaves the welcome screen
     * as it is, and RESULT_OK opens the devices screen.
     */
    @Override
    public void onBuy() {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("extra_screen_name", "Shop");

        startActivityForResult(intent, 3);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    /**
     * Before the user can leave the welcome fragment no pause tracking is sent; otherwise the
     * startup screen's own event is tried before the base class tracking.
     */
    @Override
    public void pauseBottomScreen() {
        if (!UserSession.isSignedIn() && this.loadAttempts < 2) {
            // don't send before the user can leave the welcome fragment
            return;
        }

        if (this.trackStartupScreen()) {
            return;
        }

        super.pauseBottomScreen();
    }

    @Override
    public void resumeBottomScreen() {
        if (!UserSession.isSignedIn() && this.loadAttempts < 2) {
            return;
        }

        // With a fragment on top the base class tracks it; otherwise the startup screen's open
        // event is reported and analytics tracking starts.
        if (this.findBottomFragment() != null) {
            super.resumeBottomScreen();
        } else {
            Event event = this.requestFactory.eventForOpenScreenEvent(this.getScreenName());
            this.commands.report(event);

            this.analytics.getValue().start();
        }
    }

    @Override
    public void pauseBottomScreenIfAllowed() {
        // The && binds tighter than ||, so tracking is skipped when the user can't yet leave the
        // welcome fragment, or whenever back is disabled.
        if (!UserSession.isSignedIn() && this.loadAttempts < 2 || isBackDisabled()) {
            // don't send before the user can leave the welcome fragment
            return;
        }

        if (this.trackStartupScreen()) {
            return;
        }

        super.pauseBottomScreenIfAllowed();
    }

    /**
     * Runs before onResume, so the flags set here decide whether that onResume re-runs the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The environment settings result always restarts the startup in a new instance, whatever
        // the result code.
        if (requestCode == 9999) {
            // restart the startup activity
            startActivity(new Intent(this, StartupActivity.class));
            finish();
            return;
        }

        // A cancelled connection or shop screen leaves the welcome fragment as it is without
        // re-running the chain; any other cancelled request, such as authentication, finishes the
        // app's startup.
        if (resultCode != RESULT_OK) {
            if (requestCode == 2 || requestCode == 3) {
                // don't run the startup checks in the next onResume call
                this.resultPending = true;
            } else {
                finish();
            }
            return;
        }

        switch (requestCode) {
            case 1:
                this.authCompleted = true;
                // Clearing the profile makes the configuration be fetched again with the new
                // user's token when the next onResume re-runs the chain.
                UserSession.getInstance().setProfile(null);
                break;

            // The connection screen only opens devices after a successful setup; other outcomes
            // stay on the welcome fragment.
            case 2:
                this.resultPending = true;
                DeviceConnectionActivity.ExitResult result = (DeviceConnectionActivity.ExitResult)
                        data.getSerializableExtra(DeviceConnectionActivity.EXTRA_RESULT);

                // Both success outcomes lead to the devices screen.
                if (result == DeviceConnectionActivity.ExitResult.SUCCEEDED_SHOW_DEVICES ||
                        result == DeviceConnectionActivity.ExitResult.SUCCEEDED_NEEDS_ACTIVATION) {

                    // open the devices screen
                    openDevices();
                }
                break;

            case 3:
                this.resultPending = true;

                openDevices();
                break;
        }

    }

    /**
     * Sets up the view and the launch data; the startup chain itself first runs from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayoutIds.startup_activity);

        logoView = findViewById(ViewIds.logo_animated);
        // The logo is both the loading spinner and the hidden entry to the RC environment
        // settings.
        logoView.setOnClickListener(v -> openRcSetup());

        Event env = this.requestFactory.eventForServerEnvironment(this.sessionProvider.getEnvironment());
        this.commands.report(env);

        storeLaunchIntent();

        // On recreation the start counter is not incremented again, and the saved rating decision
        // is restored instead of being worked out anew.
        if (savedInstanceState != null) {
            trackRatingStart = savedInstanceState.getBoolean(EXTRA_TRACK_IN_APP_RATING_START);
            return;
        }

        // The start count is raised before the advertising id step reads it for the app-open
        // event.
        AppStartCounter.incrementStarts(getBaseContext());
        // only track rating if the user not signed in yet
        trackRatingStart = (UserSession.getInstance().getUser() == null);
    }

    @Override
    protected void onDestroy() {
        // dispose, unlike the clear in onPause, leaves the container unusable, which is fine since
        // the activity is ending.
        this.disposables.dispose();
        super.onDestroy();
    }

    /**
     * Cancels pending work, resets the per-resume flags so those steps retry on the next resume,
     * dismisses any open dialog and stops the spinner. Flags such as certificatesRefreshed,
     * clientInitialized and versionCheckSkipped are kept.
     */
    @Override
    protected void onPause() {
        super.onPause();

        this.resumed = false;

        // the app is getting paused so disable any listener
        // by disposing them ...
        disposables.clear();

        // reset certain variables in order to retry failed tasks
        this.securityProviderRequested = false;
        this.advertisingIdSkipped = false;
        this.loadAttempts = 0;
        this.billingConnecting = false;

        // Retry dialogs are dismissed because their continue actions would act on a paused
        // activity; the next onResume re-runs the chain, and that brings them back if the step
        // fails again.
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }

        this.stopLogoAnimation();
    }

    /**
     * Decides whether to run the startup chain. Tracking is turned on only when no fragment covers
     * this screen, and it must be set before super.onResume reads it.
     */
    @Override
    protected void onResume() {

        setTrackOnResume(this.findBottomFragment() == null);
        super.onResume();

        this.resumed = true;

        // check if the loading icon is rotating at the moment
        this.startLogoAnimation();

        ((FrogCamApplication) getApplication()).trackScreen(
                this.getScreenName(), this, StartupActivity.class.getName());


        // don't continue the startup checks while a result is pending or a fragment is shown
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // For example, coming back from a cancelled shop screen with the welcome fragment still
        // showing gives true on both counts, so the chain is skipped and the welcome screen stays.
        this.resultPending = this.resultPending || (fragments != null && fragments.size() > 0);

        if (!this.resultPending) {
            continueStartup();
        }

        // Reset so that a later resume with no fragment and no new result runs the chain again.
        this.resultPending = false;
    }

    /**
     * Saves the rating decision made in onCreate so it survives recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_TRACK_IN_APP_RATING_START, trackRatingStart);
    }

    /**
     * Recording replaces this activity and disables back, so the user can't return to the startup
     * screen.
     */
    @Override
    public void onRecord() {
        Intent intent = new Intent(this, RecordActivity.class);

        setBackDisabled(true);
        startActivity(intent);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);

        finish();
    }

    /**
     * Request code 2; onActivityResult reads the connection's exit result from the returned
     * intent.
     */
    @Override
    public void onConnect() {
        Intent intent = new Intent(this, DeviceConnectionActivity.class);

        startActivityForResult(intent, 2);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
    }

    @Override
    public void onTour() {
        this.showTourFragment();
    }

    /**
     * Viewing goes straight to the devices screen and finishes this activity.
     */
    @Override
    public void onView() {
        openDevices();
    }

    @Override
    public void onCloseRequested(InfoTourFragment fragment) {
        this.removeFragment(fragment);
    }

    /**
     * Fixed name used for every analytics screen event sent from this activity.
     */
    private String getScreenName() {
        return "Startup";
    }

    @Override
    protected int getNavigationMode() {
        return 1;
    }

}
