/*
 * Types the record screen's view as a binder for a RecordViewModel, with no extra members.
 */
package com.dordanix.frogcam.streaming.recorder

import app.arch.binding.ViewModelBinder

interface RecordView : ViewModelBinder<RecordViewModel>
