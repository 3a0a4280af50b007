package com.dordanix.frogcam.features.mfa.advert

import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.drawable.ViewIds
import app.session.signout.SignOutPresenter as MfaAdvertView
import app.session.signout.SignOutScreen as MfaAdvertViewModel
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable

/** The MFA advert: its description, "activate" (set up MFA now) and "skip" (on into the app). */
class MfaAdvertViewImpl(view: View, private val eventDispatcher: EventDispatcher, private val eventBuilder: EventBuilder) : MfaAdvertView {

    private val descriptionTextView: TextView? = view.findViewById(ViewIds.descriptionTextView)
    private val activateButton: Button = view.findViewById(ViewIds.activateButton)
    private val skipButton: Button = view.findViewById(ViewIds.skipButton)

    private val disposables = CompositeDisposable()

    override fun bind(vm: MfaAdvertViewModel) {
        unbind()
        disposables.add(activateButton.clicks().subscribe {
            eventDispatcher.report(eventBuilder.eventForButtonTapEvent("2FA advert activate", activateButton.text.toString()))
            vm.activate()
        })
        disposables.add(skipButton.clicks().subscribe {
            eventDispatcher.report(eventBuilder.eventForButtonTapEvent("2FA advert skip", skipButton.text.toString()))
            vm.skip()
        })
        descriptionTextView?.text = vm.getDescriptionText()
    }

    override fun unbind() {
        disposables.clear()
    }
}
