/*
 * Hosts the shop web page in a single ShopWebFragment and turns its outcome into an activity
 * result. On first creation the page url and screen name come from the launching intent. After
 * recreation, the same fragment instance is recovered from saved state under FRAGMENT_KEY. The
 * fragment reports back through onShopResult, which sets RESULT_OK or RESULT_CANCELED and
 * finishes.
 */
package com.dordanix.frogcam.shop;

import android.os.Bundle;
import android.webkit.WebView;

import app.drawable.AppLayoutIds;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseActivity;

public class ShopActivity extends BaseActivity implements ShopWebFragment.OnShopResultListener {
        private static final String FRAGMENT_KEY = ShopActivity.class.getCanonicalName() + ".fragment";

        private ShopWebFragment shopFragment = null;

        private void showShopFragment(String url, String screenName) {
            // An existing fragment is reused, so repeated calls never build a second one.
            if (shopFragment == null) {
                shopFragment = ShopWebFragment.newInstance(this, url, screenName);
            }

            swapFragment(ViewIds.content_container, shopFragment);
        }

        @Override
        public void onShopResult(boolean success) {
            setResult(success ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

        @Override
        public void navigateBack() {
            WebView webView = shopFragment.getWebView();
            String url = webView.getUrl();
            // On pages where dialPhone or sendEmail holds, back leaves the activity through super
            // instead of stepping through web history, matching the fragment's own back handling.
            boolean dialablePage = url != null && shopFragment.dialPhone(url);
            boolean emailPage = url != null && shopFragment.sendEmail(url);
            if (webView.canGoBack() && !dialablePage && !emailPage) {
                webView.goBack();
            } else {
                super.navigateBack();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When ensureLoggedIn returns false, no layout or fragment is set up.
            if (!ensureLoggedIn()) {
                return;
            }

            setContentView(AppLayoutIds.shop_activity);
            setTitle("");
            if (savedInstanceState == null) {
                showShopFragment(getIntent().getStringExtra("extra_url"), getIntent().getStringExtra("extra_screen_name"));
            } else {
                // Takes back the fragment the fragment manager recreated, so navigateBack and
                // later saves use it instead of a fresh instance.
                shopFragment = (ShopWebFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_KEY);
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            getSupportFragmentManager().putFragment(outState, FRAGMENT_KEY, shopFragment);
        }
    }
