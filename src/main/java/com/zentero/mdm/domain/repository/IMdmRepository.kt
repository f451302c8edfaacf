/*
 * Hides where the latest version code comes from from its callers.
 */
package com.zentero.mdm.domain.repository

import com.zentero.mdm.data.dto.GetLastVersionCodeDto

interface IMdmRepository {
    suspend fun getLastVersionCode(): GetLastVersionCodeDto
}
