/*
 * Shows a `WebRoute` in a `WebView` and turns navigation to result URLs into an `Outcome` for the
 * hosting `ResultListener`. Arguments are read in `onCreate`, and the web view is configured, with
 * cookies and cache cleared, in `onCreateView`. `onResume` then prepares the route if needed,
 * which sets authentication cookies, and loads it. `WebRouteClient` checks every loaded or
 * intercepted URL with `checkResultUrl`: a success, failure or cancel path segment sets `outcome`,
 * and if the host also matches the callback host, the fragment reports that outcome. The shared
 * `outcome` field stays Undefined until a pattern matches; while it is Undefined, back presses
 * walk the web history and a close prompt may appear.
 */
package com.dordanix.frogcam.base.webroute;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.MenuIds;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.menu.NavigationDrawerActivity;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.DistributionChannel;
import com.dordanix.frogcam.base.utilities.StoreLinkUtils;

/**
 * Fragment that wraps a generic web route.
 *
 * The hosting activity must implement {@link ResultListener}, which receives the outcome of the
 * route, e.g. {@link WebRouteActivity}.
 */
public class WebRouteFragment extends BaseFragment {
  // Arguments
  protected static final String ARG_ROUTE = WebRouteFragment.class.getCanonicalName() + ".route";
  protected static final String ARG_MODAL = WebRouteFragment.class.getCanonicalName() + ".modal";
  protected static final String ARG_SCREEN_NAME =
      WebRouteFragment.class.getCanonicalName() + ".screen_name";
  protected static final String ARG_PROMPT_TITLE =
      WebRouteFragment.class.getCanonicalName() + ".prompt_title";
  protected static final String ARG_PROMPT_MESSAGE =
      WebRouteFragment.class.getCanonicalName() + ".prompt_message";

  protected static final String TAG = WebRouteFragment.class.getCanonicalName();
  private ProgressBar progressBar = null;

  private WebRoute route = null;
  /**
   * Once a result pattern has matched, this no longer changes; back presses then stop stepping
   * through web history.
   */
  private Outcome outcome = Outcome.Undefined;

  private ResultListener listener = null;
  /**
   * Only controls whether the close menu item is visible.
   */
  private boolean modal = false;
  private MenuItem closeItem = null;
  private WebView webView = null;
  /**
   * Last known page title; it is also the chooser title for tel: and mailto: links, and the
   * fallback title after a load error.
   */
  private String title = null;

  /**
   * The no-argument `Handler` binds to the looper of the thread that creates the fragment, which
   * is where `titleUpdater` runs.
   */
  private Handler handler = new Handler();
  private Runnable titleUpdater = new Runnable() {
    @Override
    public void run() {
      updateTitle();
      updateNavigationState();
      // Reposts itself, so polling continues every 1000 ms until `stopTitlePolling` removes it.
      handler.postDelayed(this, 1000);
    }
  };

  private String promptTitle = null;
  private String promptMessage = null;

  // Private methods
  private boolean prepareRouteIfNeeded() {
    // Returns false when preparation was needed, so that `onResume` does not load the unprepared
    // URL; the callback loads the prepared URL instead.
    if (route.needsPreparation()) {
      progressBar.setVisibility(ProgressBar.VISIBLE);
      route.prepare(getContext(), new WebRoute.Callback() {
        @Override
        public void onReady() {
          // If the fragment is no longer added and resumed when the callback runs, the page load
          // is skipped.
          if (!isAdded() || !isResumed()) {
            return;
          }

          progressBar.setVisibility(ProgressBar.INVISIBLE);
          webView.loadUrl(route.getUrl().toString());
        }
      });

      return false;
    } else {
      return true;
    }
  }

  private void configureWebView() {
    WebSettings settings = webView.getSettings();
    WebViewClient client = createWebViewClient();
    CookieManager manager = CookieManager.getInstance();

    // All cookies are cleared here in `onCreateView`; the route's authentication cookies are only
    // set later, during preparation in `onResume`, so they survive.
    if (manager != null) {
      manager.removeAllCookie();
    }

    // Configure the web view.
    webView.clearCache(true);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    // Remote WebView debugging is turned on for every distribution channel except STORE.
    if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    if (client != null) {
      webView.setWebViewClient(client);
    }
  }

  private void startTitlePolling() {
    // Removing the pending runnable first keeps at most one `titleUpdater` queued, even when this
    // is called on every page finish.
    stopTitlePolling();
    handler.postDelayed(titleUpdater, 1000);
  }

  private void stopTitlePolling() {
    handler.removeCallbacks(titleUpdater);
  }

  private void updateTitle() {
    if (getBaseActivity() == null || !isVisible()) {
      return;
    }

    title = getWebView().getTitle();
    getBaseActivity().setTitle(title);
  }

  // Public methods
  @Override
  public boolean isBackNavigable() {
    // While the page has history and no outcome is set, this steps the web view back and returns
    // false so the activity consumes the press.
    if (webView.canGoBack() && outcome == Outcome.Undefined) {
      webView.goBack();
      return false;
    } else {
      return super.isBackNavigable();
    }
  }

  @Override
  protected void updateNavigationState() {
    super.updateNavigationState();

    // Ensure that the activity and views are available before accessing them to update the state.
    if (!isAdded() || !isVisible() || !isResumed()) {
      return;
    }

    // If the fragment is modal, the options menu should have a dismissal button.
    if (closeItem != null) {
      closeItem.setVisible(modal);
    }

    // Pass to the activity whether the web view can still navigate back within the route.
    BaseActivity activity = getBaseActivity();
    // True while the web view can go back and no outcome is set; the same value enables the home
    // button and is passed to `setMenuLocked`.
    boolean drawerEnabled = webView.canGoBack() && outcome == Outcome.Undefined;
    activity.setHomeButtonEnabled(drawerEnabled);

    if (activity instanceof NavigationDrawerActivity) {
      NavigationDrawerActivity drawerActivity = (NavigationDrawerActivity) activity;
      drawerActivity.setMenuLocked(drawerEnabled);
    }
  }



  protected Outcome getOutcome() {
    return outcome;
  }

  protected WebView getWebView() {
    return webView;
  }

  protected WebViewClient createWebViewClient() {
    return new WebRouteClient();
  }

  /**
   * For example, a checkout route built without a cancel pattern prompts whenever it is closed
   * before any result URL matched.
   */
  protected boolean needsClosePrompt() {
    // If the user is leaving the fragment, even though there is an outcome value, do not prompt.
    if (outcome != Outcome.Undefined) {
      return false;
    }

    return !route.hasAllPatterns();
  }

  protected void showClosePrompt() {
    final ChooserDialogFragment dialog =
        ChooserDialogFragment.Companion.newInstance(promptTitle, promptMessage,
            getString(StringResources.web_close_prompt_option_yes),
            getString(StringResources.web_close_prompt_option_no));
    dialog.setListener(new ChooserDialogFragment.Listener() {
      @Override
      public void onPositive() {
        dialog.dismiss();
        // With no outcome set, `finishWithOutcome` reports Cancelled.
        finishWithOutcome(outcome);
      }

      @Override
      public void onNegative() {
        dialog.dismiss();
      }
    });

    dialog.show(getFragmentManager(), null);
  }

  // Overridden methods
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // The host must implement `ResultListener`; otherwise attaching fails at once with a message
      // naming the interface.
      listener = (ResultListener) context;
    } catch (ClassCastException e) {
      String cls = ResultListener.class.getCanonicalName();
      throw new ClassCastException(context.toString() + " must implement " + cls);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();

    if (args != null) {
      route = (WebRoute) args.getParcelable(ARG_ROUTE);
      modal = args.getBoolean(ARG_MODAL, false);
      setScreenName(args.getString(ARG_SCREEN_NAME));

      // `Bundle.getString` with a default also returns the default when a null was stored, and
      // `newInstance` stores null prompt texts as given, so they fall back to the default strings.
      promptTitle = args.getString(ARG_PROMPT_TITLE, getString(StringResources.web_close_prompt_default_title));
      promptMessage =
          args.getString(ARG_PROMPT_MESSAGE, SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.web_close_prompt_default_message));


    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first keeps the menu from holding duplicate items when it is created again.
    menu.clear();
    inflater.inflate(MenuIds.web_route_menu, menu);

    // Kept so that `updateNavigationState` can show or hide it according to `modal`.
    closeItem = menu.findItem(ViewIds.action_close_image);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(AppLayoutIds.web_route_fragment, container, false);
    progressBar = (ProgressBar) root.findViewById(ViewIds.web_view_progress);

    webView = (WebView) root.findViewById(ViewIds.web_view);
    setHasOptionsMenu(true);
    // The view must be configured, and its client set, before `onResume` loads anything.
    configureWebView();

    return root;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home steps back through web history when possible; otherwise the break passes the item
        // to the superclass.
        WebView web = getWebView();

        if (web.canGoBack()) {
          web.goBack();
          return true;
        } // Should *not* fall through here if no back navigation is possible.
        break;

      case ViewIds.action_close_image:
        if (needsClosePrompt()) {
          showClosePrompt();
        } else {
          // No outcome means Cancelled here, because `finishWithOutcome` maps Undefined.
          finishWithOutcome(outcome);
        }

        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the once-per-second title updates while the fragment is not in the foreground.
    stopTitlePolling();
  }

  @Override
  public void onResume() {
    super.onResume();

    // If no route progress has been saved, use the provided one as the starting point.
    if (webView.getUrl() == null && prepareRouteIfNeeded()) {
      webView.loadUrl(route.getUrl().toString());
    }

    startTitlePolling();
    updateNavigationState();
  }

  // Inner types
  public interface ResultListener {
    void onResult(Outcome outcome);
  }

  @Override
  public void connect() {
    String screenName = getScreenName();
    // Analytics events are sent only for fragments that have a screen name, and only when
    // connected.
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

  public enum Outcome {
    Undefined,
    Succeeded,
    Failed,
    Cancelled
  }

  protected class WebRouteClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Ensure that the activity and views are available before accessing them to update the state.
      if (!isAdded() || !isResumed()) {
        return;
      }

      if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
        Log.i(TAG, "onPageFinished " + url);
      }


      // This may report the result and close the flow before the title and navigation state are
      // updated.
      checkResultUrl(url);
      startTitlePolling();
      updateTitle();
      updateNavigationState();
      progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      // Ensure that the activity and views are available before accessing them to update the state.
      if (!isAdded() || !isResumed()) {
        return;
      }

      stopTitlePolling();
      progressBar.setVisibility(ProgressBar.VISIBLE);

      // Stores the current activity title before showing the loading text, so that the error
      // handler can restore it.
      title = getBaseActivity().getTitle().toString();
      getBaseActivity().setTitle(getString(StringResources.web_loading));

      updateNavigationState();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      // Ensure that the activity and views are available before accessing them to update the state.
      if (!isAdded() || !isResumed()) {
        return;
      }

      updateNavigationState();
      progressBar.setVisibility(ProgressBar.INVISIBLE);

      if (getBaseActivity() != null && isVisible()) {
        // Falls back to the error alert title when no earlier title was stored.
        getBaseActivity().setTitle(Strings.isNullOrEmpty(title) ? getString(StringResources.web_fail_alert_title) : title);
      }

      final ChooserDialogFragment dialog =
          ChooserDialogFragment.Companion.newInstance(
            getString(StringResources.web_fail_alert_title),
            getString(StringResources.web_fail_alert_message),
            getString(StringResources.retry),
            getString(StringResources.cancel));
      // The dialog cannot be dismissed without a choice; Retry reloads the failing URL and Cancel
      // leaves the error page showing.
      dialog.setCancelable(false);
      dialog.setListener(new ChooserDialogFragment.Listener() {
        @Override
        public void onPositive() {
          dialog.dismiss();
          view.loadUrl(failingUrl);
        }

        @Override
        public void onNegative() {
          dialog.dismiss();
        }
      });

      dialog.show(getFragmentManager(), null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView load the URL normally.
      if (!isAdded() || !isResumed()) {
        return false;
      }
      if (BuildConfigUtils.getInstance().getDistributionChannel() != DistributionChannel.STORE) {
        Log.i(TAG, "shouldOverrideUrlLoading " + url);
      }

      if (url.startsWith("tel:")) {
        openDialer(url);
        return true;
      }

      if (url.startsWith("mailto:")) {
        openEmail(url);
        return true;
      }

      // A pattern match on a host other than the callback host still sets `outcome` but lets the
      // page load.
      if (checkResultUrl(url)) {
        return true;
      } else {
        return super.shouldOverrideUrlLoading(view, url);
      }
    }
  }


  public static WebRouteFragment newInstance(WebRoute route, boolean modal, String screenName, String promptTitle, String promptMessage) {
    WebRouteFragment fragment = new WebRouteFragment();
    Bundle arguments = new Bundle();

    // Provide the fragment with the route and configuration information.
    arguments.putParcelable(WebRouteFragment.ARG_ROUTE, route);
    arguments.putBoolean(WebRouteFragment.ARG_MODAL, modal);
    arguments.putString(WebRouteFragment.ARG_SCREEN_NAME, screenName);
    arguments.putString(WebRouteFragment.ARG_PROMPT_TITLE, promptTitle);
    arguments.putString(WebRouteFragment.ARG_PROMPT_MESSAGE, promptMessage);

    fragment.setArguments(arguments);
    // Also set directly so that the screen name is available before `onCreate` reads the
    // arguments.
    fragment.setScreenName(screenName);
    return fragment;
  }

  private boolean checkResultUrl(String url) {
    Uri result = Uri.parse(url);
    String host = result.getHost();
    boolean success = StoreLinkUtils.containsPathSegment(url, route.getSuccessPattern());
    boolean failure = StoreLinkUtils.containsPathSegment(url, route.getFailurePattern());
    boolean cancel = StoreLinkUtils.containsPathSegment(url, route.getCancelPattern());
    // The host from the callback URL, which is also appended as the callback parameter, decides
    // whether a match closes the flow.
    boolean isHostMatch = route.getCallbackUrl().getHost().equals(host);

    if (!success && !failure && !cancel) {
      // The current URL does not indicate a possible redirect after any of the possible outcomes.
      // No further checks should be made.
      return false;
    }

    // Set the appropriate outcome for processing purposes
    outcome =
        success
            ? Outcome.Succeeded
            : failure
            ? Outcome.Failed
            : cancel ? Outcome.Cancelled : Outcome.Undefined;
    // Without a host match, the outcome stays set but the navigation goes ahead.
    if (isHostMatch) {
      // Closing the fragment was automatically requested by the web route.
      finishWithOutcome(outcome);
      return true;
    }

    return false;
  }

  private void openEmail(String mailTo) {
    MailTo mt=MailTo.parse(mailTo);
    String to = mt.getTo();
    String cc = mt.getCc();
    String subject = mt.getSubject();
    String body = mt.getBody();
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
    emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
    startActivity(Intent.createChooser(emailIntent, title));
  }

  private void openDialer(String phoneNumber) {
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
    startActivity(Intent.createChooser(intent, title));
  }

  protected void finishWithOutcome(Outcome outcome) {
    // Undefined is mapped to Cancelled, so the listener never receives Undefined.
    if (outcome == Outcome.Undefined) {
      outcome = Outcome.Cancelled;
    }

    if (listener != null) {
      listener.onResult(outcome);
    }
  }
}
