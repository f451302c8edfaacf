/*
 * Fetches the latest version code through MdmApi and turns any thrown Exception into a -1 result.
 */
package com.zentero.mdm.domain.repository

import android.util.Log
import com.zentero.mdm.common.Extensions.toDetailedLogString
import com.zentero.mdm.data.api.MdmApi
import com.zentero.mdm.data.dto.GetLastVersionCodeDto

class MdmRepositoryImpl(private val api: MdmApi) : IMdmRepository {

    override suspend fun getLastVersionCode(): GetLastVersionCodeDto {
        return try {
            api.getOctopusLastVersion()
        } catch (e: Exception) {
            Log.d("MdmRepository", "getLastVersionCode: ${e.toDetailedLogString()}")
            // This is the same -1 as the DTO's default, marking a failed lookup.
            GetLastVersionCodeDto(versionCode = "-1")
        }
    }

    companion object
}
