/*
 * Tells Hilt, in the singleton component, how to build the MDM repository from MdmApi and the
 * last-version-code use case from that repository, so injecting the use case pulls in the API.
 * Neither provider is scoped, so each injection builds a new instance.
 */
package com.zentero.mdm.di

import com.zentero.mdm.data.api.MdmApi
import com.zentero.mdm.domain.repository.IMdmRepository
import com.zentero.mdm.domain.repository.MdmRepositoryImpl
import com.zentero.mdm.domain.usecase.GetLastVersionCodeImpl
import com.zentero.mdm.domain.usecase.GetLastVersionCodeUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    @Provides
    fun provideMdmRepository(api: MdmApi): IMdmRepository = MdmRepositoryImpl(api)

    @Provides
    fun provideGetLastVersionCodeUseCase(repository: IMdmRepository): GetLastVersionCodeUseCase =
        GetLastVersionCodeImpl(repository)
}
