/*
 * Binds an MFA activation screen's views to a MfaActivationViewModel through RxJava view bindings.
 * bind wires three streams: the model's activateEnabled toggles the button, phone text edits feed
 * model.phoneNumber, and button clicks report an analytics event and then call model.activate. It
 * then fills the optional description and hint views once. Subscriptions held in disposables are
 * cleared by unbind, which bind itself calls first.
 */
package app.mfa.activation

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.arch.binding.optional.DataStreams
import app.drawable.ViewIds
import app.model.annotation.ConstructorAnnotation
import app.session.signin.SignInPresenter as MfaActivationView
import app.session.signin.SignInScreen as MfaActivationViewModel
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

class MfaActivationViewImpl(
        private val descriptionTextView: TextView?, private val hintTextView: TextView?,
        private val phoneTextView: TextView, private val activateButton: Button,
        private val schedulerProvider: DataStreams,private val tracker: EventDispatcher,private val builder: EventBuilder) : MfaActivationView {
    /**
     * Reused across bind and unbind cycles; it is cleared rather than disposed, so it keeps
     * accepting new subscriptions.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Looks up the four views by id under rootView. findViewById returns null when an id is
     * absent, which is why the description and hint fields are nullable.
     */
    @ConstructorAnnotation
    constructor(rootView: View, schedulerProvider: DataStreams,tracker: EventDispatcher,builder: EventBuilder) : this(rootView.findViewById(ViewIds.descriptionTextView),
            rootView.findViewById(ViewIds.hintTextView),
            rootView.findViewById(ViewIds.phoneTextView),
            rootView.findViewById(ViewIds.activateButton), schedulerProvider,tracker,builder)

    override fun bind(model: MfaActivationViewModel) {
        // Drops subscriptions from any earlier bind, so a rebind does not toggle the button twice
        // or fire activate twice per click.
        unbind()
        disposables.add(model
        .activateEnabled.observeOn(schedulerProvider.mainThread)
        .subscribe { enabled: Boolean ->
            activateButton.isEnabled=enabled })

        val textChanges=RxTextView.afterTextChangeEvents(phoneTextView)
        textChanges
                .observeOn(schedulerProvider.mainThread)
                .map(PhoneTextMapper.instance)
                .subscribe(model.phoneNumber)

        val clicks = RxView.clicks(activateButton).map(AnyToUnit)
        disposables.add(clicks
                .subscribe {
                    // The event is built from the button's current text and reported before
                    // activate runs.
                    val event=builder.eventForButtonTapEvent("2FA activate",activateButton.text.toString())
                    tracker.report(event)
                    model.activate()})
        if (descriptionTextView != null) {
            descriptionTextView.text = model.getDescriptionText()
        }
        if (hintTextView != null) {
            hintTextView.text = model.getHintText()
        }
    }

    private class PhoneTextMapper : Function<TextViewAfterTextChangeEvent, String> {

        override fun apply(it: TextViewAfterTextChangeEvent): String {
            val editable = it.editable()
            if (editable != null)
                return editable.toString()
            return ""
        }

        companion object {
            val instance: PhoneTextMapper = PhoneTextMapper()
        }
    }

    override fun unbind() {
        disposables.clear()
    }


}
