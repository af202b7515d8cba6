/*
 * Builds two Retrofit services over the same endpoint interface, differing only in base URL: api
 * targets the main server and uploadApi the upload server. Both are created when the object is
 * first touched, so the first read of either property builds both clients. The system properties
 * are read only at that moment, and later changes are ignored.
 */
package com.eltadex.network

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient{
    val api get() = apiService
    val uploadApi get() = uploadApiService
    private val apiService: VotestersApi =
        initRetrofitClient().create(VotestersApi::class.java)
    private val uploadApiService: VotestersApi =
        initUploadRetrofitClient().create(VotestersApi::class.java)
    private fun  initRetrofitClient():Retrofit{
        var client: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        val buildClient: OkHttpClient = client.build()

        // Lenient parsing lets slightly malformed JSON through instead of failing the call.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        // Retrofit rejects a base URL that does not end in a slash, and endpoint paths that start
        // with a slash replace any path the base URL has.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.url", "https://203.0.113.1:8004/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildClient)
            .build()
    }
    private fun  initUploadRetrofitClient():Retrofit{
        var client: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        val buildClient: OkHttpClient = client.build()

        val gson = GsonBuilder()
            .setLenient()
            .create()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("upload.url", "https://203.0.113.2:8001/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildClient)
            .build()
    }

}
