/*
 * Configures and opens Zendesk support screens: a help center through ZendeskConfig and a live
 * chat through ZopimChat. Each is set up only when the app configuration names Zendesk as its
 * provider. startHelpCenter initializes the help center on every call, then sets the user's
 * identity and shows the screen. startLiveChat does not call setupLiveChat, so live chat setup is
 * done by a separate call.
 */
package com.dordanix.frogcam.base.utilities

import android.content.Context
import app.user.User
import com.dordanix.frogcam.base.api.data.config.AppConfiguration
import com.dordanix.frogcam.base.api.data.config.ChatType
import com.dordanix.frogcam.base.api.data.config.HelpType
import com.zendesk.sdk.model.access.AnonymousIdentity
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.sdk.support.ContactUsButtonVisibility
import com.zendesk.sdk.support.SupportActivity
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.PreChatForm
import com.zopim.android.sdk.prechat.ZopimChatActivity

open class ZendeskHelper(private val appConfiguration: AppConfiguration, private val context: Context) {
    companion object Const {
        /**
         * Prepended to the caller's tags on every chat session.
         */
        private val defaultTags: Array<String> = arrayOf("Android", "App")
    }

    private fun setupHelpCenter() {
        //setup zendesk help center
        appConfiguration.helpConfig?.let {
            // A missing config skips the let. A non-Zendesk type returns from the whole function,
            // so init is not called.
            if (it.type != HelpType.ZENDESK) {
                return
            }

            ZendeskConfig.INSTANCE.init(context, it.url, it.appId, it.clientId)
        }
    }

    fun setupLiveChat() {
        //configure live chat
        appConfiguration.chatConfig?.let {
            if (it.type != ChatType.ZENDESK) {
                return
            }

            // Initializes chat with the configured account key, only for the Zendesk chat type.
            ZopimChat.init(it.accountKey)
        }
    }

    open fun startLiveChat(user: User?, tags: Array<String> = arrayOf()) {
        user?.email?.let {
            // Expects the email to contain '@'. The name is the local part with dots turned into
            // spaces, e.g. first.last@host becomes first last.
            val emailSplit = it.indexOf("@")
            val nameValue = it.substring(0, emailSplit)

            //append visitor information, name derived from the e-mail's local part
            val nameFormat = nameValue.replace(".", " ")
            ZopimChat.setVisitorInfo(VisitorInfo.Builder()
                    .email(it)
                    .name(nameFormat)
                    .build())
        }

        //pre-chat form: only the email is required
        val preChatForm = PreChatForm.Builder()
                .name(PreChatForm.Field.NOT_REQUIRED)
                .email(PreChatForm.Field.REQUIRED)
                .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                .department(PreChatForm.Field.NOT_REQUIRED)
                .message(PreChatForm.Field.NOT_REQUIRED)
                .build()

        // Visitor info is set only when the user has an email. The session always opens with the
        // pre-chat form, which requires an email.
        val config = ZopimChat.SessionConfig().preChatForm(preChatForm)

        //append default tags
        val allTags = defaultTags + tags

        //set tags
        (config.tags(*allTags) as ZopimChat.SessionConfig)
                .let {
                    //start live chat
                    ZopimChatActivity.startActivity(context, it)
                }
    }

    /**
     * Runs setupHelpCenter on every call, so ZendeskConfig is initialized before the identity is
     * set.
     */
    fun startHelpCenter(user: User) {
        setupHelpCenter()

        // Append user information
        val identity = AnonymousIdentity.Builder()
                .withEmailIdentifier(user.email)
                .withNameIdentifier(user.name)
                .build()

        // Set Zendesk identity
        ZendeskConfig.INSTANCE.setIdentity(identity)

        SupportActivity.Builder()
                .withContactUsButtonVisibility(ContactUsButtonVisibility.OFF)
                .withCategoriesCollapsed(true)
                .show(context)
    }
}
