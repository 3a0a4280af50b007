package app.ui.main.mfa.screens.verification.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dordanix.frogcam.account.AccountActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.session.device.status.StatusNameSink;

/** Listens with Play services' SMS Retriever for the code SMS and passes its digits to the activity's verification screen. */
public class AuthManagerImpl implements AuthManager {

    static final int REQUEST_SMS_CODE = 2001;
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    private final AccountActivity activity;
    private BroadcastReceiver receiver;

    public AuthManagerImpl(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Status status = intent.getExtras() == null ? null : (Status) intent.getExtras().get(SmsRetriever.EXTRA_STATUS);
                if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    handleActivityResult(REQUEST_SMS_CODE, Activity.RESULT_OK, intent, activity.getAuthCallback());
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        SmsRetriever.getClient(activity).startSmsRetriever()
                .addOnFailureListener(e -> Log.w("AuthManager", "SMS retriever not started", e));
    }

    @Override
    public void stop() {
        if (receiver == null) return;
        activity.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, StatusNameSink callback) {
        if (requestCode != REQUEST_SMS_CODE || resultCode != Activity.RESULT_OK || data == null || callback == null) return;
        String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        Matcher matcher = CODE.matcher(message == null ? "" : message);
        if (matcher.find()) {
            callback.setStatusName(matcher.group());
        }
    }
}
