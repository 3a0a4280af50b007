/*
 * Connects the record screen to its view model. Binding hands the preview surface to the recorder
 * and attaches the recorder to the model. It then forwards record-button clicks to the model and
 * mirrors the model's enabled flag onto the button. Both subscriptions live in one
 * CompositeDisposable, which unbind clears.
 */
package com.dordanix.frogcam.streaming.recorder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import app.arch.binding.optional.DataStreams
import app.drawable.ViewIds
import com.dordanix.frogcam.streaming.recorder.preview.PreviewRecorderScreen
import com.dordanix.frogcam.streaming.views.RecorderPreviewSurfaceView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable

class RecordViewImpl(
        rootView: View,
        private val recorder: PreviewRecorderScreen,
        private val schedulerProvider: DataStreams
) : RecordView {

    private val streamPreview =
            rootView.findViewById<RecorderPreviewSurfaceView>(ViewIds.recorder_preview)

    private val recorderView = rootView.findViewById<FrameLayout>(ViewIds.recorder_fl_interface)

    private val disposables = CompositeDisposable()

    override fun bind(model: RecordViewModel) {
        // Clearing first keeps a rebind from leaving the previous model's subscriptions active.
        unbind()
        recorder.setPreviewSurface(streamPreview)
        model.attachRecorder(recorder)
        val recordView = recorderView.findViewById<ImageButton>(ViewIds.recorder_ib_record)
        disposables.add(recordView.clicks()
                .subscribe(RecordClickHandler(model))
        )
        disposables.add(model.observeEnabled()
                .observeOn(schedulerProvider.mainThread)
                .subscribe(ToggleEnabledConsumer(recordView))
        )
    }

    override fun unbind() {
        // clear disposes the current subscriptions but leaves the container usable for the next
        // bind.
        disposables.clear()
    }
}
