/*
 * Reads a user's legal document status and accepts one document type; both calls return
 * LegalDocuments.
 */
package com.dordanix.frogcam.base.service

import io.reactivex.Single
import com.dordanix.frogcam.base.api.data.LegalDocuments
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface LegalDocumentService {

    @GET("/videocloud/v1/user/{uuid}/legalDocuments/status")
    fun getLegalDocumentsStatus(@Path("uuid") uuid: String): Single<LegalDocuments>

    /**
     * A PUT with no body; uuid and type are both path segments.
     */
    @PUT("/videocloud/v1/user/{uuid}/legalDocuments/{type}/accept")
    fun acceptLegalDocument(@Path("uuid") uuid: String, @Path("type") type: String) : Single<LegalDocuments>

}
