package app.mfa.settings

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.arch.binding.optional.DataStreams
import app.drawable.ViewIds
import app.session.reset.ResetPresenter as MfaSettingsView
import app.session.reset.ResetScreen as MfaSettingsViewModel
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable

/** The MFA settings: the on/off toggle, the number and "change number" while MFA is on. */
class MfaSettingsViewImpl(
    rootView: View,
    private val schedulerProvider: DataStreams,
    private val tracker: EventDispatcher,
    private val builder: EventBuilder
) : MfaSettingsView {

    private val descriptionTextView: TextView? = rootView.findViewById(ViewIds.descriptionTextView)
    private val toggle: CompoundButton = rootView.findViewById(ViewIds.activateToggleButton)
    private val phoneNumberTextView: TextView = rootView.findViewById(ViewIds.phoneNumberTextView)
    private val changePhoneContainer: View = rootView.findViewById(ViewIds.changePhoneContainer)
    private val changePhoneNumberRow: View = rootView.findViewById(ViewIds.changePhoneNumberRow)

    private val disposables = CompositeDisposable()
    private var activated = false

    override fun bind(vm: MfaSettingsViewModel) {
        unbind()
        disposables.add(vm.mfaActivated.observeOn(schedulerProvider.mainThread).subscribe {
            activated = it
            toggle.isChecked = it
            changePhoneContainer.visibility = if (it) View.VISIBLE else View.GONE
        })
        disposables.add(vm.phoneNumber.observeOn(schedulerProvider.mainThread).subscribe { phoneNumberTextView.text = it })
        disposables.add(toggle.clicks().subscribe {
            toggle.isChecked = activated
            tracker.report(builder.eventForButtonTapEvent(if (activated) "2FA deactivate" else "2FA activate", null))
            if (activated) vm.deactivate() else vm.activate()
        })
        disposables.add(changePhoneNumberRow.clicks().subscribe {
            tracker.report(builder.eventForButtonTapEvent("2FA change number", null))
            vm.changePhoneNumber()
        })
        descriptionTextView?.text = vm.getMfaDescriptionText()
    }

    override fun unbind() {
        disposables.clear()
    }
}
