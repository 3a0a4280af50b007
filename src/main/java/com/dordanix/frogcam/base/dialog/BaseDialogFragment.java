package com.dordanix.frogcam.base.dialog;

import androidx.fragment.app.DialogFragment;

/** The base of the app's dialogs. */
public abstract class BaseDialogFragment extends DialogFragment {
}
