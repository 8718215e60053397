/*
 * Declares the one translation request: Retrofit builds a GET to api/trans/vip/translate carrying
 * the query text, the from and to languages, the app id, a salt and a sign, and returns an
 * unstarted Call of TranslationModel.
 */
package com.rallaria.appocr.network

import com.rallaria.appocr.TRANSLATION
import com.rallaria.appocr.model.TranslationModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ApiService {

    /**
     * The baseUrl header makes RetrofitManager's interceptor send this to the translation host.
     */
    @Headers("baseUrl: $TRANSLATION")
    @GET("api/trans/vip/translate")
    fun translation(
        @Query("q") q: String,
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("appid") appid: String,
        @Query("salt") salt: String,
        @Query("sign") sign: String
    ): Call<TranslationModel>
}
