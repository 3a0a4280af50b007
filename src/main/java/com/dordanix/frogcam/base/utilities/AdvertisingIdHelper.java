/*
 * Supplies an identifier for advertising to a callback, preferring an id already cached in private
 * preferences. When none is cached, an AsyncTask queries the Play services advertising client off
 * the main thread. If that returns no info or limit ad tracking is on, a random UUID is generated
 * and persisted under the same key the cache check reads. The background step hands back an (id,
 * error) pair, and onPostExecute turns it into one onSuccess or onError call on the main thread. A
 * cached id is delivered synchronously on the caller's thread instead.
 */
package com.dordanix.frogcam.base.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdHelper {
    static String getPrefsName() {
        return prefsName;
    }

    /**
     * The callback may be null; the lookup still runs and may persist a UUID, but no result is
     * delivered.
     */
    public static final void fetchAdvertisingId(Context context, AdvertisingIdCallback callback) {
        String id = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(KEY_ADVERTISING_IDENTIFIER, null);
        if (Strings.isNullOrEmpty(id)) {
            new AsyncTask<Void, Void, Pair<String, AdvertisingIdError>>() {
                @Override
                protected Pair<String, AdvertisingIdError> doInBackground(Void... params) {
                    final String advId;

                    AdvertisingIdError error = AdvertisingIdError.None;
                    AdvertisingIdClient.Info adInfo;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                        // Without a usable advertising id a random one is generated and stored
                        if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
                            advId = UUID.randomUUID().toString();
                            SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(KEY_ADVERTISING_IDENTIFIER, advId);

                            // commit writes synchronously, which is acceptable on this background
                            // thread. Only generated UUIDs are persisted, so a real advertising id
                            // is fetched again on the next call.
                            editor.commit();
                        } else {
                            advId = adInfo.getId();
                        }


                    } catch (IOException e) {
                        // Each failure yields a null id, which onPostExecute routes to onError
                        // with this category; unavailable and repairable Play services both map to
                        // PlayServices.
                        return new Pair<>(null, AdvertisingIdError.Network);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        return new Pair<>(null, AdvertisingIdError.PlayServices);
                    } catch (GooglePlayServicesRepairableException e) {
                        return new Pair<>(null, AdvertisingIdError.PlayServices);
                    }
                    return new Pair<>(advId, error);


                }

                @Override
                protected void onPostExecute(Pair<String, AdvertisingIdError> result) {
                    String advId = result.first;
                    AdvertisingIdError error = result.second;
                    // A null id is reported as a failure, whatever error value accompanies it.
                    if (advId == null) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(advId);
                        }
                    }
                }

            }.execute();
        } else {
            if (callback != null) {
                callback.onSuccess(id);
            }
        }
    }

    private static final String KEY_ADVERTISING_IDENTIFIER = "com.dordanix.frogcam.device.advertising_identifier";
    private static final String prefsName = "b";

    public interface AdvertisingIdCallback {
        void onSuccess(String id);
        void onError(AdvertisingIdError error);
    }

    public enum AdvertisingIdError {
        None,
        Network,
        PlayServices
    }

}
