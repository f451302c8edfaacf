/*
 * Implements the last-version-code use case by passing the call straight to the MDM repository,
 * with no caching, mapping or error handling of its own.
 */
package com.zentero.mdm.domain.usecase

import com.zentero.mdm.data.dto.GetLastVersionCodeDto
import com.zentero.mdm.domain.repository.IMdmRepository

class GetLastVersionCodeImpl(private val repository: IMdmRepository): GetLastVersionCodeUseCase {

    override suspend operator fun invoke(): GetLastVersionCodeDto {
        return repository.getLastVersionCode()
    }

}
