package app.mfa

import android.content.Context

/** Holds the application context for the objects that need one outside a screen. */
class ApplicationContextHolder(val context: Context)
