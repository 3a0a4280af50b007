/*
 * Full-screen host for one `WebRouteFragment`. It reads the route and prompt texts from intent
 * extras and sets the result to `RESULT_OK` with the fragment's `Outcome` under `EXTRA_RESULT`. On
 * a fresh start it creates the fragment; after recreation it gets the instance back from the
 * fragment manager state saved in `onSaveInstanceState`. A back press first goes to the fragment,
 * which may use it for web history, and then either shows the close prompt or finishes.
 */
package com.dordanix.frogcam.base.webroute;

import android.content.Intent;
import android.os.Bundle;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseActivity;

public class WebRouteActivity extends BaseActivity implements WebRouteFragment.ResultListener {
    // Keys for inbound intent extras
  public static final String EXTRA_ROUTE = WebRouteActivity.class.getCanonicalName() + ".route";
  public static final String EXTRA_SCREEN_NAME =
      WebRouteActivity.class.getCanonicalName() + ".screen_name";
  public static final String EXTRA_PROMPT_TITLE =
      WebRouteActivity.class.getCanonicalName() + ".prompt_title";
  public static final String EXTRA_PROMPT_MESSAGE =
      WebRouteActivity.class.getCanonicalName() + ".prompt_message";

  // Keys for outbound result
  public static final String EXTRA_RESULT = WebRouteActivity.class.getCanonicalName() + ".result";

  // Fragment data
  private static final String FRAGMENT_TAG =
      WebRouteFragment.class.getCanonicalName() + ".fragment";

  /**
   * Set either in `showFragment` or when restored from saved state; the back handling methods
   * dereference it directly.
   */
  private WebRouteFragment fragment = null;

  // Private methods
  private void showFragment(WebRoute route, String screenName, String promptTitle, String promptMessage) {
    // An existing fragment is reused, so calling this again only swaps the same instance back in.
    if (fragment == null) {
      // Always modal here, so the fragment shows its close menu item.
      fragment = WebRouteFragment.newInstance(route, true, screenName, promptTitle, promptMessage);
    }

    swapFragment(ViewIds.content_container, fragment);
  }

  private void finishWithResult(WebRouteFragment.Outcome outcome) {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_RESULT, outcome);
    setResult(RESULT_OK, intent);
    finish();
  }

  // Public methods
  @Override
  public void navigateBack() {
    // The prompt appears only when the route has no outcome yet and lacks one of its three
    // patterns.
    if (fragment.needsClosePrompt()) {
      fragment.showClosePrompt();
    } else {
      WebRouteFragment.Outcome outcome = fragment.getOutcome();

      if (outcome == WebRouteFragment.Outcome.Undefined) {
        // If the outcome has not been set and the user tries to close the fragment, even though the
        // route is configured not to require the closing prompt, just consider it a cancellation.
        outcome = WebRouteFragment.Outcome.Cancelled;
      }

      finishWithResult(outcome);
    }
  }

  @Override
  public void onBackPressed() {
    // `isBackNavigable` has a side effect: while web history exists and there is no outcome, it
    // steps the web view back and returns false, which consumes the press here.
    if (!fragment.isBackNavigable()) {
      return;
    }

    navigateBack();
  }

  // Overridden lifecycle methods
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When `ensureLoggedIn` returns false, the layout and fragment setup are skipped.
    if (!ensureLoggedIn()) {
      return;
    }

    setContentView(AppLayoutIds.web_route_activity);

    Intent inbound = getIntent();
    WebRoute route = inbound.getParcelableExtra(EXTRA_ROUTE);
    String screenName = inbound.getStringExtra(EXTRA_SCREEN_NAME);
    String promptTitle = inbound.getStringExtra(EXTRA_PROMPT_TITLE);
    String promptMessage = inbound.getStringExtra(EXTRA_PROMPT_MESSAGE);

    // The fragment is only created on a fresh start; after recreation the framework restores it,
    // and the field is pointed at that instance instead.
    if (savedInstanceState == null) {
      showFragment(route, screenName, promptTitle, promptMessage);
    } else {
      fragment = (WebRouteFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAG);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Saves the fragment reference under the same tag that `onCreate` uses to look it up.
    getSupportFragmentManager().putFragment(outState, FRAGMENT_TAG, fragment);
  }

  @Override
  public void onResult(WebRouteFragment.Outcome outcome) {
    // Called from the fragment's `finishWithOutcome`, which has already turned Undefined into
    // Cancelled.
    finishWithResult(outcome);
  }
}
