package com.dordanix.frogcam.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.arch.binding.optional.DataStreams;
import app.drawable.StringResources;
import app.drawable.ViewIds;
import app.user.UserApi;

import io.reactivex.disposables.CompositeDisposable;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.dialog.AlertDialogFragment;
import com.dordanix.frogcam.base.dialog.CloudExceptionDialogBuilder;
import com.dordanix.frogcam.base.utilities.validation.EmailValidator;

/**
 * Asks the backend to send the e-mail that resets the password of the given account.
 */
public class RecoverPasswordFragment extends BaseFragment {

    public interface RecoverPasswordListener {
        void onRecoverSucceeded();

        void onRecoverFailed();
    }

    private static final String EMAIL_KEY = RecoverPasswordFragment.class.getCanonicalName() + ".email";

    private RecoverPasswordListener listener = null;
    private EditText emailText = null;
    private final EmailValidator emailValidator = new EmailValidator();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static RecoverPasswordFragment newInstance(String email) {
        RecoverPasswordFragment fragment = new RecoverPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EMAIL_KEY, email);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (RecoverPasswordListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recover_password_fragment, container, false);
        emailText = view.findViewById(ViewIds.recover_password_email);
        if (savedInstanceState == null && getArguments() != null) {
            emailText.setText(getArguments().getString(EMAIL_KEY));
        }
        view.findViewById(ViewIds.recover_password_button)
                .setOnClickListener(v -> recoverPassword(emailText.getText().toString().trim()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setTitle(StringResources.password_recover_title);
        getBaseActivity().showActionBarDelayed(150);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "Recover Password";
    }

    private void recoverPassword(String email) {
        if (!emailValidator.isValidEmail(email)) {
            int message = email.isEmpty() ? StringResources.login_no_email_for_recover : StringResources.login_no_valid_email_for_recover;
            AlertDialogFragment.newInstance(getString(StringResources.password_recover_title), getString(message))
                    .show(getParentFragmentManager(), null);
            return;
        }

        UserApi userApi = org.koin.java.standalone.KoinJavaComponent.get(UserApi.class);
        DataStreams schedulers = org.koin.java.standalone.KoinJavaComponent.get(DataStreams.class);
        showProgress();
        disposables.add(userApi.recoverPassword(email)
                .subscribeOn(schedulers.getIo())
                .observeOn(schedulers.getMainThread())
                .subscribe(() -> {
                    hideProgress();
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                            getString(StringResources.password_recover_alert_title),
                            getString(StringResources.password_recover_alert_message));
                    dialog.setContinueAction(() -> listener.onRecoverSucceeded());
                    dialog.show(getParentFragmentManager(), null);
                }, error -> {
                    hideProgress();
                    new CloudExceptionDialogBuilder(error, getContext())
                            .setMessage(getString(StringResources.login_recover_password_failed_alert_message))
                            .setContinueAction(() -> listener.onRecoverFailed())
                            .build().show(getParentFragmentManager(), null);
                }));
    }
}
