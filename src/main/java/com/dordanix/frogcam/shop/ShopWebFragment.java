/*
 * Shows the shop in a web view, builds the shop, payment and checkout urls it loads, and reports
 * to its host whether the shopping flow succeeded. Every built url carries the language and
 * closeWebviewUrl parameters. When the page later navigates to that callback address,
 * ShopWebViewClient reads its status and calls notifyResult, which forwards to the
 * OnShopResultListener captured in onAttach. The client also rewrites in-shop navigations to carry
 * an advertising id, an in_app marker and authentication cookies. Back and home presses walk the
 * web history except on pages where dialPhone or sendEmail holds.
 */
package com.dordanix.frogcam.shop;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.arch.binding.token.UserToken;
import app.drawable.DrawableIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.google.common.base.Strings;
import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.WebViewFragment;
import com.dordanix.frogcam.base.api.data.Checkout;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.utilities.CookieAuthenticator;

import java.util.Locale;

public class ShopWebFragment extends WebViewFragment {
        /**
         * Query parameter names used by buildCheckoutUrl and getPaymentUrl; the bracketed names
         * are percent-encoded by Uri.Builder when appended.
         */
        private static String CHECKOUT_UUID_PARAM = "tx_frogecommerce_frogshop[checkout][uuid]";
        private static String CART_UUID_PARAM = "tx_frogecommerce_frogshop[cartUuid]";
        private static String PAYMENT_ACTION_PARAM = "tx_froguserhandling_payment[action]";
        private static String PAYMENT_METHODS_VALUE = "paymentMethods";

        public interface OnShopResultListener {
            void onShopResult(boolean success);
        }

        /**
         * Set in onAttach to the host context; notifyResult does nothing while it is still null.
         */
        private OnShopResultListener resultListener = null;

        public static String getShopUrl() {
            // The result is the profile's shop url with the common parameters appended after any
            // query it already has, for example ending in ?language=en&closeWebviewUrl=... under
            // an English default locale.
            Uri.Builder builder = Uri.parse(UserSession.getInstance().getProfile().getShopUrl()).buildUpon();
            appendCommonParams(builder);
            return builder.build().toString();
        }

        public static String getPaymentUrl(Context context) {
            Uri.Builder builder = Uri.parse(UserSession.getInstance().getProfile().getShopPaymentUrl()).buildUpon();
            appendCommonParams(builder);
            // After the common parameters come action=paymentMethods and controller=User, in that
            // order.
            builder.appendQueryParameter(PAYMENT_ACTION_PARAM, PAYMENT_METHODS_VALUE);
            builder.appendQueryParameter("tx_froguserhandling_payment[controller]", "User");
            return builder.build().toString();
        }

        public static String getShopUrlForPath(String path) {
            String urlFormat = "%s%s";
            // The path is joined to the shop url with no separator added, so it must bring its own
            // slash when the shop url lacks a trailing one. The common parameters then follow any
            // query the path carries.
            Uri.Builder builder = Uri.parse(String.format(urlFormat, UserSession.getInstance().getProfile().getShopUrl(), path)).buildUpon();
            appendCommonParams(builder);
            return builder.build().toString();
        }

        private void handleUrlChange(String url) {
            // Runs only while the fragment is added, visible and resumed, so pages finishing in
            // the background leave the activity's home button alone.
            if (isAdded() && isVisible() && isResumed()) {
                WebView webView = getWebView();
                BaseActivity baseActivity = getBaseActivity();
                // With web history, the home button is enabled unless the current page is one
                // where dialPhone or sendEmail holds; without history the base class decides.
                if (webView.canGoBack()) {
                    if (baseActivity != null) {
                        boolean dialablePage = (url != null) && dialPhone(url);
                        boolean emailPage = (url != null) && sendEmail(url);
                        baseActivity.setHomeButtonEnabled(!(dialablePage || emailPage));
                    }
                } else {
                    super.updateNavigationState();
                }
            }
        }

        @Override
        public boolean isBackNavigable() {
            WebView webView = getWebView();
            // With web history the method always returns false. On pages where dialPhone or
            // sendEmail holds it also skips goBack, so the page stays where it is.
            if (webView.canGoBack()) {
                String url = webView.getUrl();
                boolean dialablePage = (url != null) && dialPhone(url);
                boolean emailPage = (url != null) && sendEmail(url);
                if (!(dialablePage || emailPage)) {
                    webView.goBack();
                }

                return false;
            } else {
                return super.isBackNavigable();
            }
        }

        @Override
        protected void updateNavigationState() {
            // Routes the base class's navigation update through handleUrlChange with the current
            // url, so the same added, visible and resumed guard and page checks apply.
            handleUrlChange(getWebView().getUrl());
        }

        @Override
        protected WebView getWebView() {
            return super.getWebView();
        }

        @Override
        protected WebViewClient createWebClient() {
            return new ShopWebViewClient();
        }

        /**
         * True only for the checkout success page. The path must end in /shop/checkout/, the shop
         * action must be completeSuccess and the controller must be Checkout; a missing or empty
         * parameter gives false.
         */
        public boolean sendEmail(String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String action = uri.getQueryParameter("tx_frogecommerce_frogshop[action]");
            String controller = uri.getQueryParameter("tx_frogecommerce_frogshop[controller]");
            boolean isActionSelected = !Strings.isNullOrEmpty(action) ? action.equals("completeSuccess") : false;
            boolean isControllerSelected = !Strings.isNullOrEmpty(controller) ? controller.equals("Checkout") : false;
            return ((path.endsWith("/shop/checkout/")) && isActionSelected && isControllerSelected);
        }

        public boolean dialPhone(String url) {
            // Compares against the url argument set by newInstance, which is never null or empty
            // there because an empty url falls back to getShopUrl.
            return isSameSection(url, getArguments().getString("url"));
        }

        private class ShopWebViewClient extends AdvertisingWebViewClient {
            // The shop redirects to the close-webview callback URL when done; its status tells the outcome.
            private boolean handleCallbackUrl(WebView view, String url) {
                if (!isSameSection(url, "https://appcallback.shop.example")) {
                    return false;
                }

                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("status");
                // A missing or empty status counts as success; any other value than SUCCESS, such
                // as status=FAILED, reports failure.
                boolean success = Strings.isNullOrEmpty(status) || status.equals("SUCCESS");
                ShopWebFragment.this.notifyResult(success);
                // Returning true makes shouldOverrideUrlLoading cancel loading of the callback url
                // itself.
                return true;
            }

            @Override
            protected boolean needsAdvertisingId(String url) {
                boolean baseAdAppend = super.needsAdvertisingId(url);
                if (baseAdAppend) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                String shopUrl = getArguments().getString("url");
                boolean included = isSameSection(url, shopUrl);
                // Urls already marked with in_app are skipped. appendAdvertisingId adds that
                // marker, so this check alone does not intercept the rewritten url again.
                boolean appBrowser = !Strings.isNullOrEmpty(uri.getQueryParameter("in_app"));
                return included && !appBrowser;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A page that finishes while the fragment is detached or paused leaves navigation
                // state untouched.
                if (isAdded() && isResumed()) {
                    handleUrlChange(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (isAdded() && isResumed()) {
                    // Any load error while the fragment is added and resumed ends the flow as a
                    // failure, and ShopActivity then finishes with RESULT_CANCELED.
                    notifyResult(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The callback url is checked first, so it is never rewritten or loaded. When the
                // fragment is not added and resumed, returning false lets the web view load the
                // url itself.
                if (isAdded() && isResumed()) {
                    if (handleCallbackUrl(view, url)) {
                        return true;
                    }

                    if (needsAdvertisingId(url)) {
                        final String adUrl = appendAdvertisingId(url);
                        // Returning true cancels the original load. The rewritten url is then
                        // loaded through the fragment in a posted runnable, which runs after this
                        // callback has returned.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                ShopWebFragment.this.loadUrl(adUrl);
                            }
                        });
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return false;
                }
            }

            @Override
            protected String appendAdvertisingId(String url) {
                String adUrl = super.appendAdvertisingId(url);

                Uri builtUri = Uri.parse(adUrl);
                Uri.Builder builder = builtUri.buildUpon();

                String appSuffix = "in_app";
                // in_app=Android is added only when no non-empty in_app value is present, so
                // repeated rewrites do not stack it.
                boolean appBrowser = !Strings.isNullOrEmpty(builtUri.getQueryParameter(appSuffix));
                if (!appBrowser) {
                    builder.appendQueryParameter(appSuffix, "Android");
                }

                UserToken userToken = FrogCamApplication.getSecureTokenStore().getUserToken();
                CookieManager cookieManager = CookieManager.getInstance();
                // Authentication cookies for the current user token are set on the shared
                // CookieManager for the ad-appended uri before the rewritten url is returned for
                // loading.
                CookieAuthenticator.addAuthenticationCookies(cookieManager, userToken, builtUri);

                return builder.build().toString();
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // The host context must implement OnShopResultListener; otherwise attaching fails
                // with a ClassCastException naming the context.
                resultListener = (OnShopResultListener) context;
            } catch (ClassCastException ccx) {
                throw new ClassCastException(context.toString() + " must implement " + OnShopResultListener.class.getCanonicalName());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the screen name back from the arguments, falling back to Shop when it is
            // absent or null, so a recreated fragment keeps the name newInstance stored.
            setScreenName(getArguments().getString("webScreenName", "Shop"));
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Adds an always-visible close action; setHasOptionsMenu in onCreate is what makes
            // this callback run.
            menu.add(Menu.NONE, ViewIds.action_close, 1, getString(StringResources.close)).
                    setIcon(DrawableIds.icon_nav_close).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();

            // Home with web history is consumed and goes back unless the page is one where
            // dialPhone or sendEmail holds; without history it falls through to super.
            if (itemId == android.R.id.home) {
                WebView webView = getWebView();
                if (webView.canGoBack()) {
                    String url = webView.getUrl();
                    boolean dialablePage = (url != null) ? dialPhone(url) : false;
                    boolean emailPage = (url != null) ? sendEmail(url) : false;
                    if (!(dialablePage || emailPage)) {
                        webView.goBack();
                    }
                    return true;
                }
            } else if (itemId == ViewIds.action_close) {
                String url = getWebView().getUrl();
                // With no current url, or on the checkout success page, close reports failure at
                // once. On any other page the user must confirm first, and only the positive
                // answer reports it.
                if (!(url == null || sendEmail(url))) {
                    final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                            getString(StringResources.shop_alert_title),
                            SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.shop_alert_text),
                            getString(StringResources.yes),
                            getString(StringResources.no));

                    dialog.setListener(new ChooserDialogFragment.Listener() {
                        @Override
                        public void onPositive() {
                            notifyResult(false);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                        }
                    });

                    dialog.show(getFragmentManager(), null);
                } else {
                    notifyResult(false);
                }
            }

            // Close and home without web history both end here, so the caller gets super's return
            // value for them.
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Tracks the screen view under the screen name set at creation, each time the fragment
            // resumes.
            FrogCamApplication application = (FrogCamApplication) getBaseActivity().getApplication();
            application.trackScreen(getScreenName(), getBaseActivity(), ShopWebFragment.class.getName());
        }

        public static ShopWebFragment newInstance(Context context, String url, String screenName) {
            // A null or empty url is replaced by getShopUrl, so the url argument always holds a
            // value.
            String loadUrl = Strings.isNullOrEmpty(url) ? ShopWebFragment.getShopUrl() : url;
            ShopWebFragment result = new ShopWebFragment();
            Bundle data = new Bundle();
            data.putString("url", loadUrl);
            data.putString("webScreenName", screenName);
            result.setArguments(data);
            // The screen name is set directly and also kept in the arguments, so onCreate can
            // restore it.
            result.setScreenName(screenName);
            return result;
        }

        private void notifyResult(boolean success) {
            if (resultListener != null) {
                resultListener.onShopResult(success);
            }
        }

        /**
         * Shared by every url builder here. closeWebviewUrl is the address handleCallbackUrl
         * watches for, and language is the default locale's language code, such as en.
         */
        private static void appendCommonParams(Uri.Builder builder) {
            builder.appendQueryParameter("language", Locale.getDefault().getLanguage());
            builder.appendQueryParameter("closeWebviewUrl", "https://appcallback.shop.example");
        }

        public static String buildCheckoutUrl(Context context, Checkout checkout) {
            // A null checkout or a checkout without a cart yields null instead of a url.
            if (checkout == null || checkout.getShoppingCart() == null) {
                return null;
            }

            String checkoutUrl = UserSession.getInstance().getProfile().getShopCheckoutUrl();

            Uri.Builder uriBuilder = Uri.parse(checkoutUrl).buildUpon();
            appendCommonParams(uriBuilder);
            // For checkout uuid A and cart uuid B, the checkout url gets language and
            // closeWebviewUrl, then checkout uuid=A, cartUuid=B, action=payment and
            // controller=Checkout, in that order.
            uriBuilder.appendQueryParameter(CHECKOUT_UUID_PARAM, checkout.getUuid());
            uriBuilder.appendQueryParameter(CART_UUID_PARAM, checkout.getShoppingCart().getUuid());
            uriBuilder.appendQueryParameter("tx_frogecommerce_frogshop[action]", "payment");
            uriBuilder.appendQueryParameter("tx_frogecommerce_frogshop[controller]", "Checkout");

            return uriBuilder.build().toString();
        }
    }
