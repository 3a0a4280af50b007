/*
 * Converts between the domain CloudFailureEntity and RetrofitCloudFailure, passing any field error
 * list to FieldErrorListMapper.
 */
package app.mapping.failure

import api.retrofit.mapping.Mapper
import app.arch.binding.error.CloudFailureEntity

class RetrofitCloudFailureMapper(private val fieldErrorsMapper: FieldErrorListMapper = FieldErrorListMapper()) : Mapper<CloudFailureEntity, RetrofitCloudFailure> {

    /**
     * The domain code becomes failureReason, which is written under the JSON key "key".
     */
    override fun mapTo(entity: CloudFailureEntity) = entity.run {
        // A null field error list stays null rather than becoming an empty list.
        RetrofitCloudFailure(code, message, fieldErrors?.let { list -> fieldErrorsMapper.mapTo(list) }, mfaToken)
    }

    override fun mapFrom(entity: RetrofitCloudFailure) = entity.run {
        CloudFailureEntity(failureReason, message, fieldErrors?.let { list -> fieldErrorsMapper.mapFrom(list) }, mfaToken, phoneNumber = phoneNumber)
    }
}
