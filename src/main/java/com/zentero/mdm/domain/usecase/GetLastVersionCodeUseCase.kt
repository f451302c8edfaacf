/*
 * Declares a suspend use case that is invoked like a function and returns the latest version code
 * DTO.
 */
package com.zentero.mdm.domain.usecase

import com.zentero.mdm.data.dto.GetLastVersionCodeDto

interface GetLastVersionCodeUseCase {
    suspend operator fun invoke(): GetLastVersionCodeDto
}
