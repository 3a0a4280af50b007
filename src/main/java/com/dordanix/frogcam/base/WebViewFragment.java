/*
 * Shows a web page inside a fragment. newInstance puts the page address, whether a close action
 * appears and an analytics screen name into the arguments. onCreateView inflates the layout and
 * configureWebView prepares the WebView. onResume loads the argument address the first time,
 * passing it through the fragment's WebViewClient so that tel:, mailto: and same-host links
 * without an advertising_id can be intercepted. The client and a repeating handler task keep the
 * activity title in step with the page. Back and home presses walk the WebView history before
 * falling back to the base fragment, and the close action is sent to a hosting activity that
 * implements CloseListener.
 */
package com.dordanix.frogcam.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.user.User;
import app.drawable.AppLayoutIds;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import analytics.event.EventBuilder;
import com.google.common.base.Strings;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;

import java.util.List;
import java.util.Locale;

/**
 * Inherit from this class to create webview fragment
 */
public class WebViewFragment extends BaseFragment {
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that builds
   * the fragment. The refresh task below runs there.
   */
  private final Handler handler = new Handler();
  /**
   * Refreshes the title every five seconds by reposting itself after each run. The chain ends only
   * when stopRefresh removes the pending post.
   */
  private final Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      updateTitle();

      handler.postDelayed(this, 5 * 1000);
    }
  };
  private WebView webView;
  private CloseListener closeListener = null;
  private WebViewClient webViewClient;
  private boolean showClose;
  private ProgressBar progressBar;
  private String pageTitle;

  /**
   * Runs on every onCreateView, so each new view starts with all cookies and the whole cache
   * cleared. It must run after webView has been looked up.
   */
  private void configureWebView() {
    final WebSettings settings = webView.getSettings();
    final WebViewClient client = getWebClient();
    final CookieManager cookieManager = android.webkit.CookieManager.getInstance();

    if (cookieManager != null) {
      cookieManager.removeAllCookie();
    }

    webView.clearCache(true);

    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    // setWebContentsDebuggingEnabled is static and affects every WebView in the process, not just
    // this one. It is turned on for any distribution channel other than STORE.
    if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // createWebClient may be overridden to return null, in which case the WebView keeps its
    // default client.
    if (client != null) {
      webView.setWebViewClient(client);
    }
  }

  @Override
  public boolean isBackNavigable() {
    final WebView webView = getWebView();
    if (webView.canGoBack()) {
      webView.goBack();
      return false;
    }
    return super.isBackNavigable();
  }

  @Override
  protected void updateNavigationState() {
    // The activity's home button is only touched while this fragment is attached, visible and
    // resumed.
    if (!isAdded() || !isVisible() || !isResumed()) {
      return;
    }

    if (getWebView().canGoBack()) {
      final BaseActivity activity = getBaseActivity();
      if (activity != null) {
        activity.setHomeButtonEnabled(true);
      }
    } else {
      super.updateNavigationState();
    }
  }

  protected WebView getWebView() {
    return webView;
  }

  /**
   * Creates the client lazily, once, and caches it in webViewClient, so configureWebView and
   * loadUrl share the same instance.
   */
  protected final WebViewClient getWebClient() {
    if (this.webViewClient == null) {
      this.webViewClient = createWebClient();
    }
    return this.webViewClient;
  }

  protected WebViewClient createWebClient() {
    return new AdvertisingWebViewClient();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof CloseListener) {
      closeListener = (CloseListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    // With no arguments the close action defaults to off. The next line still reads the screen
    // name from the same bundle.
    showClose = args != null && args.getBoolean("close", false);
    setScreenName(args.getString("webScreenName"));
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The close item is added at order 1 and always shown in the action bar, and only when the
    // "close" argument was true.
    if (showClose) {
      menu.add(0, ViewIds.action_close, 1, getString(StringResources.close))
        .setIcon(DrawableIds.icon_nav_close)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(AppLayoutIds.web_view_fragment, container, false);

    progressBar = v.findViewById(ViewIds.web_view_progress);
    webView = v.findViewById(ViewIds.web_view);

    configureWebView();

    return v;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    // Home with web history goes back a page and consumes the event. Home without history falls
    // through to the base fragment.
    if (itemId == android.R.id.home) {
      final WebView webView = getWebView();
      if (webView.canGoBack()) {
        FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Back - Nav", null));
        webView.goBack();
        return true;
      }
    } else if (itemId == ViewIds.action_close) {
      FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Close - Nav", item.getTitle().toString()));
      notifyClose();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stopping the refresh here keeps the title task from running while the fragment is paused.
    // onResume restarts it.
    stopRefresh();
    if (progressBar.isShown()) {
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Loads the argument address only while the WebView has no page yet, so resuming after a pause
    // keeps the page the user navigated to.
    if (webView.getUrl() == null) {
      final Bundle bundle = getArguments();
      loadUrl(bundle.getString("url"));
    }

    startRefresh();

    // When a close action is shown, the home button is disabled so that closing goes through the
    // menu item.
    if (showClose) {
      getBaseActivity().setHomeButtonEnabled(false);
    }
    getBaseActivity().showActionBar();
  }

  @Override
  public void connect() {
    String screenName = getScreenName();
    // Reports only when a screen name was given and the base class reports itself connected.
    if (!Strings.isNullOrEmpty(screenName) && isConnected()) {
      FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForOpenWebViewEvent(screenName));
      tracker.getValue().start();
    }
  }

  @Override
  public void disconnect() {
    if (!Strings.isNullOrEmpty(getScreenName()) && isConnected()) {
      FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForCloseWebViewEvent());
      tracker.getValue().track("Screen", getScreenName());
    }
  }

  /**
   * Splits a mailto: link into recipient, cc, subject and body for an ACTION_SEND chooser. The
   * chooser title is the last page title seen, which is null before the first title update.
   */
  private void sendEmail(String eMailClickUrl) {
    // Parse the url and pick out the parts
    MailTo mt = MailTo.parse(eMailClickUrl);
    String to = mt.getTo();
    String cc = mt.getCc();
    String subject = mt.getSubject();
    String body = mt.getBody();

    // Create a new intent and set the data
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");

    // Fill it with Data
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
    i.putExtra(Intent.EXTRA_CC, cc);
    i.putExtra(Intent.EXTRA_SUBJECT, subject);
    i.putExtra(Intent.EXTRA_TEXT, body);

    // Send it off to the Activity-Chooser
    startActivity(Intent.createChooser(i, pageTitle));
  }

  private void dialPhone(String url) {
    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(url)), pageTitle);
    startActivity(intent);
  }

  private void notifyClose() {
    if (closeListener != null) {
      closeListener.onCloseRequested();
    }
  }

  private void startRefresh() {
    // Removing any pending post first means repeated calls leave exactly one refresh chain
    // running.
    stopRefresh();
    handler.postDelayed(refreshTask, 5 * 1000);
  }

  private void stopRefresh() {
    handler.removeCallbacks(refreshTask);
  }

  /**
   * Copies the WebView's title into pageTitle as well as the action bar, since the mail and dial
   * choosers use pageTitle.
   */
  private void updateTitle() {
    BaseActivity baseActivity = getBaseActivity();
    if (baseActivity != null && isVisible()) {
      pageTitle = getWebView().getTitle();
      baseActivity.setTitle(pageTitle);
    }
  }

  /**
   * Two addresses count as the same section when they share a host and have the same number of
   * path segments, and when every segment after the first matches. A segment index is skipped when
   * either side is "language", the device language or the active user's language. Example: with
   * device language "en", paths /en/news/1 and /de/news/1 on one host give true (index 0 is never
   * compared; news and 1 match), while /a/news and /a/sport give false at index 1.
   */
  public boolean isSameSection(String currentUrl, String newUrl) {
    final Uri current = Uri.parse(currentUrl);
    final Uri next = Uri.parse(newUrl);

    if (!current.getHost().equals(next.getHost())) {
      return false;
    }

    final List<String> currentSegments = current.getPathSegments();
    final List<String> nextSegments = next.getPathSegments();

    currentSegments.remove("/");
    nextSegments.remove("/");

    currentSegments.remove("#");
    nextSegments.remove("#");

    if (currentSegments.size() != nextSegments.size()) {
      return false;
    }

    final UserSession userSession = UserSession.getInstance();
    final User activeUser = userSession.getUser();
    final String userLocale = Locale.getDefault().getLanguage();
    // Without an active user this is the empty string, so only empty segments match it.
    final String user = activeUser != null ? activeUser.getLanguage() : "";

    for (int i = 0; i < currentSegments.size() && i < nextSegments.size(); ++i) {
      final String currentSegment = currentSegments.get(i);
      final String nextSegment = nextSegments.get(i);

      if (!currentSegment.equals("language") && !nextSegment.equals("language")) {
        if ((currentSegment.equals(userLocale) || nextSegment.equals(userLocale))) {
          continue;
        }

        if (currentSegment.equals(user) || nextSegment.equals(user)) {
          continue;
        }

        if (i != 0 && !currentSegment.equals(nextSegment)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The argument keys set here are read back in onCreate, onResume and needsAdvertisingId.
   */
  public static WebViewFragment newInstance(String url, boolean showClose, String screenName) {
    final WebViewFragment f = new WebViewFragment();

    final Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putBoolean("close", showClose);
    bundle.putString("webScreenName", screenName);
    f.setArguments(bundle);

    f.setScreenName(screenName);

    return f;
  }

  /**
   * Before loading, the URL goes through the client's shouldOverrideUrlLoading. A tel:, mailto: or
   * advertising-id rewrite is therefore handled instead of loaded. Before onCreateView the WebView
   * is null and the call is dropped.
   */
  protected void loadUrl(String url) {
    final WebView webView = getWebView();
    final WebViewClient client = getWebClient();

    if (webView == null) {
      // no view, so is not loaded
      return;
    } else if (client != null) {
      this.webView.setWebViewClient(client);
      if (!client.shouldOverrideUrlLoading(this.webView, url)) {
        this.webView.loadUrl(url);
      }
    } else {
      // if no client is specified, just accept the url
      this.webView.loadUrl(url);
    }
  }

  public interface CloseListener {
    void onCloseRequested();
  }

  public class AdvertisingWebViewClient extends WebViewClient {
    protected AdvertisingWebViewClient() {
    }

    /**
     * Adds advertising_id with the session's user id only when the parameter is missing or empty.
     * An address that already carries it comes back rebuilt but otherwise unchanged.
     */
    protected String appendAdvertisingId(String url) {
      final Uri uri = Uri.parse(url);
      Uri.Builder builder = uri.buildUpon();

      if (Strings.isNullOrEmpty(uri.getQueryParameter("advertising_id"))) {
        UserSession userSession = UserSession.getInstance();
        builder = builder.appendQueryParameter("advertising_id", userSession.getUserId());
      }

      return builder.build().toString();
    }

    /**
     * True only for links on the same host as the "url" argument, with host case ignored, that
     * lack a non-empty advertising_id. Once appendAdvertisingId has added the parameter, the
     * reloaded link returns false, so the rewrite happens only once.
     */
    protected boolean needsAdvertisingId(String url) {
      final Uri uri = Uri.parse(url);
      final Bundle args = getArguments();
      final String homeHost = args != null ? Uri.parse(Strings.nullToEmpty(args.getString("url"))).getHost() : null;
      return homeHost != null && homeHost.equalsIgnoreCase(uri.getHost())
        && Strings.isNullOrEmpty(uri.getQueryParameter("advertising_id"));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Callbacks can arrive after the fragment is paused or detached. Returning early keeps them
      // from touching the activity or calling getString.
      if (!isAdded() || !isResumed()) {
        return;
      }

      updateTitle();
      // Restarts the periodic title refresh that onPageStarted stopped.
      startRefresh();

      BaseActivity baseActivity = getBaseActivity();
      if (baseActivity != null && isVisible()) {
        pageTitle = view.getTitle();
        baseActivity.setTitle(pageTitle);
      }

      if (progressBar.isShown()) {
        progressBar.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      if (!isAdded() || !isResumed()) {
        return;
      }

      // Stops the refresh so the five-second task does not replace the "loading" title before the
      // page finishes.
      stopRefresh();

      final BaseActivity baseActivity = getBaseActivity();
      if (baseActivity != null && isVisible()) {
        baseActivity.setTitle(getString(StringResources.web_loading));
      }

      if (!progressBar.isShown()) {
        progressBar.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      if (!isAdded() || !isResumed()) {
        return;
      }

      final BaseActivity baseActivity = getBaseActivity();
      if (baseActivity != null && isVisible()) {
        // Keeps the last known page title when there is one and shows the failure title only
        // before any page has loaded.
        baseActivity.setTitle(pageTitle != null ? pageTitle :
          getString(StringResources.web_fail_alert_title));
      }

      if (progressBar.isShown()) {
        progressBar.setVisibility(View.INVISIBLE);
      }

      final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
        getString(StringResources.web_fail_alert_title),
        getString(StringResources.web_fail_alert_message));

      dialog.show(getFragmentManager(), null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
      if (url.startsWith("tel:")) {
        dialPhone(url);
        return true;
      } else if (url.startsWith("mailto:")) {
        sendEmail(url);
        return true;
      } else if (needsAdvertisingId(url)) {
        final String tmpUrl = appendAdvertisingId(url);
        // The rewritten address is posted rather than loaded inside this callback. The posted
        // loadUrl runs this method again, where needsAdvertisingId is now false, so the page loads
        // normally.
        view.post(() -> loadUrl(tmpUrl));
        return true;
      }

      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
