/*
 * Builds analytics Event maps by placing each method's arguments under fixed string keys.
 * Interaction methods add an "event" key naming the action, while the user, device, country, build
 * and count methods write only property keys. Nullable arguments are stored as null values rather
 * than left out of the map. Only eventForUser relies on the injected MessageDigest, which is
 * reused on every call to turn the user's email into a hex string. Private top-level helpers at
 * the end turn BuildEnvironment, SocialApiType and MarketType constants into the strings stored in
 * the maps.
 */
package analytics.event

import app.auth.social.SocialApiType
import app.config.environment.BuildEnvironment
import app.device.api.Country
import app.device.api.MarketType
import app.model.annotation.ConstructorAnnotation
import app.user.User
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 *  A component to construct Event types
 *
 * @see Event
 */
class EventBuilder(
        private val hasher: MessageDigest
) {

    /**
     * No-argument constructor that supplies an MD5 digest, so a hash is 16 bytes and prints as 32
     * hex characters.
     */
    @ConstructorAnnotation
    constructor() : this(MessageDigest.getInstance("MD5"))

    companion object

    // Hex digest of the user's email, zero-padded per byte
    private fun hashMailFromUser(user: User): String? {
        // The same hasher instance serves every call, so the update-then-digest pair below must
        // not interleave with another call on this builder.
        return try {
            // Kotlin's toByteArray() encodes the email as UTF-8 before it is fed to the digest.
            hasher.update(user.email.toByteArray())
            val builder = StringBuilder()
            // digest() finishes the hash and resets the digest, so the next call starts from an
            // empty state.
            for (byte in hasher.digest()) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff" rather than a sign-extended "ffffffff".
                var hex = Integer.toHexString(byte.toInt() and 0xff)
                // Values below 16 give a single hex digit, for example 10 gives "a", which is
                // padded to "0a" so that every byte takes exactly two characters.
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                builder.append(hex)
            }
            builder.toString()
        } catch (ignored: NoSuchAlgorithmException) {
            null
        }
    }

    // ######## Analytics and tracking
    fun eventForCloudMessaging(cloudMessagingEnabled: Boolean): Event {
        // Records whether push messaging is enabled under the "push_permission" event.
        val map = mapOf(
                "event" to "push_permission",
                "push_enabled" to cloudMessagingEnabled
        )
        return Event(map)
    }

    fun eventForSocialLoginSuccess(type: SocialApiType): Event {
        // The provider name comes from the eventName extension at the end of the file, "Facebook"
        // or "Google".
        val map = mapOf(
                "event" to "socialLoginSuccess",
                "type" to type.eventName
        )
        return Event(map)
    }

    fun eventForSocialLoginFailed(type: SocialApiType): Event {
        val map = mapOf(
                "event" to "socialLoginFailed",
                "type" to type.eventName
        )
        return Event(map)
    }

    fun eventForSocialLoginCanceled(type: SocialApiType): Event {
        val map = mapOf(
                "event" to "socialLoginCanceled",
                "type" to type.eventName
        )
        return Event(map)
    }

    fun eventForLoginSuccess(): Event {
        val map = mapOf("event" to "loginSuccess")
        return Event(map)
    }

    fun eventForOpenWebViewEvent(screenName: String): Event {
        val map = mapOf(
                "event" to "openWebview",
                "screenName" to screenName
        )
        return Event(map)
    }

    fun eventForCloseWebViewEvent(): Event {
        val map = mapOf("event" to "closeWebview")
        return Event(map)
    }

    fun eventForAuthRevoked(): Event {
        val map = mapOf("event" to "authRevoked")
        return Event(map)
    }

    fun eventForButtonTapEvent(name: String, text: String?): Event {
        // A null button text is still put into the map, with the key "buttonText" and a null
        // value.
        val map = mapOf(
                "event" to "buttonTap",
                "buttonName" to name,
                "buttonText" to text
        )
        return Event(map)
    }

    fun eventForOpenScreenEvent(screenName: String): Event {
        val map = mapOf(
                "event" to "openScreen",
                "screenName" to screenName
        )
        return Event(map)
    }

    fun eventForCloseScreenEvent(): Event {
        val map = mapOf("event" to "closeScreen")
        return Event(map)
    }

    fun eventForAppOpenEvent(firstOpen: Boolean): Event {
        val map = mapOf(
                "event" to "appOpen",
                "firstOpen" to firstOpen
        )
        return Event(map)
    }

    fun eventForSliderChangeEvent(name: String, direction: Int, value: Int, text: String?): Event {
        // Direction and value are stored as the raw integers passed in, with no range check or
        // mapping.
        val map = mapOf(
                "event" to "sliderChange",
                "sliderName" to name,
                "sliderDirection" to direction,
                "sliderValue" to value,
                "sliderText" to text
        )
        return Event(map)
    }

    fun eventForGestureSwipeEvent(name: String): Event {
        val map = mapOf(
                "event" to "gestureSwipe",
                "swipeName" to name
        )
        return Event(map)
    }

    fun eventForGesturePinchEvent(name: String): Event {
        val map = mapOf(
                "event" to "gesturePinch",
                "pinchName" to name
        )
        return Event(map)
    }

    fun eventForGestureTapEvent(name: String): Event {
        val map = mapOf(
                "event" to "gestureTap",
                "tapName" to name
        )
        return Event(map)
    }

    fun eventForLoginFailure(errorCode: Int, errorText: String?): Event {
        val map = mapOf(
                "event" to "loginFailure",
                "errorCode" to errorCode,
                "errorText" to errorText
        )
        return Event(map)
    }

    fun eventForRegistrationSuccess(country: String): Event {
        // The country is stored exactly as the caller's string, unlike eventForCountry, which
        // reads code and market type from a Country.
        val map = mapOf("event" to "registerSuccess",
                        "selectedCountry" to country
        )
        return Event(map)
    }

    fun eventForRegistrationFailure(errorCode: Int, errorText: String?, country: String): Event {
        val map = mapOf(
                "event" to "registerFailure",
                "errorCode" to errorCode,
                "errorText" to errorText,
                "selectedCountry" to country
        )
        return Event(map)
    }

    fun eventForOrientationChangeEvent(orientation: String): Event {
        val map = mapOf(
                "event" to "orientationChange",
                "orientation" to orientation
        )
        return Event(map)
    }

    fun eventForHowToSwipeEvent(number: Int, name: String?, depth: Int): Event {
        // The image name may be null, while the image number and swipe depth are always present.
        val map = mapOf(
                "event" to "howtoSwipe",
                "imageNumber" to number,
                "imageName" to name,
                "swipeDepth" to depth
        )
        return Event(map)
    }

    fun eventForBannerAdEventLoaded(): Event {
        // Ad events carry only their name, with no ad identifier or error detail.
        val map = mapOf("event" to "bannerAdLoaded")
        return Event(map)
    }

    fun eventForBannerAdEventFailed(): Event {
        val map = mapOf("event" to "bannerAdFailed")
        return Event(map)
    }

    fun eventForBannerAdEventClicked(): Event {
        val map = mapOf("event" to "bannerAdClicked")
        return Event(map)
    }

    fun eventForNativeAdEventLoaded(): Event {
        val map = mapOf("event" to "nativeAdLoaded")
        return Event(map)
    }

    fun eventForNativeAdEventFailed(): Event {
        val map = mapOf("event" to "nativeAdFailed")
        return Event(map)
    }

    fun eventForNativeAdEventClicked(): Event {
        val map = mapOf("event" to "nativeAdClicked")
        return Event(map)
    }

    fun eventForCountry(country: Country): Event {
        // Sets user properties rather than an event: the country code, plus the market type
        // translated by the eventValue extension.
        val map = mapOf(
                "user_country" to country.code,
                "market_type" to country.marketType.eventValue
        )
        return Event(map)
    }

    fun eventForUser(user: User?): Event {
        // A non-null user yields the email hash and uuid, either of which may still be null. A
        // null user falls through the elvis to a map holding both keys with null values.
        return user?.let {
            val md5: String? = hashMailFromUser(it)
            val uuid: String? = it.uuid
            eventForUserWithHashMail(md5, uuid)
        } ?: eventForUserWithHashMail(null, null)
    }

    fun eventForDevice(
            advertisingIdentifier: String?,
            deviceName: String,
            geoIpZip: String?,
            geoIpCity: String?,
            geoIpCountry: String?,
            appOpens: Int,
            locale: String,
            environment: String): Event {
        // The advertising identifier is stored under the key "idfa". The geo-IP fields may be null
        // and stay in the map as null.
        return Event(mapOf(
                "idfa" to advertisingIdentifier,
                "deviceName" to deviceName,
                "geoIpZip" to geoIpZip,
                "geoIpCity" to geoIpCity,
                "geoIpCountry" to geoIpCountry,
                "appOpens" to appOpens,
                "locale" to locale,
                "environment" to environment
        ))
    }

    fun eventForAppBuild(build: Int): Event {
        val map = mapOf("app_build" to build)
        return Event(map)
    }

    fun eventForServerEnvironment(environment: BuildEnvironment): Event {
        // STG is reported as "STAGE", not under its constant name.
        val map = mapOf("server_environment" to environmentName(environment))
        return Event(map)
    }

    fun eventForMobileDevices(devices: List<*>?): Event {
        // A null list gives a null count rather than 0, so an absent list and an empty list stay
        // distinguishable. The count methods below follow the same rule.
        return Event(mapOf("mobile_cams" to devices?.size))
    }

    fun eventForWebDevices(devices: List<*>?): Event {
        return Event(mapOf("web_cams" to devices?.size))
    }

    fun eventForHardwareDevices(devices: List<*>?): Event {
        return Event(mapOf("hardware_cams" to devices?.size))
    }

    fun eventForAllDevices(devices: List<*>?): Event {
        return Event(mapOf("all_cams" to devices?.size))
    }

    fun eventForOwnDevices(devices: List<*>?): Event {
        return Event(mapOf("own_cams" to devices?.size))
    }

    fun eventForSharedDevices(devices: List<*>?): Event {
        return Event(mapOf("shared_cams" to devices?.size))
    }

    fun eventForBlockedDevices(devices: List<*>?): Event {
        return Event(mapOf("blocked_cams" to devices?.size))
    }

    fun eventForUnpaidInvoices(invoices: List<*>?): Event {
        return Event(mapOf("unpaid_invoices" to invoices?.size))
    }

    fun eventForOutstandingOrders(outstandingOrders: Array<*>?): Event {
        // Arrays are handled like the lists above: the element count, or null when the array is
        // absent.
        return Event(mapOf("outstanding_orders" to outstandingOrders?.size))
    }

    fun eventForUnassignedSubscriptions(subscriptions: Array<*>?): Event {
        return Event(mapOf("unassigned_subscriptions" to subscriptions?.size))
    }

    fun eventForNotActivatedRetailDevices(devices: List<*>?): Event {
        return Event(mapOf("not_activate_retail_cams" to devices?.size))
    }

    fun eventForOpenHotlineOrders(hotlineOrders: Array<*>?): Event {
        return Event(mapOf("open_hotline_orders" to hotlineOrders?.size))
    }

    fun eventForDevicesWithSubscription(devices: List<*>?): Event {
        return Event(mapOf("cams_with_subscriptions" to devices?.size))
    }

    /**
     * Both keys are always present, even when their values are null.
     */
    private fun eventForUserWithHashMail(hashMail: String?, userId: String?): Event =
            Event(mapOf("hashMail" to hashMail, "userId" to userId))

}

/**
 * This `when` is an expression over the enum with no else branch, so adding a BuildEnvironment
 * constant will not compile until it is mapped here.
 */
private fun environmentName(buildEnvironmentStage: BuildEnvironment): String = when(buildEnvironmentStage) {
    BuildEnvironment.PROD -> "PROD"
    BuildEnvironment.STG -> "STAGE"
    BuildEnvironment.DEV -> "DEV"
}

/**
 * Gives the provider label used in the "type" key of the three social login events.
 */
private val SocialApiType.eventName: String get() = when (this) {
    SocialApiType.FACEBOOK -> "Facebook"
    SocialApiType.GOOGLE -> "Google"
}

/**
 * Maps the product market to "retail" and wholesale to "wholesale" for the "market_type" key.
 */
private val MarketType.eventValue: Any
    get() = this.run {
        when (this) {
            MarketType.product -> "retail"
            MarketType.wholesale -> "wholesale"
        }
    }
