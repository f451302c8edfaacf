/*
 * Declares the Retrofit call that fetches the latest platform version code.
 */
package com.zentero.mdm.data.api

import com.zentero.mdm.data.dto.GetLastVersionCodeDto
import retrofit2.http.GET

interface MdmApi {
    @GET("public/platform-versions/")
    suspend fun getOctopusLastVersion(): GetLastVersionCodeDto
}
