/*
 * Polls one device every five seconds through the device service and reports each outcome to a
 * StatusListener. start posts a Runnable on the Handler. Each run notifies the listener, fires an
 * asynchronous ping on the IO scheduler and queues the next run while the running flag is set.
 * Results come back on the main thread and are dropped once stop has cleared the flag; stop also
 * removes any queued run.
 */
package com.dordanix.frogcam.streaming.motion;

import android.os.Handler;

import app.arch.binding.optional.DataStreams;

import com.dordanix.frogcam.base.service.DeviceService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;

import com.evvoto.businesslogic.api.CloudException;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.concurrent.TimeUnit;

public class DeviceStatusPoller {
    private static final long POLL_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the poller, and every poll run happens on that thread.
     */
    private Handler handler = new Handler();
    private StatusListener listener;
    private boolean running;
    DeviceService api;

    private DataStreams dataStreams = KoinJavaComponent.get(DataStreams.class);

    private String deviceId;

    public DeviceStatusPoller(StatusListener listener, String deviceId) {
        this.listener = listener;
        this.running = false;
        this.deviceId = deviceId;
        api = new ApiFactory(TokenType.USER_TOKEN)
                .createApi(DeviceService.class);
    }

    public void start() {
        // Guards against starting a second polling chain when start is called twice.
        if (running)
            return;
        running = true;
        handler.post(pollTask);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(pollTask);
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onPollStarted();

            api.pingDevice(deviceId)
                    .subscribeOn(dataStreams.getIo())
                    .observeOn(dataStreams.getMainThread())
                    .subscribe(
                            upToDate -> {
                                // Results that arrive after stop are discarded, so the listener
                                // hears nothing once polling has ended.
                                if (!running){
                                    return;
                                }
                                // The listener gets the negation of the ping result, so a true
                                // result reports that no update is needed.
                                if(listener != null)
                                    listener.onConfigStatus(!upToDate);
                            },
                            error -> {
                                if (!running){
                                    return;
                                }
                                // Only CloudException is mapped: network failures go to
                                // onNetworkError, a failure code matching the not-assigned code
                                // (ignoring case) goes to onDeviceNotAssigned, and every other
                                // error is ignored.
                                if (error instanceof CloudException) {
                                    CloudException cloudException = (CloudException) error;
                                    if (cloudException.isNetworkError()) {
                                        if (listener != null) listener.onNetworkError();
                                    } else if (cloudException.getFailure() != null) {
                                        String code = cloudException.getFailure().getCode();
                                        if (code.equalsIgnoreCase("consumer.DeviceNotAssignedToUser")) {
                                            if (listener != null) listener.onDeviceNotAssigned();
                                        }
                                    }
                                }
                            }
                    );
            // The next run is queued right after the ping is fired, not when it answers, so a slow
            // ping can overlap the next one.
            if (running) {
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };


    public interface StatusListener {
        void onPollStarted();

        void onConfigStatus(boolean needsUpdate);

        void onDeviceNotAssigned();

        void onNetworkError();
    }
}
