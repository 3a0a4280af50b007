/*
 * Shows a dialog with a title, a message and two labelled buttons. newInstance stores the four
 * texts in the fragment arguments, onCreate reads them back into fields, and onViewCreated binds
 * them to the inflated views. It also wires the buttons to the listener. Clicks only call the
 * listener and never dismiss the dialog, so closing it is left to the listener.
 */
package com.dordanix.frogcam.base.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.drawable.AppLayoutIds
import app.drawable.ViewIds
import com.dordanix.frogcam.base.Button
import com.dordanix.frogcam.base.TextView

class ChooserDialogFragment : BaseDialogFragment() {

    private var title: String? = null

    private var message: String? = null

    private var positiveText: String? = null

    private var negativeText: String? = null

    /**
     * Kept only in this field and not in the arguments; while it is null, button clicks do
     * nothing.
     */
    private var listener: Listener? = null

    /**
     * Read once in onCreateDialog, so a change only takes effect if it is made before the dialog
     * is created.
     */
    var canceledOnTouchOutside = true

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onPositive()
        fun onNegative()
    }

    companion object {

        private var titleKey = "title"

        private var messageKey = "message"

        private var positiveKey = "positive"

        private var negativeKey = "negative"

        /**
         * Each text goes into the arguments Bundle under its own key, so onCreate can restore it;
         * the order of the puts does not matter.
         */
        fun newInstance(title: String, message: String, positiveText: String, negativeText: String): ChooserDialogFragment {
            val fragment = ChooserDialogFragment()

            val arguments = Bundle()
            arguments.putString(messageKey, message)
            arguments.putString(titleKey, title)
            arguments.putString(positiveKey, positiveText)
            arguments.putString(negativeKey, negativeText)
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, for example after the plain constructor, all four texts stay null.
        arguments?.let {
            message = it.getString(ChooserDialogFragment.messageKey)
            title = it.getString(ChooserDialogFragment.titleKey)
            positiveText = it.getString(ChooserDialogFragment.positiveKey)
            negativeText = it.getString(ChooserDialogFragment.negativeKey)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The heading is shown by the layout's own header view, so the window title bar is
        // removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppLayoutIds.chooser_dialog_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headingView = requireView().findViewById<TextView>(ViewIds.headerTextView)
        headingView.text = title

        val messageView = requireView().findViewById<TextView>(ViewIds.messageTextView)
        messageView.text = message

        val negativeButton = requireView().findViewById<Button>(ViewIds.negativeButton)
        negativeButton.text = negativeText

        // The lambda reads the listener when the click happens, so a listener set after the view
        // exists is still used.
        requireView().findViewById<Button>(ViewIds.negativeButton)
                .setOnClickListener {
                    listener?.onNegative()
                }

        val positiveButton = requireView().findViewById<Button>(ViewIds.positiveButton)
        positiveButton.text = positiveText

        requireView().findViewById<Button>(ViewIds.positiveButton)
                .setOnClickListener {
                    listener?.onPositive()
                }
    }

}
