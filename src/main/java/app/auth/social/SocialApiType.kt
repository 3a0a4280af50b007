/*
 * The social providers whose access tokens SocialApi accepts.
 */
package app.auth.social

enum class SocialApiType {
    FACEBOOK,
    GOOGLE
}
