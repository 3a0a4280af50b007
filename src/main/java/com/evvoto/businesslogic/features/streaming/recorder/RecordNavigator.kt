package com.evvoto.businesslogic.features.streaming.recorder

/** Where the recorder screen leads (permissions to ask for, leaving): the one RecorderListener under the name RecordViewModelImpl imports. */
typealias RecordNavigator = feature.streaming.recorder.RecorderListener
