package app.retrofit.social

/**
 * Changing a label changes the URL that requests are sent to.
 */
enum class RetrofitSocialApiType(private val label: String) {
    FACEBOOK("facebook"),
    GOOGLE("google");

    // The label is what goes into the request path
    override fun toString(): String {
        return label
    }
}
