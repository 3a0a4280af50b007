/*
 * Binds a verification view model to its widgets. Model streams drive the verify button's enabled
 * state and the phone description. The code field is bound both ways. Taps on the button and on
 * the two clickable description spans each report a tap event before calling the model. Calling
 * bind again first clears the previous subscriptions, so rebinding does not stack them, and unbind
 * clears them too. The four description views are nullable, and an absent one is simply skipped.
 */
package app.mfa.verification2

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import com.dordanix.frogcam.R
import com.dordanix.frogcam.base.ClickSpan
import com.dordanix.frogcam.base.EditText
import com.dordanix.frogcam.base.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import app.arch.binding.optional.DataStreams
import app.session.device.DevicePresenter as MfaVerificationView
import app.session.device.DeviceScreen as MfaVerificationViewModel
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.model.annotation.ConstructorAnnotation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

/**
 * The four description views may be missing from a layout, while the code field and verify button
 * are required.
 */
class MfaVerificationViewImpl(
    private val confirmationDescriptionTextView: TextView?,
    private val phoneNumberDescriptionTextView: TextView?,
    private val incorrectNumberDescriptionTextView: TextView?,
    private val noCodeReceivedDescriptionTextView: TextView?,
    private val codeTextView: EditText,
    private val verifyButton: Button,
    private val schedulerProvider: DataStreams,
    private val tracker: EventDispatcher,
    private val builder: EventBuilder
) : MfaVerificationView {
    /**
     * Looks up each widget by id in the root view and passes the results to the primary
     * constructor.
     */
    @ConstructorAnnotation
    constructor(
        rootView: View,
        schedulerProvider: DataStreams,
        tracker: EventDispatcher,
        builder: EventBuilder
    ) : this(
        rootView.findViewById(R.id.confirmationDescriptionTextView),
        rootView.findViewById(R.id.phoneNumberDescriptionTextView),
        rootView.findViewById(R.id.incorrectNumberDescriptionTextView),
        rootView.findViewById(R.id.noCodeReceivedDescriptionTextView),
        rootView.findViewById(R.id.codeTextView),
        rootView.findViewById(R.id.verifyButton),
        schedulerProvider,
        tracker,
        builder
    )

    /**
     * clear() is used rather than dispose(), so this container can still accept subscriptions on
     * later binds.
     */
    private val disposables = CompositeDisposable()

    override fun bind(model: MfaVerificationViewModel) {
        unbind()

        // state changes
        disposables.add(
            model.isVerifyEnabled().observeOn(schedulerProvider.mainThread)
                .subscribe { enabled -> verifyButton.isEnabled = enabled })
        // The emitted value is ignored, and the text is read again from the model on each
        // emission.
        disposables.add(model.phoneNumberChanges()
            .observeOn(schedulerProvider.mainThread)
            .subscribe { phoneNumberDescriptionTextView?.text = model.getPhoneNumberDescriptionText() })

        // two-way binding
        val codeChanges = codeTextView.afterTextChangeEvents()
        // Each edit is turned into a string and pushed into the model's verification-code stream,
        // which serves as the observer here.
        codeChanges.observeOn(schedulerProvider.mainThread)
            .map(TextChangeMapper)
            .subscribe(model.getVerificationCode())

        // The equality guard stops an echo loop. If the user types "12" and the model emits "12",
        // the text is left alone. Without the guard, setting the text would fire another
        // after-change event, push "12" back into the model, and repeat.
        disposables.add(
            model.getVerificationCode()
                .observeOn(schedulerProvider.mainThread)
                .subscribe { s ->
                    if (s == codeTextView.text.toString()) return@subscribe
                    codeTextView.text = SpannableStringBuilder(s)
                })

        // actions
        disposables.add(
            verifyButton.clicks()
                .subscribe {
                    // The event label uses the button's text at the moment of the tap.
                    val buttonText = verifyButton.text.toString()
                    val eventTrack = builder.eventForButtonTapEvent("2FA verify", buttonText)
                    tracker.report(eventTrack)
                    model.verify()
                })

        // These texts are set once per bind; after this, only the phone description is refreshed
        // by its stream.
        confirmationDescriptionTextView?.text = model.getConfirmationDescriptionText()
        phoneNumberDescriptionTextView?.text = model.getPhoneNumberDescriptionText()
        incorrectNumberDescriptionTextView?.text = model.getIncorrectNumberDescriptionText()
        noCodeReceivedDescriptionTextView?.text = model.getNoCodeReceivedDescriptionText()

        incorrectNumberDescriptionTextView?.let {
            // The listener reads the action text again at click time to label the event, then
            // hands control to the model.
            it.addClickableSpan(model.getIncorrectNumberActionText(), object : ClickSpan.ClickListener {
                override fun onClicked() {
                    val eventTrack = builder.eventForButtonTapEvent("2FA incorrect number", model.getIncorrectNumberActionText())
                    tracker.report(eventTrack)
                    model.handleIncorrectNumber()
                }
            })
        }

        noCodeReceivedDescriptionTextView?.let {
            // Reports the tap, then asks the model to resend the code.
            it.addClickableSpan(model.getNoCodeReceivedActionText(), object : ClickSpan.ClickListener {
                override fun onClicked() {
                    val eventTrack = builder.eventForButtonTapEvent("2FA no code received", model.getNoCodeReceivedActionText())
                    tracker.report(eventTrack)
                    model.resendCode()
                }
            })
        }
    }

    override fun unbind() {
        disposables.clear()
    }

    /**
     * A null editable becomes an empty string, since RxJava 2 streams cannot emit null.
     */
    private object TextChangeMapper : Function<TextViewAfterTextChangeEvent, String> {
        override fun apply(value: TextViewAfterTextChangeEvent): String {
            return value.editable()?.toString() ?: ""
        }
    }

}
