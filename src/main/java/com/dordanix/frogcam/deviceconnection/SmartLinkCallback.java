/*
 * Passes the end of the SmartLink broadcast on to the activity, ignoring it while paused: success
 * starts a 60-second status poll, and failure clears smartLinkRunning and lets showCurrentState
 * pick the next screen.
 */
package com.dordanix.frogcam.deviceconnection;

class SmartLinkCallback implements DeviceConnectionActivity.SmartLinkTask.SmartLinkListener {
    final DeviceConnectionActivity activity;

    SmartLinkCallback(DeviceConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        if (!this.activity.resumed) {
            return;
        }
        this.activity.startTimeoutTimer(60);
    }

    @Override
    public void onFailure() {
        if (!this.activity.resumed) {
            return;
        }
        this.activity.smartLinkRunning = false;
        this.activity.showCurrentState();
    }
}
