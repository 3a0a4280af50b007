/*
 * Keeps a rating-prompt state for each user and app version in SharedPreferences, and drives a
 * chain of up to three chooser dialogs. On startup, startupRatingFlow checks the stored startup
 * count and state through shouldShowDialogs before it opens step 1. A "yes" on step 1 leads to the
 * store prompt in step 2, and a "no" leads to the feedback prompt in step 3 when a ZendeskHelper
 * is given. Only chains started with isStartup true write the stored state, so showRatingsDialog
 * shows the same dialogs without touching it. Every dialog shares one tag, so hideRatingsDialog
 * can dismiss whichever one is showing, and each branch that ends the chain invokes the callback
 * once.
 */
package com.dordanix.frogcam.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.drawable.FrogCamApplication
import app.drawable.StringResources
import com.dordanix.frogcam.base.dialog.ChooserDialogFragment
import com.dordanix.frogcam.base.utilities.ZendeskHelper
import analytics.event.EventBuilder
import app.user.User

/**
 * 1) The first dialog is shown after 6 startups while there has been no interaction yet.
 * 2) Accepting to rate the app or to give feedback on startup stops any further prompts.
 * 3) Declining on startup resets the startup count and raises the retry threshold by 6 startups.
 */
class InAppRatingFlow (val context: Context,
                       val user: User,
                       versionName: String) {


    /**
     * Suffix shared by every preference key, so each user uuid and version name pair gets its own
     * counters and state; a new version name reads defaults again (count 0, threshold 6, no
     * interaction).
     */
    private val userAndVersionPrefKey = "${user.uuid}_$versionName"

    internal val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "IN_APP_RATING_FLOW_SHARED_PREFS"

        private const val DIALOG_TAG = "IN_APP_RATING_DIALOG"
    }

    internal val startupsCountPrefKey = "INAPPRATING_STARTUP_COUNT_$userAndVersionPrefKey"
    internal val startupsCountRetryPrefKey = "INAPPRATING_STARTUP_RETRY_COUNT_$userAndVersionPrefKey"

    internal val currentFlowStatePrefKey = "INAPPRATING_CURRENT_STATE_$userAndVersionPrefKey"


    /**
     * Startup count that a REMIND_AGAIN state must reach before the next prompt. It defaults to 6
     * when unset and grows by 6 on each decline (6, 12, 18, ...).
     */
    internal var retryStartupsCount: Int
        get() = preferences.getInt(startupsCountRetryPrefKey, 6)
        set(value) {
            // commit() writes synchronously, so the value is stored before the setter returns.
            preferences.edit().putInt(startupsCountRetryPrefKey, value).commit()
        }

    /**
     * Startups since the last reset. It is raised by incrementStartupCount, zeroed by
     * setRemindAgain and never capped.
     */
    internal var startupsCount: Int
        get() = preferences.getInt(startupsCountPrefKey, 0)
        set(value) {
            preferences.edit().putInt(startupsCountPrefKey, value).commit()
        }

    internal var currentFlowState: InAppRatingFlowState
        get() {
            // A missing key and an empty string are both treated as no interaction yet.
            val current = preferences.getString(currentFlowStatePrefKey, "")

            return if (current.isNullOrEmpty()) {
                InAppRatingFlowState.NO_INTERACTION_YET
            } else {
                // valueOf needs the stored text to be the exact name of a constant; any other text
                // throws IllegalArgumentException.
                InAppRatingFlowState.valueOf(current)
            }
        }
        set(value) {
            // An enum's toString gives its constant name, which is the form valueOf expects when
            // the state is read back.
            preferences.edit().putString(currentFlowStatePrefKey, value.toString()).commit()
        }


    /**
     * Applied when a startup chain is declined. Example: a first decline at count 6 sets the count
     * to 0 and the threshold to 12, so the next prompt needs 12 more startups, and a second
     * decline raises the threshold to 18.
     */
    private fun setRemindAgain() {
        startupsCount = 0
        retryStartupsCount += 6
        currentFlowState = InAppRatingFlowState.REMIND_AGAIN
    }

    /**
     * Only changes the counter; shouldShowDialogs reads it when startupRatingFlow runs.
     */
    fun incrementStartupCount() {
        startupsCount += 1
    }

    /**
     * Finds the dialog by the tag that all three steps share; nothing happens when no dialog is
     * showing.
     */
    fun hideRatingsDialog(supportFragmentManager: FragmentManager) {
        (supportFragmentManager.findFragmentByTag(DIALOG_TAG) as? DialogFragment)?.dismiss()
    }

    /**
     * When no prompt is due, the callback runs at once so the caller can go on without a dialog.
     */
    fun startupRatingFlow(supportFragmentManager: FragmentManager,
                          skin: SkinStringResolver,
                          zenDeskHelper: ZendeskHelper?,
                          playStoreUri: Uri,
                          callback: (() -> Unit)?) {
        if (shouldShowDialogs(startupsCount, currentFlowState)) {
            showRatingDialogStep1(true, supportFragmentManager, skin, zenDeskHelper, playStoreUri, callback)
        } else {
            callback?.invoke()
        }
    }

    /**
     * Manual entry point: it passes isStartup false, so no answer here changes the stored count,
     * threshold or state.
     */
    fun showRatingsDialog(supportFragmentManager: FragmentManager,
                          skin: SkinStringResolver,
                          zenDeskHelper: ZendeskHelper?,
                          playStoreUri: Uri,
                          callback: (() -> Unit)?) {
        showRatingDialogStep1(false, supportFragmentManager, skin, zenDeskHelper, playStoreUri, callback)
    }

    /**
     * Step 1 asks whether the user likes the app. "Yes" goes to step 2. "No" goes to step 3, or
     * ends the chain when zenDeskHelper is null.
     */
    internal fun showRatingDialogStep1(isStartup: Boolean,
                                       supportFragmentManager: FragmentManager,
                                       skin: SkinStringResolver,
                                       zenDeskHelper: ZendeskHelper?,
                                       playStoreUri: Uri,
                                       callback: (() -> Unit)?) {
        val title = skin.resolveResId(context, StringResources.in_app_rating_dialog_mind_title)
        val message = skin.resolveResId(context, StringResources.in_app_rating_dialog_mind_message)
        val positiveButtonTitle = context.getString(StringResources.in_app_rating_dialog_mind_yes)
        val negativeButtonTitle = context.getString(StringResources.in_app_rating_dialog_mind_no)

        val dialog = ChooserDialogFragment
            .newInstance(title, message, positiveButtonTitle, negativeButtonTitle)

        dialog.setListener(object : ChooserDialogFragment.Listener {
            override fun onPositive() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event = EventBuilder().eventForButtonTapEvent("Like App - Yes", positiveButtonTitle)
                app.eventDispatcher.report(event)

                showRatingDialogStep2(isStartup, supportFragmentManager, skin, playStoreUri, callback)
            }

            override fun onNegative() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event = EventBuilder().eventForButtonTapEvent("Like App - No", negativeButtonTitle)
                app.eventDispatcher.report(event)

                if (zenDeskHelper != null) {
                    showRatingDialogStep3(isStartup, supportFragmentManager, skin, zenDeskHelper, callback)
                } else {
                    // Without a feedback step this is the end of the chain, so the decline
                    // bookkeeping and the callback happen here.
                    if (isStartup) setRemindAgain()
                    callback?.invoke()
                }
            }
        })
        // With cancelling off, back presses and outside taps cannot close the dialog, so one of
        // the listener paths, and with it the callback, always runs.
        dialog.setCancelable(false)

        dialog.show(supportFragmentManager, DIALOG_TAG)
    }

    /**
     * Step 2 asks for a store rating. Accepting on startup stops all later prompts and opens the
     * store, while declining schedules a retry.
     */
    internal fun showRatingDialogStep2(isStartup: Boolean,
                                       supportFragmentManager: FragmentManager,
                                       skin: SkinStringResolver,
                                       playStoreUri: Uri,
                                       callback: (() -> Unit)?) {


        val title = skin.resolveResId(context, StringResources.in_app_rating_dialog_rate_title)
        val message = skin.resolveResId(context, StringResources.in_app_rating_dialog_rate_message)
        val positiveButtonTitle = context.getString(StringResources.in_app_rating_dialog_rate_yes)
        val negativeButtonTitle = context.getString(StringResources.in_app_rating_dialog_rate_no)

        val dialog = ChooserDialogFragment
            .newInstance(title, message, positiveButtonTitle, negativeButtonTitle)

        dialog.setListener(object : ChooserDialogFragment.Listener {
            override fun onPositive() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event = EventBuilder().eventForButtonTapEvent("Rate App - Yes", positiveButtonTitle)
                app.eventDispatcher.report(event)

                if (isStartup) {
                    currentFlowState = InAppRatingFlowState.NOT_REMIND_AGAIN
                }

                // The callback runs before the store is opened.
                callback?.invoke()

                // Open Store
                openStoreForRating(playStoreUri)
            }

            override fun onNegative() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event = EventBuilder().eventForButtonTapEvent("Rate App - No", negativeButtonTitle)
                app.eventDispatcher.report(event)

                if (isStartup) setRemindAgain()
                callback?.invoke()
            }

        })
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager, DIALOG_TAG)

    }

    /**
     * Step 3 offers feedback. Accepting on startup stops all later prompts and opens live chat,
     * while "Not Now" schedules a retry.
     */
    internal fun showRatingDialogStep3(isStartup: Boolean,
                                       supportFragmentManager: FragmentManager,
                                       skin: SkinStringResolver,
                                       zenDeskHelper: ZendeskHelper,
                                       callback: (() -> Unit)?) {

        val title = skin.resolveResId(context, StringResources.in_app_rating_dialog_feedback_title)
        val message = skin.resolveResId(context, StringResources.in_app_rating_dialog_feedback_message)
        val positiveButtonTitle = context.getString(StringResources.in_app_rating_dialog_feedback_yes)
        val negativeButtonTitle = context.getString(StringResources.in_app_rating_dialog_feedback_no)

        val dialog = ChooserDialogFragment
            .newInstance(title, message, positiveButtonTitle, negativeButtonTitle)

        dialog.setListener(object : ChooserDialogFragment.Listener {
            override fun onPositive() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event =
                    EventBuilder().eventForButtonTapEvent("Give Feedback - Yes", positiveButtonTitle)
                app.eventDispatcher.report(event)

                if (isStartup) {
                    currentFlowState = InAppRatingFlowState.NOT_REMIND_AGAIN
                }
                callback?.invoke()

                // Start Live Chat
                zenDeskHelper.startLiveChat(user, arrayOf("InAppRating"))
            }

            override fun onNegative() {
                dialog.dismiss()

                // Tracking
                val app = FrogCamApplication.getInstance()
                val event =
                    EventBuilder().eventForButtonTapEvent("Give Feedback - Not Now", negativeButtonTitle)
                app.eventDispatcher.report(event)

                if (isStartup) setRemindAgain()
                callback?.invoke()
            }

        })
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager, DIALOG_TAG)
    }

    /**
     * The first prompt needs 6 startups with no interaction, and later prompts compare the count
     * with the stored retry threshold. Example: REMIND_AGAIN with threshold 12 gives false at
     * count 11 and true at count 12. NOT_REMIND_AGAIN always gives false.
     */
    internal fun shouldShowDialogs(count: Int, currentState: InAppRatingFlowState): Boolean {
        return when {
            currentState == InAppRatingFlowState.NO_INTERACTION_YET && count >= 6 -> true
            currentState == InAppRatingFlowState.REMIND_AGAIN && count >= retryStartupsCount -> true

            else -> {
                false
            }
        }
    }

    internal fun openStoreForRating(playStoreUri: Uri) {
        // Opens a chooser with no title, so the user picks which app handles the store URI.
        val intent = Intent(Intent.ACTION_VIEW, playStoreUri)

        context.startActivity(Intent.createChooser(intent, null))
    }
}
