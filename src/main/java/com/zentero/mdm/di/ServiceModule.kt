package com.zentero.mdm.di

import com.zentero.mdm.data.api.MdmApi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ServiceModule {

    fun getHttpClient(
        interceptor: Interceptor
    ) = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .addInterceptor(interceptor)
        .build()

    fun getInterceptor(): Interceptor =
        HttpLoggingInterceptor().apply {
            // With NONE, the interceptor logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }

    fun provideMdmApi(client: OkHttpClient): MdmApi {
        return Retrofit.Builder()
            .baseUrl("https://mdm-service.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(MdmApi::class.java)
    }
}
