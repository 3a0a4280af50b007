package com.dordanix.frogcam.player

import android.content.Context
import android.content.SharedPreferences

/** Set denied audio permission count.  */
fun PlayerFragment.setDeniedAudioPermissionCount(count: Int) {
    val prefs = sharedPreferences ?: return

    val editor = prefs.edit()
    editor.putInt(deniedAudioPermissionKey, count)
    editor.apply()
}

/** Get player preferences.  */
val PlayerFragment.sharedPreferences: SharedPreferences?
    get() = context?.getSharedPreferences("PlayerFragment", Context.MODE_PRIVATE)

/** Get denied audio permission count.  */
fun PlayerFragment.getDeniedAudioPermissionCount(): Int {
    val prefs = sharedPreferences ?: return 0

    return prefs.getInt(deniedAudioPermissionKey, 0)
}

/** Get denied audio permission key.  */
private val deniedAudioPermissionKey: String
    get() = "audio_permission_denied"
