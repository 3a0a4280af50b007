/*
 * Activity that hosts one WebViewFragment for a URL and screen name passed as intent extras, and
 * finishes when that fragment asks to close. The fragment reference is saved through the fragment
 * manager, so a recreated activity reattaches the same instance. Back navigation steps through the
 * web history before leaving the activity.
 */
package com.dordanix.frogcam.base;

import android.os.Bundle;
import android.webkit.WebView;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

public class WebViewActivity extends BaseActivity implements WebViewFragment.CloseListener {

    private static final String FRAGMENT_TAG = WebViewActivity.class.getCanonicalName() + ".fragment";
    private WebViewFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ensureLoggedIn returns false, setup stops before the layout is set.
        if(!ensureLoggedIn()) {
            return;
        }

        setContentView(AppLayoutIds.web_view_activity);

        // Only a fresh start reads the extras; after recreation the fragment is restored from the
        // saved bundle.
        if(savedInstanceState == null) {
            final String url = getIntent().getStringExtra("extra_url");
            final String screenName = getIntent().getStringExtra("extra_screen_name");
            showWebFragment(url, screenName);

        } else {
            fragment = (WebViewFragment)getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under FRAGMENT_TAG so onCreate can restore it.
        getSupportFragmentManager().putFragment(outState, FRAGMENT_TAG, fragment);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    protected int getNavigationMode() {
        return 1;
    }

    private void showWebFragment(final String url, final String screenName) {
        // Creates the fragment only once; swapFragment then places it in the content container.
        if(fragment == null) {
            fragment = WebViewFragment.newInstance(url, true, screenName);
        }

        swapFragment(ViewIds.content_container, fragment);
    }

    @Override
    public void navigateBack() {
        // While the web view has history, back steps through it; only at the start of that history
        // does back fall to the activity's normal navigation.
        WebView webView = fragment.getWebView();
        if(webView.canGoBack()) {
            webView.goBack();

        } else {
            super.navigateBack();
        }
    }
}
