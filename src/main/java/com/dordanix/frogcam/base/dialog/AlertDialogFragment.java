package com.dordanix.frogcam.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * A dialog with a title, a message and one button. The continue action runs when the button is pressed,
 * the dismiss listener whenever the dialog goes away.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    private static final String BUTTON_KEY = "button";

    private Runnable continueAction;
    private OnDialogDismissListener dismissListener;

    public static AlertDialogFragment newInstance(String title, String message) {
        return newInstance(title, message, null);
    }

    public static AlertDialogFragment newInstance(String title, String message, String buttonText) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE_KEY, title);
        arguments.putString(MESSAGE_KEY, message);
        arguments.putString(BUTTON_KEY, buttonText);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setContinueAction(Runnable continueAction) {
        this.continueAction = continueAction;
    }

    public void setDismissListener(OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        String buttonText = arguments.getString(BUTTON_KEY);
        return new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(TITLE_KEY))
                .setMessage(arguments.getString(MESSAGE_KEY))
                .setPositiveButton(buttonText != null ? buttonText : getString(android.R.string.ok), (dialog, which) -> {
                    if (continueAction != null) continueAction.run();
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss();
    }
}
