/*
 * Supplies bindings for Hilt's singleton component, chaining a logging interceptor into an OkHttp
 * client and that client into a Retrofit-built MdmApi with Gson parsing.
 */
package com.zentero.mdm.di

import com.zentero.mdm.data.api.MdmApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

@Module
@InstallIn(SingletonComponent::class)
object ServiceModule {

    /**
     * Connections slower than three seconds fail, and the repository turns that failure into the
     * -1 fallback.
     */
    @Provides
    fun getHttpClient(
        interceptor: Interceptor
    ) = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .addInterceptor(interceptor)
        .build()

    @Provides
    fun getInterceptor(): Interceptor =
        HttpLoggingInterceptor().apply {
            // NONE makes the interceptor log nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }

    @Provides
    fun provideMdmApi(client: OkHttpClient): MdmApi {
        // The base URL comes from the mdm.base.url system property, with a fixed default when it
        // is unset.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("mdm.base.url", "https://mdm-service.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(MdmApi::class.java)
    }
}
