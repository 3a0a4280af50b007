/*
 * Shows Facebook and Google sign-in buttons, turns the token either provider returns into an app
 * login through SocialLoginModel, and emits the resulting UserToken on tokenSubject. onAttach must
 * run first, since it caches the tracker and partner that later steps read. onViewCreated sets the
 * button titles from the arguments that newInstance stores, then wires up both providers. Both
 * sign-in flows return through onActivityResult and meet in loginOrRegister, which shows progress
 * and then either emits the token, restarts the session or shows an error dialog. Login
 * subscriptions are collected in loginDisposables and cleared in onDestroy.
 */
package com.dordanix.frogcam.authentication.social

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.drawable.ViewIds
import app.drawable.AppLayoutIds
import app.drawable.FrogCamApplication
import app.drawable.StringResources
import app.arch.binding.token.UserToken
import app.auth.social.SocialApi
import app.auth.social.SocialApiType
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.dordanix.frogcam.base.BaseFragment
import com.dordanix.frogcam.base.dialog.AlertDialogFragment
import com.evvoto.businesslogic.api.CloudException
import org.koin.java.standalone.KoinJavaComponent
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable
import java.util.Arrays

class SocialMediaLoginFragment() : BaseFragment() {

    /**
     * onActivityResult passes results that are not Google's to this manager, which forwards them
     * to the callback registered in setupFacebookLogin.
     */
    private val facebookCallbackManager = CallbackManager.Factory.create()

    /**
     * The SocialApi is taken from Koin when the fragment object is constructed, before it is
     * attached.
     */
    private val model = SocialLoginModel(KoinJavaComponent.get(SocialApi::class.java))

    /**
     * Assigned in onAttach and sent with every loginOrRegister call, so no login may start before
     * attach.
     */
    private lateinit var partner: String
    private val facebookLoginManager = LoginManager.getInstance()

    /**
     * Assigned in onAttach. Every callback and click listener below reports through it.
     */
    private lateinit var tracker: EventDispatcher

    /**
     * Holds in-flight login subscriptions so that onDestroy can dispose them together.
     */
    private val loginDisposables = CompositeDisposable()

    /**
     * Public output of this fragment. Because it is a PublishSubject, a subscriber that arrives
     * after onNext does not receive the token.
     */
    val tokenSubject = PublishSubject.create<UserToken>()

    private fun setupFacebookLogin() {

        // Cancelling only records an analytics event. An error records a failure and also shows
        // the Facebook error dialog.
        facebookLoginManager.registerCallback(
            facebookCallbackManager,
            object : FacebookCallback<LoginResult> {
                private val type = SocialApiType.FACEBOOK

                override fun onSuccess(loginResult: LoginResult?) {
                    handleFacebookResult(loginResult)
                }

                override fun onCancel() {
                    tracker.report(EventBuilder().eventForSocialLoginCanceled(type))
                }

                override fun onError(e: FacebookException?) {
                    tracker.report(EventBuilder().eventForSocialLoginFailed(type))
                    showFacebookErrorDialog()
                }
            })

        requireView().findViewById<View>(ViewIds.facebookButton).setOnClickListener {
            tracker.report(
                EventBuilder().eventForButtonTapEvent(
                    "Facebook Sign in",
                    getString(StringResources.social_media_facebook_login_button_title)
                )
            )
            // Asks for the email and public_profile read permissions. The SDK result comes back
            // through onActivityResult into facebookCallbackManager.
            facebookLoginManager.logInWithReadPermissions(
                this@SocialMediaLoginFragment,
                Arrays.asList("email", "public_profile")
            )
        }
    }

    private fun showFacebookErrorDialog() {
        val title = getString(StringResources.social_media_facebook_login_error_title)
        val message = getString(StringResources.social_media_login_error_message)
        showSocialErrorDialog(title, message)
    }

    private fun showGoogleErrorDialog() {
        val title = getString(StringResources.social_media_google_login_error_title)
        val message = getString(StringResources.social_media_login_error_message)
        showSocialErrorDialog(title, message)
    }


    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Google request code is checked first. Any other code is offered to the Facebook
        // manager, and it reaches super only when that manager returns false.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            val task =
                GoogleSignIn.getSignedInAccountFromIntent(data)

            var exceptionToHandle: ApiException? = null
            var account: GoogleSignInAccount? = null
            try {
                // getResult throws ApiException when sign-in fails. The exception is caught so
                // that its status code can be examined below.
                account = task.getResult(ApiException::class.java)
            } catch (e: ApiException) {
                exceptionToHandle = e
            }

            // A cancelled sign-in is only tracked, while any other status code is tracked as a
            // failure and also shows a dialog. When no exception was caught, the account goes to
            // handleGoogleAccount, which null-checks it.
            if (account == null && exceptionToHandle != null) {
                val type = SocialApiType.GOOGLE
                when (exceptionToHandle.statusCode) {
                    GoogleSignInStatusCodes.SIGN_IN_CANCELLED ->
                        tracker.report(EventBuilder().eventForSocialLoginCanceled(type))
                    else -> {
                        tracker.report(EventBuilder().eventForSocialLoginFailed(type))
                        showGoogleErrorDialog()
                    }
                }
            } else
            handleGoogleAccount(account)
        } else if (facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            // the Facebook SDK consumed the result
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both the partner and the tracker come from the application instance at attach time.
        val appSettings = FrogCamApplication.getInstance().shopConfig
        tracker = FrogCamApplication.getInstance().eventDispatcher
        partner = appSettings.partnerFor
    }

    override fun onDestroy() {
        // Disposing pending logins here stops the success and error handlers from touching the
        // views or dialogs after destroy.
        loginDisposables.clear()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppLayoutIds.social_media_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments are written by newInstance. If either the context or the arguments are
        // null, the titles stay unset and neither button gets a listener.
        context?.let {context ->
            arguments?.let { args ->

                val facebookButtonTitleId = args.getInt(FACEBOOK_BUTTON_TITLE_ID)
                val googleButtonTitleId = args.getInt(GOOGLE_BUTTON_TITLE_ID)

                view.findViewById<TextView>(ViewIds.facebookButtonTitle)
                    .text = getString(facebookButtonTitleId)

                view.findViewById<TextView>(ViewIds.googleButtonTitle)
                    .text = getString(googleButtonTitleId)

                setupFacebookLogin()
                setupGoogleSignIn(context)
            }
        }
    }

    private fun setupGoogleSignIn(context: Context) {
        val application = FrogCamApplication.getInstance()
        val serviceKeys = application.serviceKeys
        // Asks for an ID token for the client key from serviceKeys, plus the email address and two
        // userinfo scopes. That ID token is what handleGoogleAccount later sends to
        // loginOrRegister.
        val googleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serviceKeys.getTertiaryKey()).requestEmail()
            .requestScopes(
                Scope("https://www.googleapis.com/auth/userinfo.email"),
                Scope("https://www.googleapis.com/auth/userinfo.profile")
            )
            .build()

        val googleApiClient: GoogleSignInClient =
            GoogleSignIn.getClient(context, googleSignInOptions)

        requireView().findViewById<View>(ViewIds.googleButton).setOnClickListener {
            tracker.report(
                EventBuilder().eventForButtonTapEvent(
                    "Google Sign in",
                    getString(StringResources.social_media_google_login_button_title)
                )
            )

            // The result returns to onActivityResult under GOOGLE_SIGN_IN_REQUEST_CODE.
            startActivityForResult(
                googleApiClient.signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE
            )
        }
    }

    private fun handleFacebookResult(loginResult: LoginResult?) {
        // A null result shows the Facebook dialog but, unlike onError, reports no analytics event.
        if (loginResult == null) {
                showFacebookErrorDialog()
                return
        }

        showProgress()
        // The raw Facebook access-token string is sent as the social token.
        loginOrRegister(SocialApiType.FACEBOOK, loginResult.accessToken.token)
    }

    private fun handleGoogleAccount(account: GoogleSignInAccount?) {
        // A missing account and an account without an ID token both end in the same Google error
        // dialog.
        val accountIdToken = account?.idToken
        if (accountIdToken == null) {
            showGoogleErrorDialog()
            return
        }
        showProgress()
        loginOrRegister(SocialApiType.GOOGLE, accountIdToken)
    }

    @SuppressLint("CheckResult")
    private fun loginOrRegister(type: SocialApiType, token: String) {

        // On success the handler reports the event, hides progress and emits the UserToken on
        // tokenSubject.
        loginDisposables.add(model.loginOrRegister(type, token, partner).subscribe({ id ->
            tracker.report(EventBuilder().eventForSocialLoginSuccess(type))
            hideProgress()
            tokenSubject.onNext(id)
        }, { t ->
            val activity = getBaseActivity()
            var title = getString(StringResources.social_media_login_error_title)
            var msg = getString(StringResources.social_media_login_error_message)

            // Each server-provided field replaces its default only when it is non-null and not
            // blank. For example, errorTitle "" with errorMessage "Account locked" keeps the
            // default title but uses the server message. The failure event is reported only for
            // CloudException.
            if (t is CloudException) {
                val cloudTitle = t.errorTitle
                val cloudError = t.errorMessage
                if (cloudError != null && cloudError.isNotBlank()) {
                    msg = cloudError
                }

                if (cloudTitle != null && cloudTitle.isNotBlank()) {
                    title = cloudTitle
                }

                tracker.report(EventBuilder().eventForSocialLoginFailed(type))
            }

            hideProgress()

            // If the activity judges the error recoverable, the session is restarted instead of
            // showing a dialog. With no base activity, the dialog is always shown.
            if (activity!=null && activity.isRecoverableCloudError(t as Exception))
                activity.restartSession()
            else
                showSocialErrorDialog(title, msg)
        }))
    }

    /**
     * The dialog is shown on childFragmentManager with an OK button and no tag.
     */
    private fun showSocialErrorDialog(title: String, msg: String) {
        AlertDialogFragment.newInstance(
            title, msg,
            getString(StringResources.ok)
        ).show(childFragmentManager, null)
    }

    companion object {
        private const val FACEBOOK_BUTTON_TITLE_ID = "facebookButtonTitleId"
        private const val GOOGLE_BUTTON_TITLE_ID = "googleButtonTitleId"
        /**
         * Identifies the Google result in onActivityResult. Every other code falls through to the
         * Facebook manager.
         */
        private const val GOOGLE_SIGN_IN_REQUEST_CODE = 100

        /**
         * Stores the two string resource ids in the fragment arguments, which onViewCreated reads
         * back to set the button titles.
         */
        fun newInstance(
            facebookButtonTitleId: Int,
            googleButtonTitleId: Int
        ): SocialMediaLoginFragment {

            return SocialMediaLoginFragment().apply {
                arguments = Bundle().apply {
                    putInt(FACEBOOK_BUTTON_TITLE_ID, facebookButtonTitleId)
                    putInt(GOOGLE_BUTTON_TITLE_ID, googleButtonTitleId)
                }
            }
        }
    }
}
