/*
 * Shows the welcome text and an agreement text whose four keywords open the matching profile URLs
 * through the host. It also steps through the user's unaccepted legal documents. Accept takes the
 * first unaccepted type and sends acceptance to the service on the IO scheduler. On the main
 * thread, it stores the server's reply and repeats until the list is empty, then reports
 * onNoDocuments. Sign Out asks for confirmation, runs an account sync and reports onAccepted when
 * the sync succeeds. The host context must implement LegalDocumentsListener, which onAttach
 * enforces.
 */
package com.dordanix.frogcam.legaldocuments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.account.AccountSync;
import analytics.event.EventBuilder;
import app.arch.binding.optional.DataStreams;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.StringResources;
import app.drawable.ViewIds;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.TextView;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.LegalDocumentType;
import com.dordanix.frogcam.base.api.data.LegalDocuments;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment;
import com.dordanix.frogcam.base.service.LegalDocumentService;
import com.dordanix.frogcam.base.network.ApiFactory;
import com.dordanix.frogcam.base.network.TokenType;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.List;
import java.util.Map;

public class LegalDocumentsFragment extends BaseFragment {

    private LegalDocuments document = null;

    private LegalDocumentsListener listener = null;
    /**
     * Built when the fragment is constructed, with a user-token API client; every acceptance
     * request goes through it.
     */
    private LegalDocumentService dataService = new ApiFactory(TokenType.USER_TOKEN).createApi(LegalDocumentService.class);
    private AccountSync scheduler = KoinJavaComponent.get(AccountSync.class);
    /**
     * Supplies the IO scheduler that requests run on and the main-thread scheduler that their
     * results are observed on.
     */
    private DataStreams rxScheduler = KoinJavaComponent.get(DataStreams.class);

    private void showNextDocument() {
        List<LegalDocumentType> unaccepted = document.getUnacceptedDocuments();

        // An empty list makes no request and hands control to the host through onNoDocuments.
        if (unaccepted.isEmpty()) {
            notifyNoDocuments();
        } else {
            // Only the first type is sent now; the rest follow one by one from loadDocument's
            // success callback. With [A, B] unaccepted, A is accepted; if the reply lists only
            // [B], B goes next; an empty reply then ends in onNoDocuments.
            loadDocument(unaccepted.get(0));
        }
    }

    private void notifyNoDocuments() {
        // listener is set in onAttach, so it is null only before the fragment attaches.
        if (listener != null) {
            listener.onNoDocuments();
        }
    }

    private void notifyAccepted() {
        if (listener != null) {
            listener.onAccepted();
        }
    }

    private void confirmSignOut() {
        final ChooserDialogFragment dialog = ChooserDialogFragment.Companion.newInstance(
                getString(StringResources.legal_documents_alert_logout_title),
                SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.legal_documents_alert_logout_message),
                getString(StringResources.legal_documents_alert_logout_option_yes),
                getString(StringResources.legal_documents_alert_logout_option_no));

        dialog.setListener(new ChooserDialogFragment.Listener() {

            @Override
            public void onPositive() {
                showProgress();

                // The sync runs on the IO scheduler and reports back on the main thread. Success
                // hides the progress and calls onAccepted, which the host treats like acceptance.
                // Failure only hides the progress, so the user stays on this screen.
                scheduler.sync().subscribeOn(rxScheduler.getIo()).observeOn(rxScheduler.getMainThread()).subscribe(() -> {
                    hideProgress();

                    notifyAccepted();
                }, error -> hideProgress());

                // The dialog is dismissed right after subscribing, without waiting for the sync,
                // which carries on behind the progress indicator.
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails at once, with a message naming the
            // required interface, instead of failing later on a callback.
            listener = (LegalDocumentsListener)context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement " + LegalDocumentsListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppLayoutIds.legal_documents_fragment, container, false);

        // Reads the same key that newInstance writes, so the fragment must be created through
        // newInstance.
        document = (LegalDocuments)getArguments().getSerializable("LEGAL_DOCUMENTS_EXTRA");

        // Welcome
        TextView welcomeView = (TextView)view.findViewById(ViewIds.welcome_text);
        welcomeView.setText(SkinStringResolver.getInstance().resolveResId(FrogCamApplication.getAppContext(), StringResources.legal_documents_welcome));

        // Agreement
        TextView agreementView = (TextView)view.findViewById(ViewIds.agreement_text);
        setAgreementText(agreementView);

        // Buttons
        Button acceptButton = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.accept_button);
        Button logoutButton = (com.dordanix.frogcam.base.Button)view.findViewById(ViewIds.logout_button);

        // Both buttons report a tap event carrying the button's visible text before they act.
        acceptButton.setOnClickListener(v -> {
            Button button = (com.dordanix.frogcam.base.Button)v;

            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Accept", button.getText().toString()));

            // One tap can accept every pending document in turn, because each successful reply
            // calls showNextDocument again.
            showNextDocument();
        });

        logoutButton.setOnClickListener(v -> {
            Button button = (com.dordanix.frogcam.base.Button)v;

            FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Sign Out", button.getText().toString()));

            confirmSignOut();
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().hideActionBar();
    }

    /**
     * Arguments set here are kept by the framework across recreation, so the documents come back
     * in onCreateView without being passed again.
     */
    public static LegalDocumentsFragment newInstance(LegalDocuments documents) {
        LegalDocumentsFragment fragment = new LegalDocumentsFragment();
        Bundle extras = new Bundle();

        extras.putSerializable("LEGAL_DOCUMENTS_EXTRA", documents);
        fragment.setArguments(extras);

        return fragment;
    }

    public interface LegalDocumentsListener {
        void onError(Throwable error);
        void openDocument(String url, String title);
        void onAccepted();
        void onNoDocuments();
    }

    /**
     * Each of the four resolved strings is used in three ways: as a format argument in the
     * displayed text, as the text of its clickable span, and as the lookup key for its URL and
     * title. Guava's ImmutableMap.of throws IllegalArgumentException on duplicate keys, so two
     * resolved strings that are equal make this method throw.
     */
    public void setAgreementText(TextView textView) {

        Context context = getContext();
        SkinStringResolver resolver = SkinStringResolver.getInstance();
        AppConfiguration profile = UserSession.getInstance().getProfile();

        // Set up keys.
        String termsKey = getString(StringResources.legal_documents_agreement_tos);
        String cookiesKey = resolver.resolveResId(context, StringResources.legal_documents_agreement_cookie_guidelines);
        String privacyKey = getString(StringResources.legal_documents_agreement_privacy);
        String guidelinesKey = resolver.resolveResId(context, StringResources.legal_documents_agreement_contact_guidelines);

        // Set up a map to store links for clicked keys.
        Map<String, String> links = com.google.common.collect.ImmutableMap.of(
                termsKey, profile.getTermsUrl(),
                cookiesKey, profile.getCookiesUrl(),
                privacyKey, profile.getPrivacyUrl(),
                guidelinesKey, profile.getContactingGuidelineUrl());

        // Set up a map to store titles for clicked keys.
        Map<String, String> titles = com.google.common.collect.ImmutableMap.of(
                termsKey, "Terms of Service",
                cookiesKey, "Cookies",
                privacyKey, "Privacy Policy",
                guidelinesKey, "Contact Guidelines");

        // Set the display text on the TextView.
        textView.setText(String.format(resolver.resolveResId(context, StringResources.legal_documents_acceptance_text), termsKey, cookiesKey, privacyKey, guidelinesKey));

        // Handle clicks on each of our clickable keywords.
        String [] keys = {termsKey, cookiesKey, privacyKey, guidelinesKey};

        for (String key : keys) {
            // Each lambda captures its own key. A tap reports an event with that key's title, then
            // asks the host to open its URL under that title.
            textView.addClickableSpan(key, () -> {
                FrogCamApplication.getInstance().getEventDispatcher().report(new EventBuilder().eventForButtonTapEvent("Acceptance - " + titles.get(key), key));

                notifyAgreement(links.get(key), titles.get(key));
            });
        }
    }

    private void notifyError(Throwable error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void loadDocument(final LegalDocumentType type) {
        // The session user's UUID is passed as the first argument of the accept call.
        String jwt = UserSession.getInstance().getUser().getUuid();

        dataService.acceptLegalDocument(jwt, type.toString()).subscribeOn(rxScheduler.getIo()).observeOn(rxScheduler.getMainThread()).subscribe((LegalDocuments newDocument) -> {
            // Replies that arrive after the fragment is detached or paused are dropped. The
            // document is not updated and the chain of acceptances stops there.
            if (isAdded() && isResumed()) {
                document = newDocument;
                showNextDocument();
            }
        }, error -> {
            // Errors are forwarded to the host only while the fragment is added and resumed, just
            // like successful replies.
            if (isAdded() && isResumed()) {
                notifyError(error);
            }
        });
    }

    private void notifyAgreement(String url, String title) {
        if (listener != null) {
            listener.openDocument(url, title);
        }
    }

    @Override
    public String getScreenName() {
        return "LegalDocuments";
    }

}
