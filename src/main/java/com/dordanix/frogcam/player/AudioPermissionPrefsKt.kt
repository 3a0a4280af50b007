@file:JvmName("AudioPermissionPrefsKt")

package com.dordanix.frogcam.player

import android.content.Context
import android.content.SharedPreferences

/** Set denied audio permission count.  */
fun PlayerFragment2.setDeniedAudioPermissionCount(count: Int) {
    // Without an attached context there is nowhere to store the count, so the call does nothing.
    val prefs = sharedPreferences ?: return

    val editor = prefs.edit()
    editor.putInt(deniedAudioPermissionKey, count)
    editor.apply()
}

/** Get player preferences.  */
val PlayerFragment2.sharedPreferences: SharedPreferences?
    get() = context?.getSharedPreferences("PlayerFragment", Context.MODE_PRIVATE)

/** Get denied audio permission count.  */
fun PlayerFragment2.getDeniedAudioPermissionCount(): Int {
    // A fragment with no context reads as 0, the same as a count that was never stored.
    val prefs = sharedPreferences ?: return 0

    return prefs.getInt(deniedAudioPermissionKey, 0)
}

/** Get denied audio permission key.  */
private val deniedAudioPermissionKey: String
    get() = "audio_permission_denied"
