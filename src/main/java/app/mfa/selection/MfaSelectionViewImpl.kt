/*
 * Binds the MFA selection layout to its view model. The phone number text follows the model's
 * stream on the main thread, and each button tap is reported to analytics and then forwarded to
 * the model. Title and description are set once when binding. All subscriptions go into one
 * container, which unbind clears.
 */
package app.mfa.selection

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dordanix.frogcam.R
import app.arch.binding.optional.DataStreams
import app.session.register.RegisterPresenter as MfaSelectionView
import app.session.register.RegisterScreen as MfaSelectionViewModel
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.model.annotation.ConstructorAnnotation
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable

class MfaSelectionViewImpl(
    private val titleTextView: TextView,
    private val phoneNumberTextView: TextView,
    private val descriptionTextView: TextView,
    private val selectButton: Button,
    private val enterButton: Button,
    private val schedulerProvider: DataStreams,
    private val tracker: EventDispatcher,
    private val builder: EventBuilder
) :
    MfaSelectionView {

    /**
     * Holds every subscription made in bind. Clearing it empties it but leaves it usable for the
     * next bind.
     */
    private val disposables = CompositeDisposable()

    /**
     * Looks up the five widgets by id in the given root view.
     */
    @ConstructorAnnotation
    constructor(
        rootView: View,
        schedulerProvider: DataStreams,
        tracker: EventDispatcher,
        builder: EventBuilder
    ) : this(
        rootView.findViewById(R.id.titleTextView),
        rootView.findViewById(R.id.phoneNumberTextView),
        rootView.findViewById(R.id.descriptionTextView),
        rootView.findViewById(R.id.selectButton),
        rootView.findViewById(R.id.enterButton),
        schedulerProvider,
        tracker,
        builder

    )

    override fun bind(model: MfaSelectionViewModel) {
        // Drops earlier subscriptions first so that binding again does not leave duplicate
        // listeners.
        unbind()
        // Text views may only be changed on the main thread, hence observeOn.
        disposables.add(model.phoneNumber.observeOn(schedulerProvider.mainThread)
            .subscribe { it -> phoneNumberTextView.text = it })

        disposables.add(selectButton.clicks().subscribe {
            // The event is sent before the model acts, with the button's current label as its
            // text.
            builder.eventForButtonTapEvent("2FA select", selectButton.text.toString()).also { event ->
                    tracker.report(event)
                }
            model.selectNumber()
        })
        disposables.add(enterButton.clicks().subscribe {
            builder.eventForButtonTapEvent("2FA enter", enterButton.text.toString()).also { event ->
                tracker.report(event)
            }
             model.enterNumber()
        })

        titleTextView.text = model.getTitleText()
        descriptionTextView.text = model.getDescriptionText()
    }

    override fun unbind() {
        disposables.clear()
    }
}
