/*
 * Hosts the legal-documents screen. After a login check, it reads the LegalDocuments from the
 * launching intent, shows LegalDocumentsFragment and acts as that fragment's listener. Document
 * links open in a web view fragment pushed over it. Acceptance, or no documents left, sends the
 * user to the startup activity. Errors either restart the session or show a dialog.
 */
package com.dordanix.frogcam.legaldocuments;

import android.content.Intent;
import android.os.Bundle;

import app.drawable.AnimIds;
import app.drawable.AppLayoutIds;

import com.dordanix.frogcam.base.BaseActivity;
import com.dordanix.frogcam.base.WebViewFragment;
import com.dordanix.frogcam.base.api.data.LegalDocuments;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.startup.StartupActivity;

public class LegalDocumentsActivity extends BaseActivity implements LegalDocumentsFragment.LegalDocumentsListener {

    private LegalDocuments legalDocument = null;

    private void showFragment() {
        pushFragment(android.R.id.content, LegalDocumentsFragment.newInstance(legalDocument));
    }

    private void returnToStartup() {
        Intent intent = new Intent(this, StartupActivity.class);

        setBackDisabled(true);
        startActivity(intent);
        overridePendingTransition(AnimIds.fade_in, AnimIds.fade_out);
        finish();
    }

    @Override
    public void onError(Throwable error) {
        // Errors that isRecoverableCloudError accepts restart the session; every other error is
        // shown in a dialog built from the throwable.
        if (isRecoverableCloudError(error)) {
            restartSession();
        } else {
            CloudExceptionDialogBuilder builder = new CloudExceptionDialogBuilder(error, getBaseContext());
            builder.build().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void openDocument(String url, String title) {
        pushFragment(android.R.id.content, WebViewFragment.newInstance(url, false, title));
    }

    @Override
    public void onAccepted() {
        returnToStartup();
    }

    @Override
    public void onNoDocuments() {
        returnToStartup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ensureLoggedIn reports false, setup stops here and no layout or fragment is shown.
        if (!ensureLoggedIn()) {
            return;
        }

        setContentView(AppLayoutIds.legal_documents_activity);

        // The launching intent must carry extras holding "LEGAL_DOCUMENTS_EXTRA"; if getExtras()
        // returns null, this line throws.
        legalDocument = (LegalDocuments)getIntent().getExtras().getSerializable("LEGAL_DOCUMENTS_EXTRA");
        hideActionBar();

        // On recreation the fragment manager restores the fragment it already holds, so pushing
        // another one here would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment();
        }
    }
}
