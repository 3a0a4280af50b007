/*
 * Drives one page of a video player that shows either a live camera stream or a recorded clip,
 * chosen at creation, inside a parent PlayerFragment2 that owns the shared controls. A small state
 * machine keeps three fields: the current playerState, the targetState being moved toward, and a
 * playerAction that qualifies why the page is in that state. requestState records the target,
 * enters Transition and asks the player to act. The player's state stream then settles the state
 * through setStateWithAction, which redraws the overlay and the parent's controls on the UI
 * thread. For live pages, starting is retried on a Handler until camera status, stream URLs and a
 * prepared source all exist, while a 5-second poller tracks the camera status. Visibility changes
 * start and stop playback, and a blurred preview image fades in while playback is stopped.
 */
package com.dordanix.frogcam.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.core.main.video.player.nanostream.NanoStreamLivePlayer;
import app.core.main.video.player.nanostream.NanoStreamRecordedPlayer;
import app.certificate.CertificateData;
import app.certificate.CertificateUtilsKt;
import app.arch.binding.error.CloudFailureEntity;
import app.stream.StreamUrls;
import analytics.event.EventBuilder;
import analytics.event.EventDispatcher;
import feature.player.PlaybackController;
import player.nanostream.NanostreamPlayerBase;
import feature.security.certificate.GetCertificatesUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.device.Device;
import com.dordanix.frogcam.base.api.data.device.DeviceStatus;
import com.dordanix.frogcam.base.api.data.device.configuration.CameraState;
import com.dordanix.frogcam.base.api.data.device.configuration.DeviceConfiguration;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.service.EventService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;
import com.dordanix.frogcam.base.utilities.ScreenSizeUtils;
import com.dordanix.frogcam.base.utilities.image.ImageElement;
import com.dordanix.frogcam.base.utilities.image.ImageUtils;
import com.dordanix.frogcam.device.model.DeviceUpdateModel;
import com.evvoto.businesslogic.api.CloudException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PlayerPageFragment extends BaseFragment implements PlayerFragment2.FullscreenListener, PlayerFragment2.TimeListener, View.OnClickListener, TextureView.SurfaceTextureListener, ScaleLayout.ScaleListener
{
    /**
     * Also used as the Picasso request tag, so onDestroy can cancel every preview load made with
     * this tag in one call.
     */
    public static final String TAG = PlayerPageFragment.class.getCanonicalName();

    /**
     * Stopped, Started and Paused are the states the player's stream reports through setState2.
     * Unpaused and Seek are only requested as targets through requestState. Transition is shown
     * while targetState is still pending.
     */
    public enum PlayerState
    {
        Stopped,
        Started,
        Paused,
        Unpaused,
        Seek,
        Transition
    }

    /**
     * Qualifies the current state for the overlay. For example, Stopped with Error shows the
     * reload button, and Transition with Settings shows the settings-update text. An action is
     * kept across state changes until a caller passes a different one.
     */
    public enum PlayerAction
    {
        None,
        Reconnect,
        Record,
        Settings,
        Seek,
        Buffering,
        Error,
        SSLError
    }

    /**
     * Created from the VideoView's SurfaceTexture when it becomes available. startPlayer2 keeps
     * retrying while this is null.
     */
    private Surface surface = null;
    private VideoView videoView = null;
    private ScaleLayout scaleLayout = null;
    private PlayerElement playerElement = null;
    /**
     * Built in onCreate by setUpPlayer2 as a live or recorded player. It stays null only before
     * onCreate.
     */
    private NanostreamPlayerBase player = null;

    private ImageView previewImage = null;
    private ImageView loadingImage = null;
    private Button reloadButton = null;
    private Button recordButton = null;

    /**
     * Bound to the thread that constructs the fragment. It carries every timer here (clock,
     * position, poller, retries, settings timeout), and onDestroy clears all of them.
     */
    private Handler handler = new Handler();
    private boolean isLive = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Resolved from Koin when the fragment is constructed. It supplies the certificates passed to
     * the player in setUpPlayer2.
     */
    private GetCertificatesUseCase certificatesUseCase = org.koin.java.standalone.KoinJavaComponent.get(GetCertificatesUseCase.class);

    /**
     * isVisibleToUser gates most callbacks through isUnavailable. hasBeenVisible stays false until
     * the first onResume, so earlier visibility hints do not start playback. position holds the
     * last value from onSeek for seekPlayer2.
     */
    private boolean isVisibleToUser = false;
    private boolean hasBeenVisible = false;
    private int position = 0;

    /**
     * targetState differs from playerState only while a request is still in progress.
     * setStateWithAction makes the two equal once the player reaches the target.
     */
    private PlayerState playerState = PlayerState.Stopped;
    private PlayerState targetState = PlayerState.Stopped;
    private PlayerAction playerAction = PlayerAction.None;

    /**
     * Blocks repeated automatic reconnects. It is set when a reconnect is requested and cleared
     * only in onPause or when the page is hidden.
     */
    private boolean reconnectScheduled = false;
    /**
     * Pushes the current time to the host every 500 ms. When the page becomes unavailable it stops
     * rescheduling itself, so startClockTicker must be called to resume it.
     */
    private Runnable clockTicker = new Runnable()
    {
        @Override
        public void run()
        {
            if (isUnavailable())
            {
                return;
            }

            getPlayerHost().setDateTime(new Date());
            handler.postDelayed(this, 500L);
        }
    };

    /**
     * Pushes the playback position to the host every 250 ms. It stops looping as soon as the page
     * is unavailable, the player is not a PlaybackController, or the state leaves Started.
     */
    private Runnable positionUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (isUnavailable())
            {
                return;
            }

            if (player != null && player instanceof PlaybackController && playerState == PlayerState.Started)
            {
                PlaybackController playback = (PlaybackController) player;
                getPlayerHost().setTimeProgress(playback.getPosition());
                handler.postDelayed(this, 250L);
            }
        }
    };

    /**
     * statusLoaded becomes true after the first status response, whether it succeeded or failed,
     * and live startPlayer2 waits for it. The two pending flags keep at most one status request
     * and one URL request in flight.
     */
    private boolean statusLoaded = false;
    private boolean statusRequestPending = false;
    private boolean streamUrlsPending = false;

    /**
     * settingsHandled is set once the settings timeout fires. After that, startPlayer2 stops
     * waiting in Settings mode. settingsTimeoutScheduled prevents stacking timeouts.
     */
    private boolean settingsHandled = false;
    private boolean settingsTimeoutScheduled = false;

    private DeviceService deviceService;
    private EventService eventService;
    private DeviceUpdateModel deviceUpdateModel;

    /**
     * zoomDirection is -1, 0 or 1 and tracks the last reported pinch direction. zoomLevel is the
     * scale at which an event was last evaluated. Both feed only the analytics in onScale.
     */
    private int zoomDirection = 0;
    private float zoomLevel = 0;

    /**
     * Kept so fadePreview can cancel a running fade before starting the next one.
     */
    private ObjectAnimator previewAnimator = null;
    /**
     * Posted 10 s after scheduleHideControls. If the page is still in Settings mode, it marks
     * settings as handled and clears the action, letting startPlayer2 proceed past its settings
     * wait.
     */
    private Runnable settingsTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            settingsTimeoutScheduled = false;
            if (isUnavailable())
            {
                return;
            }

            if (player != null && playerAction == PlayerAction.Settings)
            {
                settingsHandled = true;
                requestAction(PlayerAction.None);
            }
        }
    };
    /**
     * Stops loadLivePreview from starting a second load while one is running. It is cleared on
     * success, on image failure, on a URL request failure, and when no usable URL comes back.
     */
    private boolean previewLoading = false;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target. A local target
     * could be collected before the bitmap arrives.
     */
    private Target previewTarget = new Target()
    {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            showPreview(bitmap);
            previewLoading = false;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
            previewLoading = false;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }
    };
    /**
     * Used only for the first image in onCreateView. It does not touch previewLoading, so a later
     * loadLivePreview is not blocked by it.
     */
    private Target initialPreviewTarget = new Target()
    {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            showPreview(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable)
        {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {
        }
    };

    // Polls the camera's operating status while the live page is visible
    private Runnable statusPoller = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears the pending flag and returns without rescheduling. Polling then stays stopped
            // until startStatusChecks posts the runnable again.
            if (isUnavailable())
            {
                statusRequestPending = false;
                return;
            }

            // Only one request runs at a time. The timer below still reschedules on every pass,
            // even while a request is in flight.
            if (!statusRequestPending)
            {
                statusRequestPending = true;
                // Results are observed on the main thread, so the state fields and views are
                // touched only there.
                getDeviceService().getOperatingStatus(playerElement.getDeviceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(status ->
                {
                    statusRequestPending = false;
                    if (isUnavailable())
                    {
                        return;
                    }

                    // While in Settings mode, status results are ignored so that the camera
                    // restarting does not push the page into Stopped or Started.
                    if (playerAction == PlayerAction.Settings)
                    {
                        return;
                    }
                    playerElement.setStatus(status);

                    // Mirrors the status into the shared session device, which other screens also
                    // read. PUBLISHING marks the camera ON and any other status marks it OFF.
                    Device device = UserSession.getInstance().findDeviceById(playerElement.getDeviceId());
                    if (device != null && device.getConfiguration() != null)
                    {
                        device.setStatus(status);

                        DeviceConfiguration configuration = device.getConfiguration();
                        configuration.getCameraState();
                        if (status == DeviceStatus.PUBLISHING)
                        {
                            configuration.setCameraState(CameraState.ON);
                        }
                        else
                        {
                            configuration.setCameraState(CameraState.OFF);
                        }
                    }
                    statusLoaded = true;

                    // Suppose the status is PUBLISHING while the page is stopped after an Error
                    // and no reconnect has been scheduled. The page then requests Started with
                    // Reconnect, which shows the pulsing reload button. Otherwise it requests a
                    // plain start.
                    if (status == DeviceStatus.PUBLISHING)
                    {
                        if (playerState != PlayerState.Started && targetState != PlayerState.Started)
                        {
                            if (playerAction == PlayerAction.Error && !reconnectScheduled)
                            {
                                if (!reconnectScheduled)
                                {
                                    reconnectScheduled = true;
                                    requestState(PlayerState.Started, PlayerAction.Reconnect);
                                }
                            }
                            else
                            {
                                requestState(PlayerState.Started, PlayerAction.None);
                            }
                        }
                    }
                    else if (targetState != PlayerState.Stopped)
                    {
                        requestState(PlayerState.Stopped, PlayerAction.None);
                    }
                    else if (playerAction != PlayerAction.Record)
                    {
                        setStateWithAction(PlayerState.Stopped, PlayerAction.None);
                    }
                    else if (playerAction == PlayerAction.Record && status == DeviceStatus.OFFLINE)
                    {
                        setStateWithAction(PlayerState.Stopped, PlayerAction.None);
                    }
                }, e ->
                {
                    statusRequestPending = false;
                    if (isUnavailable())
                    {
                        return;
                    }

                    // Failures also mark the status as loaded, so a failed lookup still lets
                    // startPlayer2 continue to the stream-URL step.
                    statusLoaded = true;
                    if (e instanceof CloudException)
                    {
                        CloudException cloudException = (CloudException) e;
                        CloudFailureEntity failure = cloudException.getFailure();
                        // An expired session restarts the session through the activity. The code
                        // "consumer.DeviceNotAssignedToUser" instead dismisses the recorder
                        // through the host.
                        if (cloudException.isSessionExpired())
                        {
                            ((BaseActivity) getActivity()).restartSession();
                        }
                        else if (failure != null && failure.getCode() != null && failure.getCode().equals("consumer.DeviceNotAssignedToUser"))
                        {
                            getPlayerHost().dismissRecorder();
                        }
                    }
                });
            }

            // Reschedules every 5 s, whether or not the request above was started.
            handler.postDelayed(this, 5000L);
        }
    };

    /**
     * Returns null when the parent is not a PlayerFragment2, and also when there is no parent.
     * isUnavailable treats that null as the page being unusable.
     */
    public PlayerFragment2 getPlayerHost()
    {
        Fragment parent = getParentFragment();
        if (parent instanceof PlayerFragment2)
        {
            return (PlayerFragment2) parent;
        }
        return null;
    }

    /**
     * Only affects live pages. Clearing the element's stream URLs forces startPlayer2 to fetch
     * them again. The Settings action makes startPlayer2 hold off until settingsTimeout marks
     * settings as handled.
     */
    public void enterSettings()
    {
        if (!isLive)
        {
            return;
        }

        playerAction = PlayerAction.Settings;
        playerElement.setStreamUrls((StreamUrls) null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reads the hint here because setUserVisibleHint may have been called before the fragment
        // was resumed. Setting hasBeenVisible lets later hint changes start and stop playback
        // directly.
        isVisibleToUser = getUserVisibleHint();
        hasBeenVisible = true;
        if (isVisibleToUser)
        {
            setListenersActive(isVisibleToUser);
            if (isLive)
            {
                startClockTicker();
                startStatusChecks();
            }

            // A pending Settings action survives resume so the settings wait continues. Any other
            // action is reset to None.
            PlayerAction action = playerAction == PlayerAction.Settings ? playerAction : PlayerAction.None;
            requestState(PlayerState.Started, action);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops playback and clears the per-visit flags, so the next resume polls status again
        // before a live start. It also allows a fresh automatic reconnect.
        isVisibleToUser = false;
        hasBeenVisible = false;
        requestState(PlayerState.Stopped, PlayerAction.None);

        statusLoaded = false;
        reconnectScheduled = false;
        settingsHandled = false;
    }

    /**
     * Before the first onResume, only the flags and listeners are updated. After that, showing the
     * page requests Started and hiding it requests Stopped, keeping Settings the same way onResume
     * does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
        if (this.isVisibleToUser && isLive)
        {
            startClockTicker();
            startStatusChecks();
        }

        if (hasBeenVisible)
        {
            PlayerAction action = playerAction == PlayerAction.Settings ? playerAction : PlayerAction.None;
            requestState(isVisibleToUser ? PlayerState.Started : PlayerState.Stopped, action);
        }
        setListenersActive(isVisibleToUser);

        // Hiding the page resets the same per-visit flags as onPause.
        if (!this.isVisibleToUser)
        {
            statusLoaded = false;
            reconnectScheduled = false;
            settingsHandled = false;
        }
    }

    public void loadPreview()
    {
        if (isLive)
        {
            loadLivePreview();
        }
        else
        {
            loadRecordedPreview();
        }
    }

    /**
     * Any click registered with this listener toggles the host's fullscreen mode. The clicked view
     * is not checked.
     */
    @Override
    public void onClick(View v)
    {
        getPlayerHost().toggleFullscreen();
    }

    /**
     * Registers this page as the host's fullscreen and time listener only while it is visible, so
     * the host sends those callbacks to the visible page alone.
     */
    private void setListenersActive(boolean active)
    {
        PlayerFragment2 fragment = getPlayerHost();
        if (fragment != null)
        {
            fragment.setFullscreenListener(active ? this : null);
            fragment.setTimeListener(active ? this : null);
        }
    }

    /**
     * Changes the state but keeps the current action. The player's state stream uses this so an
     * action such as Error or Seek is not lost.
     */
    private void setState2(PlayerState state)
    {
        setStateWithAction(state, playerAction);
    }

    /**
     * Central state setter. If the new state equals targetState, the request is complete and both
     * fields become equal. Otherwise only playerState moves and the target stays pending. For
     * example, with target Started, a STOPPED report leaves playerState Stopped and targetState
     * Started.
     */
    private void setStateWithAction(PlayerState state, PlayerAction action)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "setState() playerState=" + state + " action=" + action + " currentState=" + playerState + " playerTargetState=" + targetState + " currentAction=" + playerAction);
        final PlayerFragment2 fragment = getPlayerHost();
        // Without a host there is nothing to draw, so the state fields are left unchanged.
        if (fragment == null)
        {
            return;
        }

        if (state == targetState)
        {
            playerState = targetState = state;
        }
        else
        {
            playerState = state;
        }
        playerAction = action;

        getActivity().runOnUiThread(() ->
        {
            // Re-reads the fields when the UI task runs rather than using the arguments. If
            // several updates are queued, each redraw shows the latest state.
            PlayerState playerState = this.playerState;
            PlayerAction currentAction = PlayerPageFragment.this.playerAction;
            Crashlytics.log(Log.INFO, "PlayerPageFragment", "setState() uiThread playerState=" + playerState + " playerAction=" + currentAction);

            // The preview fade runs before the availability check, so the image follows the state
            // even for a hidden or paused page.
            switch (playerState)
            {
                case Started:
                    fadePreview(false);
                    break;

                case Stopped:
                    fadePreview(true);
                    break;

                default:
                    break;
            }

            if (isUnavailable())
            {
                return;
            }

            // A seek requested while the page was not Started arrives here once playback starts,
            // and it is chained into the Seek target. For example, onSeek while Stopped leads to
            // Started with Seek, then requestState(Seek, None), then seekTo(position).
            if (playerState == PlayerState.Started && currentAction == PlayerAction.Seek)
            {
                requestState(PlayerState.Seek, PlayerAction.None);
                return;
            }

            switch (playerState)
            {
                case Stopped:
                {
                    stopPositionUpdates();
                    setLoadingVisible(false);
                    setReloadVisible(false, false);
                    setRecordVisible(false);

                    fragment.setControlsEnabled(true);
                    fragment.setPlayIcon(true);
                    fragment.setVolumeVisible(!isLive);
                    fragment.disableAudioRecording2();

                    // For live pages, a pending Record action replaces the status overlay with the
                    // spinner and the recording-start text.
                    if (isLive)
                    {
                        if (currentAction == PlayerAction.Record)
                        {
                            setLoadingVisible(true);
                            fragment.setStatusText(StringResources.player_status_recording_start, PlayerFragment2.statusTextRes);
                            break;
                        }

                        // PUBLISHING means the camera is streaming but playback has stopped, so
                        // the page shows an error and the reload button. ONLINE offers the record
                        // button. OFFLINE shows only error-coloured text.
                        switch (playerElement.getStatus())
                        {
                            case PUBLISHING:
                                setReloadVisible(true, false);
                                fragment.setStatusText(StringResources.player_status_error, PlayerFragment2.statusErrorTextRes);
                                break;

                            case ONLINE:
                                setRecordVisible(true);
                                fragment.setStatusText(StringResources.player_status_online, PlayerFragment2.statusTextRes);
                                break;

                            case OFFLINE:
                                fragment.setStatusText(StringResources.player_status_offline, PlayerFragment2.statusErrorTextRes);
                                break;

                            default:
                                break;
                        }
                    }
                    else
                    {
                        // Recorded pages reset the progress bar. They show the reload button only
                        // when the stop came from a player Error.
                        fragment.setTimeProgress(0);
                        if (currentAction == PlayerAction.Error)
                        {
                            setReloadVisible(true, false);
                            fragment.setStatusText(StringResources.player_status_error, PlayerFragment2.statusErrorTextRes);
                        }
                        else
                        {
                            fragment.updateStatusText();
                        }
                    }

                    // An SSL failure overrides the branches above. It hides reload and shows the
                    // error text.
                    if (currentAction == PlayerAction.SSLError)
                    {
                        setReloadVisible(false, false);
                        fragment.setStatusText(StringResources.player_status_error, PlayerFragment2.statusErrorTextRes);
                    }
                    break;
                }

                case Started:
                {
                    // Position polling runs only for recorded pages. Live pages use the clock
                    // ticker instead.
                    if (!isLive)
                    {
                        startPositionUpdates();
                    }

                    // Applies the player's video size to the view. setPlayerSize2 ignores a zero
                    // width or height.
                    setPlayerSize2(player.getWidth(), player.getHeight());
                    setLoadingVisible(false);
                    setReloadVisible(false, false);
                    setRecordVisible(false);

                    fragment.setControlsEnabled(true);
                    fragment.setPlayIcon(false);
                    fragment.setVolumeVisible(!isLive);

                    if (player instanceof PlaybackController)
                    {
                        // The duration is passed only when the player supports PlaybackController.
                        fragment.setDurationMillis((long) ((PlaybackController) player).getDuration());
                    }
                    fragment.updateStatusText();

                    // Audio recording is prepared only while playing. Every other state disables
                    // it.
                    fragment.prepareAudioRecording2(UserSession.getInstance().findDeviceById(playerElement.getDeviceId()));
                    fragment.trackScreen();
                    break;
                }

                case Paused:
                {
                    stopPositionUpdates();

                    setLoadingVisible(false);
                    setReloadVisible(false, false);
                    setRecordVisible(false);

                    fragment.setControlsEnabled(true);
                    fragment.setPlayIcon(true);
                    fragment.setVolumeVisible(!isLive);

                    fragment.updateStatusText();
                    fragment.disableAudioRecording2();
                    break;
                }

                case Seek:
                {
                    // While seeking, the controls are disabled and the spinner shows until the
                    // player reports a new state.
                    stopPositionUpdates();

                    setLoadingVisible(true);
                    setReloadVisible(false, false);
                    setRecordVisible(false);

                    fragment.setControlsEnabled(false);
                    fragment.setVolumeVisible(!isLive);

                    fragment.updateStatusText();
                    fragment.disableAudioRecording2();
                    break;
                }

                case Transition:
                {
                    stopPositionUpdates();
                    setLoadingVisible(true);
                    setReloadVisible(false, false);
                    setRecordVisible(false);

                    fragment.setControlsEnabled(false);
                    fragment.setPlayIcon(true);
                    fragment.setVolumeVisible(!isLive);
                    fragment.disableAudioRecording2();

                    // When the target is Started, the host is told playback is starting. This
                    // happens before the player actually reports PLAYING.
                    if (targetState == PlayerState.Started)
                    {
                        fragment.startPlayback();
                    }

                    if (isLive && targetState == PlayerState.Started)
                    {
                        fragment.setStatusText(StringResources.player_status_connecting, PlayerFragment2.statusTextRes);

                        // A live Reconnect shows a pulsing, disabled reload button instead of the
                        // spinner. Settings keeps the spinner with the settings-update text.
                        if (currentAction == PlayerAction.Reconnect)
                        {
                            setLoadingVisible(false);
                            setReloadVisible(true, true);
                        }
                        else if (currentAction == PlayerAction.Settings)
                        {
                            setLoadingVisible(true);
                            fragment.setStatusText(StringResources.player_status_update_settings, PlayerFragment2.statusTextRes);
                        }
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }
        });
    }

    private void setLoadingVisible(boolean visible)
    {
        if (loadingImage == null)
        {
            return;
        }

        // Returns when the view already matches the request, so a visible spinner is not restarted
        // on every state redraw.
        if (!visible && loadingImage.getVisibility() == View.GONE || visible && loadingImage.getVisibility() == View.VISIBLE)
        {
            return;
        }

        if (visible)
        {
            loadingImage.setVisibility(View.VISIBLE);

            // One full turn per second around the view's centre, repeated indefinitely with a
            // linear interpolator.
            RotateAnimation rotate = new RotateAnimation(
                    0.0f,
                    360.0f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
            );
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1000L);

            loadingImage.startAnimation(rotate);
        }
        else
        {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the alpha and any running animation on every call. When animate is true, the button
     * is disabled and pulses from alpha 0 to 1 and back, 700 ms each way, giving a 1.4 s cycle.
     */
    private void setReloadVisible(boolean visible, boolean animate)
    {
        if (reloadButton == null)
        {
            return;
        }

        reloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        reloadButton.setAlpha(1.0f);
        reloadButton.clearAnimation();
        reloadButton.setEnabled(!animate);

        if (animate)
        {
            AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setInterpolator(new LinearInterpolator());
            fade.setRepeatCount(Animation.INFINITE);
            fade.setRepeatMode(Animation.REVERSE);
            fade.setDuration(700L);

            reloadButton.startAnimation(fade);
        }
    }

    private void setRecordVisible(boolean visible)
    {
        if (recordButton == null)
        {
            return;
        }

        recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches a fresh snapshot URL for the live device and loads it into previewTarget. Nothing
     * happens while a load is already running or when the device is not in the session.
     */
    private void loadLivePreview()
    {
        if (previewLoading)
        {
            return;
        }

        final Device device = UserSession.getInstance().findDeviceById(playerElement.getDeviceId());
        if (device == null)
        {
            return;
        }
        previewLoading = true;

        // Sends the local UTC offset in seconds as text. For example, UTC+2 gives 7200000 ms,
        // which divided by 1000 is "7200".
        int timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        getEventService().getPreviewUrls(device.getUuid(), "" + timeOffset).observeOn(AndroidSchedulers.mainThread()).subscribe(items ->
        {
            // The response maps device UUIDs to URLs. A missing or empty entry ends the load
            // without an image.
            String url = items.get(device.getUuid());

            ImageElement element = getPreviewElement();
            if (Strings.isNullOrEmpty(url) || element == null)
            {
                previewLoading = false;
                return;
            }

            element.setUrl(url);
            element.setDate((Date) null);

            RequestCreator request = Picasso.with(FrogCamApplication.getAppContext()).load(element.getSizedUrl());
            request.noFade();
            request.stableKey(element.getDisplayUrl());
            request.tag(TAG);
            // Memory and network caching are both disabled, so each call downloads the current
            // snapshot instead of reusing an earlier one.
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
            request.networkPolicy(NetworkPolicy.NO_CACHE);
            request.into(previewTarget);
        }, e -> previewLoading = false);
    }

    /**
     * Loads the stored preview of a recorded clip with normal priority and default caching. It
     * returns early when there is no sized URL.
     */
    private void loadRecordedPreview()
    {
        ImageElement element = getPreviewElement();
        if (element.getSizedUrl() == null)
        {
            return;
        }
        previewLoading = true;

        RequestCreator request = Picasso.with(FrogCamApplication.getAppContext()).load(Uri.parse(element.getSizedUrl()));
        request.stableKey(element.getDisplayUrl());
        request.noFade();
        request.tag(TAG);
        request.priority(Picasso.Priority.NORMAL);
        request.into(previewTarget);
    }

    /**
     * Live pages prefer the device's own preview image from the session. They fall back to the
     * element's image when the device is not found.
     */
    private ImageElement getPreviewElement()
    {
        ImageElement element = playerElement.getPreviewImage();
        if (isLive)
        {
            Device device = UserSession.getInstance().findDeviceById(playerElement.getDeviceId());
            if (device != null)
            {
                element = device.getPreviewImage();
            }
        }
        return element;
    }

    /**
     * Removes any queued poller before posting, so only one polling chain is scheduled. When a
     * request is pending, the call is skipped and the running chain continues.
     */
    private void startStatusChecks()
    {
        if (!statusRequestPending)
        {
            handler.removeCallbacks(statusPoller);
            handler.post(statusPoller);
        }
    }

    /**
     * True when the page has no PlayerFragment2 host, is not added, is not visible to the user, or
     * is not resumed. Timers and async callbacks use it to stop working.
     */
    private boolean isUnavailable()
    {
        return getPlayerHost() == null || !isAdded() || !isVisibleToUser || !isResumed();
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen)
    {
        try
        {
            EventDispatcher dispatcher = FrogCamApplication.getInstance().getEventDispatcher();
            EventBuilder builder = new EventBuilder();
            // From a Paused state this reports "Resume" and requests Unpaused. Otherwise,
            // fullscreen true reports "Pause" and requests Started, and fullscreen false reports
            // "Play" and requests Paused.
            if (playerState == PlayerState.Paused)
            {
                dispatcher.report(builder.eventForButtonTapEvent("Resume", null));
                requestState(PlayerState.Unpaused);
            }
            else
            {
                dispatcher.report(builder.eventForButtonTapEvent(fullscreen ? "Pause" : "Play", null));
                requestState(fullscreen ? PlayerState.Started : PlayerState.Paused);
            }
        }
        catch (Throwable throwable)
        {
            // Passes any throwable through unchanged by way of rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Stores the position for seekPlayer2. Seeking while Started becomes only an action change,
     * which the UI step turns into a Seek request. Seeking while Paused first unpauses with the
     * Seek action pending.
     */
    @Override
    public void onSeek(int position)
    {
        this.position = position;
        if (playerState == PlayerState.Paused)
        {
            requestState(PlayerState.Unpaused, PlayerAction.Seek);
        }
        else
        {
            requestState(PlayerState.Started, PlayerAction.Seek);
        }
    }

    /**
     * Changes only the action while keeping the current state. This is enough to redraw the
     * overlay.
     */
    private void requestAction(PlayerAction action)
    {
        setStateWithAction(playerState, action);
    }

    private void requestState(PlayerState state)
    {
        requestState(state, PlayerAction.None);
    }

    /**
     * Entry point for state changes. The request is ignored when it matches the current state, or
     * when a Transition toward the same target is already running. In that case only a different
     * action is applied. Otherwise the new target is recorded, Transition is shown, and the
     * matching player call is made.
     */
    private void requestState(PlayerState state, PlayerAction action)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "requestPlayerState() state=" + state + " action=" + action + " currentState=" + playerState + " playerTargetState=" + targetState + " currentAction=" + playerAction);
        // For example, Transition toward Started plus another Started request does not restart the
        // player. A Stopped request during the same Transition replaces the target and stops the
        // player.
        if (!(state != this.playerState && !(this.playerState == PlayerState.Transition && state == targetState)))
        {
            if (action != playerAction)
            {
                requestAction(action);
            }
            return;
        }

        targetState = state;
        setStateWithAction(PlayerState.Transition, action);

        switch (state)
        {
            case Started:
                startPlayer2();
                break;
            case Stopped:
                stopPlayer2();
                break;
            case Paused:
                pausePlayer();
                break;
            case Unpaused:
                unpausePlayer2();
                break;
            case Seek:
                seekPlayer2();
                break;
            default:
                break;
        }
    }

    /**
     * A retry loop that ends once the target is no longer Started or playback has started. Without
     * a view or surface it retries after 500 ms.
     */
    private void startPlayer2()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "startPlayer() playerState=" + playerState + " playerTargetState=" + targetState + " playerAction=" + playerAction + " videoView=" + videoView + " surface=" + surface);
        if (player == null || targetState != PlayerState.Started || playerState == PlayerState.Started)
        {
            return;
        }
        if (videoView == null || surface == null)
        {
            startPlayerDelayed(500);
            return;
        }

        // Live pages go through four waits in order: the settings timeout, the first status
        // result, the stream URLs, and a player source matching those URLs. Each missing step
        // starts its fetch or preparation and retries after 1 s.
        if (isLive)
        {
            if (!settingsHandled && playerAction == PlayerAction.Settings)
            {
                scheduleHideControls();
                startPlayerDelayed(1000);
                return;
            }

            if (!statusLoaded)
            {
                startStatusChecks();
                startPlayerDelayed(1000);
                return;
            }

            if (playerElement.getStreamUrls() == null)
            {
                loadStreamUrls();
                startPlayerDelayed(1000);
                return;
            }

            // A source that differs from the element's URLs, such as new URLs after enterSettings
            // or startRecording, causes the player to be prepared again before play.
            StreamUrls source = player.getSource();
            if (source == null || !source.equals(playerElement.getStreamUrls()))
            {
                preparePlayer();
                startPlayerDelayed(1000);
                return;
            }
        }
        try
        {
            player.play();
        }
        catch (OutOfMemoryError e)
        {
            Crashlytics.logException(e);
            setStateWithAction(PlayerState.Stopped, PlayerAction.Error);
        }
    }

    /**
     * Acts only while Paused is the pending target. A player that is not a PlaybackController is
     * not called, and the page stays in Transition until another state arrives.
     */
    private void pausePlayer()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "pausePlayer() playerState=" + playerState + " playerTargetState=" + targetState + " playerAction=" + playerAction);
        if (player != null && targetState == PlayerState.Paused && playerState != PlayerState.Paused)
        {
            if (player instanceof PlaybackController)
            {
                ((PlaybackController) player).pause();
            }
        }
    }

    private void unpausePlayer2()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "unpausePlayer() playerState=" + playerState + " playerTargetState=" + targetState + " playerAction=" + playerAction);
        if (player != null && targetState == PlayerState.Unpaused && playerState != PlayerState.Unpaused)
        {
            player.play();
        }
    }

    /**
     * After stopping the player, the page settles into Stopped 100 ms later, whether or not the
     * player's stream reports STOPPED.
     */
    private void stopPlayer2()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "stopPlayer() playerState=" + playerState + " playerTargetState=" + targetState + " playerAction=" + playerAction);
        if (player != null && targetState == PlayerState.Stopped && playerState != PlayerState.Stopped)
        {
            player.stop();
            handler.postDelayed(() ->
            {
                setState2(PlayerState.Stopped);
            }, 100L);
        }
    }

    /**
     * Seeks to the stored position only while Seek is the pending target and the player is a
     * PlaybackController. The page leaves Seek when the player reports a new state.
     */
    private void seekPlayer2()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "seekPlayer() playerState=" + playerState + " playerTargetState=" + targetState + " playerAction=" + playerAction + " position=" + position);
        if (player != null && targetState == PlayerState.Seek && playerState != PlayerState.Seek)
        {
            if (player instanceof PlaybackController)
            {
                ((PlaybackController) player).seekTo(position);
            }
        }
    }

    private void setUpPlayer2()
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "setUpPlayer()");
        String playerLicense = FrogCamApplication.getInstance().getSettings().getPlayerLicense();
        // Fetches the certificates with blockingGet on the calling thread, which is the one
        // running onCreate.
        List<String> certificates = CertificateUtilsKt.certificateStrings(certificatesUseCase.fetchCertificates().blockingGet());

        net.lanvarel.nanoStream.streamer.Logger.LogLevel logLevel;
        // Builds other than the store channel get verbose player logging. Store builds pass null.
        if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE)
        {
            logLevel = net.lanvarel.nanoStream.streamer.Logger.LogLevel.VERBOSE;
        }
        else
        {
            logLevel = null;
        }

        if (isLive)
        {
            player = new NanoStreamLivePlayer(playerLicense, certificates, logLevel);
        }
        else
        {
            player = new NanoStreamRecordedPlayer(playerLicense, certificates, logLevel);
        }

        // The subscription is held in disposables, which onDestroy disposes before stopping the
        // player.
        disposables.add(player.observeState().subscribe(state ->
        {
            Crashlytics.log(Log.INFO, "PlayerPageFragment", "onPlayerState() state=" + state + " playerState=" + state + " playerTargetState=" + targetState + " playerAction=" + playerAction);
            switch (state)
            {
                case PLAYING:
                    setState2(PlayerState.Started);
                    break;

                case STOPPED:
                    setState2(PlayerState.Stopped);
                    break;

                case PAUSED:
                    setState2(PlayerState.Paused);
                    break;

                case ERROR:
                {
                    PlayerAction action = playerAction;
                    // If the page was already stopped for an SSL failure, a following generic
                    // error keeps the SSLError action so the reload button stays hidden.
                    if (action == PlayerAction.SSLError)
                    {
                        setStateWithAction(PlayerState.Stopped, action);
                        return;
                    }

                    setStateWithAction(PlayerState.Stopped, PlayerAction.Error);
                    // Schedules a reconnect check 5 s later. It reconnects recorded pages, and
                    // live pages only if the camera is still publishing. reconnectScheduled is set
                    // inside that check.
                    if (!reconnectScheduled)
                    {
                        handler.postDelayed(() ->
                        {
                            if (!isLive || playerElement.getStatus() == DeviceStatus.PUBLISHING)
                            {
                                reconnectScheduled = true;
                                requestState(PlayerState.Started, PlayerAction.Reconnect);
                            }
                        }, 5000L);
                    }
                    break;
                }

                case ERROR_SSL:
                {
                    // Shows the certificate error dialog through the host's activity. It then
                    // stops the page with SSLError even when there is no host to show the dialog.
                    BaseFragment host = getPlayerHost();
                    if (host != null)
                    {
                        CloudException exception = new CloudException(new Exception(),
                                getString(StringResources.error_api_certificate_title),
                                getString(StringResources.error_api_certificate_message));
                        new CloudExceptionDialogBuilder(exception, getContext()).build()
                                .show(host.getBaseActivity().getSupportFragmentManager(), null);
                    }
                    setStateWithAction(PlayerState.Stopped, PlayerAction.SSLError);
                    break;
                }

                default:
                    break;
            }
        }));

        // Prepares the player immediately when the element already carries stream URLs. Otherwise
        // preparation waits for startPlayer2.
        preparePlayer();
    }

    /**
     * Resets the pinch zoom before leaving fullscreen, so the page is not left scaled.
     */
    public void onCloseRequested()
    {
        scaleLayout.resetScale();
        getPlayerHost().toggleFullscreen();
    }

    private void startClockTicker()
    {
        // Removes any queued tick before posting, so repeated calls do not create several ticking
        // chains.
        stopClockTicker();
        handler.post(clockTicker);
    }

    private void stopClockTicker()
    {
        handler.removeCallbacks(clockTicker);
    }

    private void startPositionUpdates()
    {
        stopPositionUpdates();
        handler.post(positionUpdater);
    }

    private void stopPositionUpdates()
    {
        handler.removeCallbacks(positionUpdater);
    }

    /**
     * Sets the fields directly. onSaveInstanceState persists them so that a fragment recreated
     * through the no-argument constructor gets them back in onCreate.
     */
    public static PlayerPageFragment create(PlayerElement playerElement, boolean isLive)
    {
        PlayerPageFragment fragment = new PlayerPageFragment();
        fragment.playerElement = playerElement;
        fragment.isLive = isLive;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // The saved flag is ORed in, so a page created as live stays live. A saved element is
            // used only when none was set through create.
            isLive |= savedInstanceState.getBoolean(KEY_IS_LIVE);
            if (playerElement == null)
            {
                playerElement = (PlayerElement) savedInstanceState.getSerializable(KEY_PLAYER_ELEMENT);
            }
        }

        // The player is built here, before the view exists, so the surface callbacks in
        // onCreateView always find a player.
        setUpPlayer2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(AppLayoutIds.player_page_fragment, container, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which centres the video view in its parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // The VideoView is created in code and added first. The overlays brought to front below
        // then draw above the video.
        videoView = new VideoView(getActivity());
        videoView.setLayoutParams(layoutParams);
        ((com.dordanix.frogcam.base.RelativeLayout) view).addView(videoView);

        videoView.setKeepScreenOn(true);
        videoView.setSurfaceTextureListener(this);

        previewImage = (ImageView) view.findViewById(ViewIds.player_preview_image);
        previewImage.bringToFront();

        final ImageElement element = getPreviewElement();
        // The first preview loads with high priority into initialPreviewTarget, so the page shows
        // an image before playback starts.
        if (element != null && element.getSizedUrl() != null)
        {
            RequestCreator request = Picasso.with(FrogCamApplication.getAppContext()).load(Uri.parse(element.getSizedUrl()));
            request.stableKey(element.getDisplayUrl());
            request.noFade();
            request.priority(Picasso.Priority.HIGH);
            request.into(initialPreviewTarget);
        }

        loadingImage = (ImageView) view.findViewById(ViewIds.player_loading_image);
        loadingImage.bringToFront();

        reloadButton = (Button) view.findViewById(ViewIds.player_reload_button);
        reloadButton.bringToFront();
        reloadButton.setOnClickListener(v ->
        {
            try
            {
                EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder eventBuilder = new EventBuilder();
                eventDispatcher.report(eventBuilder.eventForButtonTapEvent("Reconnect", reloadButton.getText().toString()));

                reconnect();
            }
            catch (Throwable throwable)
            {
                throw rethrow(throwable);
            }
        });

        recordButton = (Button) view.findViewById(ViewIds.player_record_button);
        recordButton.bringToFront();
        recordButton.setOnClickListener(v ->
        {
            try
            {
                EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder eventBuilder = new EventBuilder();
                eventDispatcher.report(eventBuilder.eventForButtonTapEvent("Record", recordButton.getText().toString()));

                startRecording();
            }
            catch (Throwable throwable)
            {
                throw rethrow(throwable);
            }
        });

        view.invalidate();

        // Wraps the inflated layout in a ScaleLayout for pinch zoom. The wrapper, not the inflated
        // view, is returned as the fragment's root.
        scaleLayout = new ScaleLayout(getActivity());
        scaleLayout.setOnScaleListener(this);
        scaleLayout.addView(view);
        return scaleLayout;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Crashlytics.log(Log.INFO, "PlayerPageFragment", "onDestroy()");

        // The state subscription is disposed first, so events caused by stop and release do not
        // reach this fragment. Queued preview loads and all handler callbacks are then dropped.
        disposables.dispose();
        if (player != null)
        {
            player.stop();
            player.release();
        }
        Picasso.with(FrogCamApplication.getAppContext()).cancelTag(TAG);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_LIVE, isLive);
        outState.putSerializable(KEY_PLAYER_ELEMENT, playerElement);
    }

    /**
     * Posts the settings timeout only if none is already scheduled. settingsTimeout clears the
     * flag when it runs.
     */
    private void scheduleHideControls()
    {
        if (!settingsTimeoutScheduled)
        {
            cancelHideControls();
            settingsTimeoutScheduled = true;
            handler.postDelayed(settingsTimeout, 10000L);
        }
    }

    private void cancelHideControls()
    {
        handler.removeCallbacks(settingsTimeout);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "onSurfaceTextureAvailable() surfaceTexture=" + surfaceTexture + " width=" + width + " height=" + height);
        // Creating the surface here satisfies startPlayer2's surface check. The next queued retry
        // can then start playback.
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "onSurfaceTextureSizeChanged() surfaceTexture=" + surfaceTexture + " width=" + width + " height=" + height);
        player.setSurfaceSize(surface, width, height);
    }

    /**
     * Hands the surface back to the player and clears it, so startPlayer2 waits again for a new
     * texture. Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "onSurfaceTextureDestroyed() surfaceTexture=" + surfaceTexture + " surface=" + surface);
        if (surface == null)
        {
            return false;
        }

        player.releaseSurface(surface);
        surface = null;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "onSurfaceTextureUpdated surfaceTexture=" + surfaceTexture);
    }

    private void setPlayerSize2(int width, int height)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "setPlayerSize() videoFormat=" + width + "x" + height);
        // A zero or negative size, which can occur before the player knows the video format, is
        // skipped.
        if (width > 0 && height > 0)
        {
            videoView.setVideoSize(width, height);
        }
    }

    /**
     * Fetches live stream URLs with at most one request in flight. The result is stored on both
     * the session device and the element, and startPlayer2 picks it up on its next 1 s retry.
     */
    private void loadStreamUrls()
    {
        if (getActivity() == null)
        {
            return;
        }
        if (isUnavailable())
        {
            streamUrlsPending = false;
            return;
        }

        if (!streamUrlsPending)
        {
            streamUrlsPending = true;
            getEventService().getPlayUrl(playerElement.getDeviceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(streamUrls ->
            {
                streamUrlsPending = false;
                // A null result or a page that is no longer available leaves the URLs unset, so
                // startPlayer2 keeps retrying through this method.
                if (isUnavailable() || streamUrls == null)
                {
                    return;
                }

                UserSession session = UserSession.getInstance();
                Device device = session.findDeviceById(playerElement.getDeviceId());

                if (device != null)
                {
                    device.setStreamUrls(streamUrls);
                }
                playerElement.setStreamUrls(streamUrls);
            }, e ->
            {
                streamUrlsPending = false;
                if (isUnavailable())
                {
                    return;
                }

                // Only an expired session is handled. Other failures leave the URLs unset for the
                // next retry.
                if (e instanceof CloudException && ((CloudException) e).isSessionExpired())
                {
                    getBaseActivity().restartSession();
                }
            });
        }
    }

    public void setZoomLevel(float level)
    {
        zoomLevel = level;
    }

    /**
     * The service is created on first use with the user token and reused afterwards.
     * getDeviceService and getDeviceUpdateModel follow the same lazy pattern.
     */
    private EventService getEventService()
    {
        if (eventService == null)
        {
            eventService = new ApiFactory(TokenType.USER_TOKEN).createApi(EventService.class);
        }
        return eventService;
    }

    private DeviceService getDeviceService()
    {
        if (deviceService == null)
        {
            deviceService = new ApiFactory(TokenType.USER_TOKEN).createApi(DeviceService.class);
        }
        return deviceService;
    }

    private DeviceUpdateModel getDeviceUpdateModel()
    {
        if (deviceUpdateModel == null)
        {
            deviceUpdateModel = new DeviceUpdateModel();
        }
        return deviceUpdateModel;
    }

    /**
     * Does nothing without stream URLs. The three boolean flags are passed to the player's prepare
     * unchanged.
     */
    private void preparePlayer()
    {
        StreamUrls source = playerElement.getStreamUrls();
        if (source == null)
        {
            return;
        }
        player.prepare(source, true, true, false);
    }

    /**
     * Sets the Record action first, so the stopped live overlay shows a spinner. It then asks the
     * backend to turn the camera on.
     */
    private void startRecording()
    {
        Device device = UserSession.getInstance().findDeviceById(playerElement.getDeviceId());
        if (device == null || device.getConfiguration() == null)
        {
            return;
        }
        requestAction(PlayerAction.Record);

        DeviceConfiguration config = new DeviceConfiguration();
        config.setCameraState(CameraState.ON);
        getDeviceUpdateModel().updateDeviceConfiguration(device.getUuid(), config, false).observeOn(AndroidSchedulers.mainThread()).subscribe(d ->
        {
            if (isUnavailable())
            {
                return;
            }

            // After a successful update, while the page is neither playing nor heading to play,
            // the cached URLs are cleared on the element and the returned device, and the player
            // is stopped. The next start then fetches new URLs.
            if (player != null && playerState != PlayerState.Started && targetState != PlayerState.Started)
            {
                playerElement.setStreamUrls((StreamUrls) null);
                d.setStreamUrls((StreamUrls) null);
                player.stop();
            }
        }, e ->
        {
            if (isUnavailable())
            {
                return;
            }

            // If the update fails while still recording, the action returns to None so the overlay
            // shows the camera status again.
            if (playerAction == PlayerAction.Record)
            {
                requestAction(PlayerAction.None);
            }
        });
    }

    private void reconnect()
    {
        requestState(PlayerState.Started);
    }

    /**
     * Each call posts a new runnable without removing earlier ones. Extra runs stop at
     * startPlayer2's guard once playback has started or the target has changed.
     */
    private void startPlayerDelayed(int delay)
    {
        Crashlytics.log(Log.INFO, "PlayerPageFragment", "startPlayer() delay=" + delay);
        handler.postDelayed(() -> startPlayer2(), delay);
    }

    private void showPreview(Bitmap bitmap)
    {
        if (previewImage == null)
        {
            return;
        }

        Context context = FrogCamApplication.getAppContext();
        int width = ScreenSizeUtils.getScreenSize(context).first;
        // The blur radius is 1% of the screen width. For example, a 1080 px wide screen gives
        // 10.8.
        final Bitmap blurred = ImageUtils.blurBitmap(context, bitmap, width * 0.01f);
        // A hidden or paused page gets the blurred image directly, with no cross-fade.
        if (!isVisibleToUser || !isResumed())
        {
            previewImage.setImageBitmap(blurred);
            return;
        }

        Drawable oldDrawable;
        if (previewImage.getDrawable() != null)
        {
            oldDrawable = previewImage.getDrawable();
        }
        else
        {
            oldDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        // If the previous drawable is itself a transition, its second layer, the last bitmap
        // shown, is used as the new start. This stops transitions from nesting on each update.
        if (oldDrawable instanceof TransitionDrawable)
        {
            oldDrawable = ((TransitionDrawable) oldDrawable).getDrawable(1);
        }

        BitmapDrawable newDrawable = new BitmapDrawable(context.getResources(), blurred);
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { oldDrawable, newDrawable });
        previewImage.setImageDrawable(transition);
        // Cross-fades from the old image to the new one over 250 ms.
        transition.startTransition(250);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        // The unchecked cast lets T be inferred as RuntimeException at the call sites, so checked
        // throwables pass through without being declared. The RuntimeException return type lets
        // callers write throw rethrow(...).
        throw (T) throwable;
    }

    private void fadePreview(boolean visible)
    {
        // Cancels any running fade first. The new fade then starts from the current alpha, so
        // reversing mid-fade does not jump.
        if (previewAnimator != null)
        {
            previewAnimator.cancel();
            previewAnimator = null;
        }
        if (previewImage == null)
        {
            return;
        }

        float alpha = previewImage.getAlpha();
        if (visible)
        {
            // Showing is skipped when the image is already fully opaque. Hiding always starts a
            // new animator, even at alpha 0.
            if (alpha >= 1.0f)
            {
                return;
            }
            previewAnimator = ObjectAnimator.ofFloat(previewImage, "alpha", alpha, 1.0f);
            previewAnimator.start();
        }
        else
        {
            previewAnimator = ObjectAnimator.ofFloat(previewImage, "alpha", alpha, 0.0f);
            previewAnimator.start();
        }
    }

    @Override
    public void onScale(float scale)
    {
        try
        {
            // Changes of 0.1 or less are ignored. An event is reported only when the pinch
            // direction flips. For example, from level 1.0, a scale of 1.3 reports "Zoom - In" and
            // stores 1.3. A scale of 1.5 then only updates the level, and 1.2 reports "Zoom -
            // Out".
            if (Math.abs(zoomLevel - scale) > 0.1)
            {
                EventDispatcher eventDispatcher = FrogCamApplication.getInstance().getEventDispatcher();
                EventBuilder eventBuilder = new EventBuilder();

                if (scale > zoomLevel)
                {
                    if (zoomDirection <= 0)
                    {
                        eventDispatcher.report(eventBuilder.eventForGesturePinchEvent("Zoom - In"));
                        zoomDirection = 1;
                    }
                }
                else if (scale < zoomLevel)
                {
                    if (zoomDirection >= 0)
                    {
                        eventDispatcher.report(eventBuilder.eventForGesturePinchEvent("Zoom - Out"));
                        zoomDirection = -1;
                    }
                }

                zoomLevel = scale;
            }

            // The scale is passed to the host's setPlaybackSpeed on every call, including calls
            // below the 0.1 threshold.
            PlayerFragment2 fragment = getPlayerHost();
            fragment.setPlaybackSpeed(scale);
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onScaleEnd(float scale)
    {
    }

    /**
     * Bundle keys used by onSaveInstanceState and onCreate to restore the live flag and the player
     * element.
     */
    private static final String KEY_IS_LIVE = "com.dordanix.frogcam.player.PlayerPageFragment.KEY_IS_LIVE";
    private static final String KEY_PLAYER_ELEMENT = "com.dordanix.frogcam.player.PlayerPageFragment.KEY_PLAYER_ELEMENT";
}
