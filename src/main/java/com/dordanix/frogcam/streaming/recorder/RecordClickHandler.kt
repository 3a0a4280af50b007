/*
 * Passes each record-button click, which arrives as Unit, to the view model's onRecordClick.
 */
package com.dordanix.frogcam.streaming.recorder

import io.reactivex.functions.Consumer

internal class RecordClickHandler(
        private val model: RecordViewModel
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        model.onRecordClick()
    }

}
