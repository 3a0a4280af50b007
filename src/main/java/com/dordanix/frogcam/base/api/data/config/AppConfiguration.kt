/*
 * Holds the app's remote configuration as read by Gson: feature switches, web page and shop URLs,
 * contact details, and nested help, chat, app link and SNS endpoint settings. Each property is
 * filled from the JSON key in its SerializedName, so only the annotation decides the wire name.
 * The class is Serializable, which needs every nested type to be Serializable as well.
 */
package com.dordanix.frogcam.base.api.data.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys often differ from property names, such as termsWV for termsUrl. Only six properties are
 * nullable, yet Gson fills fields reflectively without checking Kotlin nullability, so a missing
 * key can leave any property null.
 */
data class AppConfiguration(
    @SerializedName("smartphoneAsRecorder")
    val smartphoneAsRecorder: Boolean,
    @SerializedName("ipcamAsRecorder")
    val ipCamAsRecorder: Boolean,
    @SerializedName("webcamAsRecorder")
    val webcamAsRecorder: Boolean,
    @SerializedName("tour")
    val tour: Boolean,
    @SerializedName("eCommerce")
    val ecommerce: Boolean,
    @SerializedName("registerUser")
    val registerUser: Boolean,
    @SerializedName("deactivateAccount")
    val deactivateAccount: Boolean,
    @SerializedName("termsWV")
    val termsUrl: String,
    @SerializedName("imprint")
    val imprintUrl: String?,
    @SerializedName("openSource")
    val openSourceUrl: String?,
    @SerializedName("mobileCamGuideWV")
    val mobileCamGuideUrl: String,
    @SerializedName("ipCamGuideWV")
    val ipCamGuideUrl: String,
    @SerializedName("webcamGuideWV")
    val webCamGuideUrl: String,
    @SerializedName("privacyWV")
    val privacyUrl: String,
    @SerializedName("cookieWV")
    val cookiesUrl: String,
    @SerializedName("contactingGuidelineWV")
    val contactingGuidelineUrl: String,
    @SerializedName("shopCMS")
    val shopUrl: String,
    @SerializedName("shopCheckoutCMS")
    val shopCheckoutUrl: String,
    @SerializedName("shopUpgradeCMS")
    val shopUpgradeUrl: String,
    @SerializedName("shopPaymentCMS")
    val shopPaymentUrl: String,
    @SerializedName("shopLoginCMS")
    val shopLoginUrl: String,
    @SerializedName("shopActivateRetail")
    val shopActivateRetailCamUrl: String,
    @SerializedName("contactUrl")
    val contactUrl: String,
    @SerializedName("contactMail")
    val contactMail: String,
    @SerializedName("contactPhone")
    val contactPhone: String,
    @SerializedName("support")
    val supportUrl: String,
    @SerializedName("snsEndpoints")
    val endpointNames: SNSConfiguration,
    @SerializedName("help")
    val helpConfig: HelpConfiguration?,
    @SerializedName("chat")
    val chatConfig: ChatConfiguration?,
    @SerializedName("appLinks")
    val appLinks: AppLinksConfiguration?,
    @SerializedName("instructionalVideo")
    val instructionalVideoUrl: String?
) : Serializable
