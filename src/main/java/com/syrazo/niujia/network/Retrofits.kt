package com.syrazo.niujia.network

import com.syrazo.niujia.Constant
import com.syrazo.niujia.manager.UserInfoManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services on Constant.BASE_HOST. The request bodies are prebuilt JSON strings,
 * so the scalars converter goes before Gson; the logged-in user's token rides in the "token" header.
 */
class Retrofits {
    companion object {
        fun <T> createApi(clazz: Class<T>): T {
            // Each call builds a new client and Retrofit, so services do not share a connection
            // pool. Connect times out after 15 s and read after 30 s.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val token = UserInfoManager.user?.token
                    // The token is read per request, so a login or logout takes effect without
                    // rebuilding the service.
                    val request = chain.request()
                    // The header is added only for a non-empty token, and header() replaces any
                    // "token" the request already carries.
                    chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("token", token).build())
                }
                .build()
            // Order matters: scalars must come before Gson so String bodies go out as-is, not
            // re-encoded as a quoted JSON string.
            return Retrofit.Builder()
                .baseUrl(Constant.BASE_HOST)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(clazz)
        }
    }
}
