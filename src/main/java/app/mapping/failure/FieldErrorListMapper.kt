/*
 * Converts whole lists of field errors by applying a single-item mapper to each element, keeping
 * their order and count.
 */
package app.mapping.failure

import api.retrofit.mapping.Mapper
import app.arch.binding.error.CloudFailureFieldError as FieldError
import app.arch.binding.error.FieldErrors

/**
 * The item mapper defaults to FieldErrorMapper, but any Mapper of the same types can be passed in.
 */
class FieldErrorListMapper(private val fieldErrorMapper: Mapper<FieldError, RetrofitCloudFailureFieldError> = FieldErrorMapper()) : Mapper<FieldErrors, FieldErrorList> {

    override fun mapTo(entity: FieldErrors): FieldErrorList {
        val list = FieldErrorList()

        // An empty input yields an empty list, not null.
        list.addAll(entity.map { fieldError -> fieldErrorMapper.mapTo(fieldError) })

        return list
    }

    override fun mapFrom(entity: FieldErrorList): FieldErrors {
        val list = FieldErrors()

        list.addAll(entity.map { fieldError -> fieldErrorMapper.mapFrom(fieldError) })

        return list
    }
}
