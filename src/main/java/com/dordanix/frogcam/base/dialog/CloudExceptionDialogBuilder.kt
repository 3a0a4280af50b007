/*
 * Turns a failure into a ready dialog fragment whose texts default to generic string resources. A
 * CloudException carrying both a title and a message replaces the generic title and message.
 * Setters chain by returning the builder, and build picks the dialog type from which actions are
 * set. It makes a two-button ChooserDialogFragment when both continue and abort actions are
 * present, and a single AlertDialogFragment otherwise.
 */
package com.dordanix.frogcam.base.dialog

import android.content.Context
import app.drawable.StringResources
import com.evvoto.businesslogic.api.CloudException

class CloudExceptionDialogBuilder(throwable: Throwable, context: Context) {

    private var title: String
    private var message: String
    private var continueLabel: String
    private var abortLabel: String
    private var continueAction: Runnable? = null
    private var abortAction: Runnable? = null
    /**
     * Defaults to false, so the built dialog cannot be cancelled unless setCancelable(true) is
     * called.
     */
    private var cancelable: Boolean = false

    init {
        title = context.getString(StringResources.error_api_generic_title)
        message = context.getString(StringResources.error_api_generic_message)
        continueLabel = context.getString(StringResources.error_api_generic_action_continue)
        abortLabel = context.getString(StringResources.error_api_generic_action_abort)

        if (throwable is CloudException) {
            val cloudException = throwable as CloudException
            val eventTitle = cloudException.errorTitle ?: ""
            val eventMessage = cloudException.errorMessage ?: ""

            // Both must be non-blank to be used; an exception with a title but an empty or null
            // message keeps both generic texts, so title and message never come from different
            // sources.
            if (eventTitle.isNotBlank() && eventMessage.isNotBlank()) {
                setTitle(eventTitle)
                setMessage(eventMessage)
            }
        }
    }

    fun setAbortLabel(abortLabel: String): CloudExceptionDialogBuilder {
        this.abortLabel = abortLabel
        return this
    }


    fun getAbortAction(): Runnable? {
        return abortAction
    }

    fun getContinueAction(): Runnable? {
        return continueAction
    }

    fun setTitle(title: String): CloudExceptionDialogBuilder {
        this.title = title
        return this
    }

    fun setAbortAction(abortAction: Runnable): CloudExceptionDialogBuilder {
        this.abortAction = abortAction
        return this
    }

    fun setContinueLabel(continueLabel: String): CloudExceptionDialogBuilder {
        this.continueLabel = continueLabel
        return this
    }

    fun setMessage(message: String): CloudExceptionDialogBuilder {
        this.message = message
        return this
    }

    fun setCancelable(cancelable: Boolean): CloudExceptionDialogBuilder {
        this.cancelable = cancelable
        return this
    }

    fun setContinueAction(continueAction: Runnable): CloudExceptionDialogBuilder {
        this.continueAction = continueAction
        return this
    }

    fun build(): BaseDialogFragment {
        // With only one action set, or none, the alert branch is taken, and an abort action set on
        // its own is never run.
        if (this.continueAction != null && this.abortAction != null) {
            val chooserDialog = ChooserDialogFragment.newInstance(title, message, continueLabel, abortLabel)
            val dialog: BaseDialogFragment = chooserDialog
            chooserDialog.isCancelable = cancelable
            // Each callback dismisses first and then fetches the action through its getter at
            // click time, so an action replaced after build still runs, while the dialog type
            // stays as build chose it.
            chooserDialog.setListener(object : ChooserDialogFragment.Listener {
                override fun onPositive() {
                    dialog.dismiss()
                    getContinueAction()?.run()
                }

                override fun onNegative() {
                    dialog.dismiss()
                    getAbortAction()?.run()
                }
            })

            return dialog
        } else {
            // The continue action, if any, runs whenever this dialog is dismissed, whatever caused
            // the dismissal.
            val dialog = AlertDialogFragment.newInstance(title, message)
            dialog.isCancelable = cancelable
            dialog.setDismissListener(object : AlertDialogFragment.OnDialogDismissListener {
                override fun onDismiss() {
                    getContinueAction()?.run()
                }
            })
            return dialog
        }

    }

}
