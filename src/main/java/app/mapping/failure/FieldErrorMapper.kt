/*
 * Copies the field name and message unchanged between the domain field error and its Gson form.
 */
package app.mapping.failure

import api.retrofit.mapping.Mapper
import app.arch.binding.error.CloudFailureFieldError as FieldError

class FieldErrorMapper : Mapper<FieldError, RetrofitCloudFailureFieldError> {

    override fun mapTo(entity: FieldError) = RetrofitCloudFailureFieldError(entity.field, entity.message)

    override fun mapFrom(entity: RetrofitCloudFailureFieldError) = FieldError(entity.field, entity.message)
}
