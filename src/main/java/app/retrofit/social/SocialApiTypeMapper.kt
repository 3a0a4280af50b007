/*
 * Converts provider constants one-to-one between the domain and Retrofit enums, in both
 * directions.
 */
package app.retrofit.social

import api.retrofit.mapping.Mapper
import app.auth.social.SocialApiType

class SocialApiTypeMapper : Mapper<SocialApiType, RetrofitSocialApiType> {

    /**
     * Each when here is exhaustive with no else branch, so a new constant in either enum fails
     * compilation until a matching branch is added.
     */
    override fun mapTo(entity: SocialApiType): RetrofitSocialApiType {
        return when (entity) {
            SocialApiType.FACEBOOK -> RetrofitSocialApiType.FACEBOOK
            SocialApiType.GOOGLE -> RetrofitSocialApiType.GOOGLE
        }
    }

    override fun mapFrom(entity: RetrofitSocialApiType): SocialApiType {
        return when (entity) {
            RetrofitSocialApiType.FACEBOOK -> SocialApiType.FACEBOOK
            RetrofitSocialApiType.GOOGLE -> SocialApiType.GOOGLE
        }
    }
}
