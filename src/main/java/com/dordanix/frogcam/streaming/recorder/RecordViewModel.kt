/*
 * Record screen view model: it receives a Recorder, exposes whether the record button is enabled,
 * and handles record clicks.
 */
package com.dordanix.frogcam.streaming.recorder

import app.arch.binding.ViewModelLifecycle
import feature.streaming.recorder.Recorder
import io.reactivex.Observable

interface RecordViewModel : ViewModelLifecycle {
    fun attachRecorder(recorder: Recorder)
    fun observeEnabled(): Observable<Boolean>
    fun onRecordClick()
}
