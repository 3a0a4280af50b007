/*
 * Describes one in-app web flow: a start URL, a callback URL and the path patterns that mark
 * success, failure or cancellation. Before loading, `prepare` turns the raw URL into its final
 * form. It replaces the language and access-token placeholders in the URL string, appends the
 * default query parameters that are missing, and then sets authentication cookies for the
 * resulting URL. `needsPreparation` makes the same checks without changing anything, so callers
 * can skip `prepare` when nothing would change. Routes are `Parcelable` so they can travel through
 * intent extras and fragment arguments.
 */
package com.dordanix.frogcam.base.webroute;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;

import app.arch.binding.token.UserToken;
import app.drawable.FrogCamApplication;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.utilities.CookieAuthenticator;

import java.util.concurrent.TimeUnit;

public class WebRoute implements Parcelable {
  static {
    TimeUnit.HOURS.toSeconds(2L);
  }

  // Keys for request parameters
  private static final String PARAM_IN_APP = "in_app";
  private static final String PARAM_ADVERTISING_ID = "advertising_id";
  private static final String PARAM_CALLBACK = "callback";

  // Constants to be replaced with a dynamic value during preparation
  private static final String STR_ACCESS_TOKEN = ".access_token.";
  private static final String STR_LANGUAGE = ".language.";

  /**
   * Rebuilds routes from the field order that `writeToParcel` writes.
   */
  public static final Creator<WebRoute> CREATOR = new Creator<WebRoute>() {
    @Override
    public WebRoute createFromParcel(Parcel in) {
      return new WebRoute(in);
    }

    @Override
    public WebRoute[] newArray(int size) {
      return new WebRoute[size];
    }
  };

  /**
   * Parsed target URL; `prepareUrl` replaces it with the substituted, parameterised version.
   */
  protected String routeKey = null;
  protected Uri url = null;
  /**
   * The public constructor never leaves this null, because an empty callback falls back to a fixed
   * default; the fragment reads its host without a null check.
   */
  protected Uri callbackUrl;
  protected String successPattern;
  protected String failurePattern;
  protected String cancelPattern;

  /**
   * Adds in_app, advertising_id and callback only when the URL lacks them or has them empty, so
   * calling this twice adds nothing new.
   */
  private void appendDefaultParams() {
    Uri.Builder builder = url.buildUpon();

    if (Strings.isNullOrEmpty(url.getQueryParameter(PARAM_IN_APP))) {
      builder.appendQueryParameter(PARAM_IN_APP, "Android");
    }

    if (Strings.isNullOrEmpty(url.getQueryParameter(PARAM_ADVERTISING_ID))) {
      // advertising_id is filled with the session's user ID, or the literal "unavailable" when
      // that is empty.
      String advertisingId = UserSession.getInstance().getUserId();

      if (Strings.isNullOrEmpty(advertisingId)) {
        advertisingId = "unavailable";
      }

      builder.appendQueryParameter(PARAM_ADVERTISING_ID, advertisingId);
    }

    if (callbackUrl != null && Strings.isNullOrEmpty(url.getQueryParameter(PARAM_CALLBACK))) {
      builder.appendQueryParameter(PARAM_CALLBACK, callbackUrl.toString());
    }

    // Build an intermediate Uri to extract the encoded query.
    Uri querylessUrl = builder.build();
    // This query still holds the URL's original parameters, because the builder started from
    // `url`; only missing keys were appended.
    String encodedQuery = querylessUrl.getEncodedQuery();

    // Reconstruct the final URL.
    String encodedFragment = url.getEncodedFragment();
    String newUrlString = url.buildUpon().clearQuery().encodedFragment(null).build().toString();
    char lastChar = newUrlString.charAt(newUrlString.length() - 1);
    String pathSeparator = (lastChar == '/') ? "?" : "/?";
    newUrlString += pathSeparator + encodedQuery;
    // The fragment is put back after the query, because a "#" placed earlier would swallow the
    // parameters.
    if (encodedFragment != null) {
      newUrlString += "#" + encodedFragment;
    }
    url = Uri.parse(newUrlString);
  }

  private void replaceAccessToken() {
    String rawUrl = url.toString();
    int tokenIndex = rawUrl.indexOf(STR_ACCESS_TOKEN);

    if (tokenIndex < 0) {
      // No access token placeholder found. Nothing to do.
      return;
    }

    // The token comes from the secure store when the URL is prepared, so the URL always holds the
    // current token rather than the one present when the route was built.
    String token = FrogCamApplication.getSecureTokenStore().getUserToken().getAccessToken();
    String result = rawUrl.replace(STR_ACCESS_TOKEN, token);
    url = Uri.parse(result);
  }

  private void replaceLanguage() {
    String rawUrl = url.toString();
    int languageIndex = rawUrl.indexOf(STR_LANGUAGE);

    if (languageIndex < 0) {
      // No language placeholder found. Nothing to do.
      return;
    }

    // Substitutes the device's default locale language code, for example "en", for every
    // occurrence of the placeholder.
    String languageCode = java.util.Locale.getDefault().getLanguage();
    String result = rawUrl.replace(STR_LANGUAGE, languageCode);
    url = Uri.parse(result);
  }

  public Uri getCallbackUrl() {
    return callbackUrl;
  }

  public String getCancelPattern() {
    return cancelPattern;
  }

  public String getFailurePattern() {
    return failurePattern;
  }

  public String getSuccessPattern() {
    return successPattern;
  }

  public Uri getUrl() {
    return url;
  }

  /**
   * The placeholders are replaced on the raw string before the parameters are appended, and the
   * cookies come last so that they target the final URL.
   */
  protected void prepareUrl() {
    // Look for placeholders inside the URL and replace them with appropriate values.
    replaceLanguage();
    replaceAccessToken();
    appendDefaultParams();

    // Add authentication cookies for the URL.
    UserToken token = FrogCamApplication.getSecureTokenStore().getUserToken();
    CookieManager manager = CookieManager.getInstance();
    CookieAuthenticator.addAuthenticationCookies(manager, token, url);
  }

  /**
   * False when any of the three patterns is null or empty; the fragment then asks for confirmation
   * before closing a route that has no outcome.
   */
  public boolean hasAllPatterns() {
    return !Strings.isNullOrEmpty(successPattern) &&
        !Strings.isNullOrEmpty(failurePattern) &&
        !Strings.isNullOrEmpty(cancelPattern);
  }

  /**
   * Mirrors `prepareUrl`: true if a placeholder remains or `appendDefaultParams` would add a
   * parameter. Because callbackUrl is normally non-null, a URL without a callback parameter always
   * needs preparation.
   */
  public boolean needsPreparation() {
    String rawUrl = url.toString();

    if (rawUrl.indexOf(STR_LANGUAGE) >= 0) {
      return true;
    }

    if (rawUrl.indexOf(STR_ACCESS_TOKEN) >= 0) {
      return true;
    }

    if (Strings.isNullOrEmpty(url.getQueryParameter(PARAM_IN_APP))) {
      return true;
    }

    if (Strings.isNullOrEmpty(url.getQueryParameter(PARAM_ADVERTISING_ID))) {
      return true;
    }

    return callbackUrl != null &&
        Strings.isNullOrEmpty(url.getQueryParameter(PARAM_CALLBACK));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(routeKey);
    dest.writeParcelable(url, 0);
    dest.writeParcelable(callbackUrl, 0);
    dest.writeString(successPattern);
    dest.writeString(failurePattern);
    dest.writeString(cancelPattern);
  }

  // Constructors and parcelation
  public WebRoute(String key, String url) {
    this(key, url, null, null, null, null);
  }

  /**
   * Preparation runs synchronously on the calling thread, so the callback, if given, fires before
   * this method returns.
   */
  public void prepare(Context context, Callback callback) {
    prepareUrl();

    if (callback != null) {
      callback.onReady();
    }
  }

  public WebRoute(
      String key,
      String url,
      String callbackUrl,
      String successPattern,
      String failurePattern,
      String cancelPattern) {
    routeKey = key;
    this.url = Uri.parse(url);
    // A null or empty callback is replaced with a fixed default callback URL.
    this.callbackUrl =
        Uri.parse(Strings.isNullOrEmpty(callbackUrl) ? "https://appcallback.example" : callbackUrl);
    this.successPattern = successPattern;
    this.failurePattern = failurePattern;
    this.cancelPattern = cancelPattern;
  }

  /**
   * Reads the fields in the same order that `writeToParcel` wrote them.
   */
  private WebRoute(Parcel in) {
    routeKey = in.readString();
    url = in.readParcelable(Uri.class.getClassLoader());
    callbackUrl = in.readParcelable(Uri.class.getClassLoader());
    successPattern = in.readString();
    failurePattern = in.readString();
    cancelPattern = in.readString();
  }

  // Nested types
  public interface Callback {
    void onReady();
  }
}
