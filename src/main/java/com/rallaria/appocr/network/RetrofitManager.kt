/*
 * Provides one shared Retrofit client for the translation service, plus helpers that sign JSON
 * request bodies. getInstance builds the Retrofit object once, with Gson conversion, RxJava call
 * adapters and a tuned OkHttpClient, and stores it in a companion field. The single
 * RetrofitManager it returns hands out service proxies from that Retrofit through create. Every
 * call made through this client passes BaseUrlInterceptor, which can send the request to another
 * host named in a "baseUrl" header. getRequestBody adds a "sign" entry, an upper-case MD5 hex
 * digest of the URL's last path segment plus a suffix, before turning the map into JSON.
 */
package com.rallaria.appocr.network

import com.google.gson.Gson
import com.rallaria.appocr.TRANSLATION
import com.rallaria.appocr.TRANSLATION_URL
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.Proxy
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Retrofit 封装类
 * 设置统一的 BaseUrl，OkHttp 基础配置
 */
class RetrofitManager {

    companion object {

        /**
         * Volatile so that a write made under the lock is seen by threads doing the unlocked first
         * check in getInstance.
         */
        @Volatile
        private var instance: RetrofitManager? = null

        /**
         * Assigned only in getInstance, and before instance is published, so any caller holding an
         * instance finds it set.
         */
        private lateinit var retrofit: Retrofit

        fun getInstance(): RetrofitManager {
            // Double-checked locking: the outer check skips the lock once the client is built, and
            // the inner check stops a second thread that also passed the outer check from building
            // it again.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        retrofit = Retrofit.Builder()
                            .baseUrl(TRANSLATION_URL)
                            /**
                             * Gson转换器
                             * 从 ResponseBody 换成 对应的Model对象（响应对象）
                             */
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(getOkHttpClient())
                            .build()

                        instance = RetrofitManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * 设置OkHttp
         */
        private fun getOkHttpClient(): OkHttpClient {
            // callTimeout caps the whole call at 30 s, while connect, read and write each get 20
            // s; NO_PROXY makes connections go direct whatever the system proxy settings are.
            return OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(BaseUrlInterceptor())
                .proxy(Proxy.NO_PROXY)
                .build()
        }

        /**
         * 请求体
         */
        fun getRequestBody(param: MutableMap<String,Any> , url:String): RequestBody {
            // Writes into the caller's map, adding or replacing its "sign" key, so the map comes
            // back changed.
            param["sign"] = getSign(url)
            return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Gson().toJson(param)
            )
        }

        //生成 sign
        private fun getSign(url:String):String{
            // For example "api/v1/translate" splits into ["api", "v1", "translate"], so act is
            // "translate"; a URL ending in "/" gives an empty last segment.
            val splits = url.split("/")
            val act = splits[splits.size -1]
            var baseString = "${act}YOUR_SIGN_SALT"
            // Locale.ROOT keeps the hex letters A–F from being changed by locale-specific casing
            // rules.
            return md5(baseString).toUpperCase(Locale.ROOT)
        }

        fun md5(text: String): String {
            var result = ""
            // If anything in the block throws, the exception is swallowed and the empty initial
            // result is returned.
            try{
                var byteArr = text.toByteArray(Charset.forName("utf-8"))
                // 获取一个摘要对象
                var md = MessageDigest.getInstance("MD5")
                md.reset()
                // 计算摘要
                md.update(byteArr)
                var cipherByte = md.digest()

                result = encodeHex(
                    cipherByte
                )
            }catch(e: Exception) {

            }
            return result
        }

        // 十六进制字符串
        private fun encodeHex(array: ByteArray): String {
            // Each byte becomes two hex characters, so a 16-byte MD5 digest yields 32 characters.
            val sb = StringBuilder(array.size shl 1)
            for (i in array.indices) {
                // 小于0x10时，补0
                if ((array[i].toInt() and 0xFF) < 0x10) {
                    // Integer.toHexString drops leading zeros, so byte 0x0A would give "a";
                    // padding makes it "0a". The 0xFF mask turns a negative byte such as -1 into
                    // 255 ("ff") rather than "ffffffff".
                    sb.append("0")
                }
                sb.append(Integer.toHexString(array[i].toInt() and 0xFF))
            }
            return sb.toString()
        }

    }

    /**
     * Returns Retrofit's proxy for the given service interface, built from the shared client set
     * up in getInstance.
     */
    fun <T>create(t: Class<T>):T{
        return retrofit.create(t)
    }

    class BaseUrlInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            val baseUrl = request.url()
            val builder = request.newBuilder()
            // Connection: close is set only on the rebuilt request below; the path without a
            // "baseUrl" header sends the untouched original.
            builder.addHeader("Connection","close")
            //Retrofit中 @Headers 注解的值，获取动态 url
            val headerValues = request.headers("baseUrl")
            if (headerValues.isNotEmpty()) {
                //如果有这个header，先将配置的header删除，因此header仅用作app和OkHttp之间使用
                builder.removeHeader("baseUrl")

                // Only the first "baseUrl" header value is used.
                val domainUrlName = headerValues[0]
                //根据 header 的值选择对应的 BaseUrl
                val baseUrlNew = when(domainUrlName){
                    // A TRANSLATION header swaps in the scheme, host and port of TRANSLATION_URL
                    // and keeps the path; any other value leaves the URL as it was, apart from
                    // dropping the header.
                    TRANSLATION -> HttpUrl.parse(TRANSLATION_URL)
                    else -> baseUrl
                }
                //从 request 生成新的 builder，修改url，并生成新的 request
                //取出原有的 baseUrl，将它的 host port 替换成配置的 BaseUrl，原有结构不变，如 (@GET("aaa/bbb/ccc"))
                //替换之后，url = "https://换后的/aaa/bbb/ccc"
                return chain.proceed(
                    builder
                    .url(
                            baseUrl.newBuilder()
                                // 这里设置 新域名的 scheme 而不是 直接 https
                                .scheme(baseUrlNew!!.scheme()) //http https 这里会根据上面的 baseUrlNew 值变化而变化
                                .host(baseUrlNew.host())
                                .port(baseUrlNew.port())
                                .build()
                        )
                        .build()
                )
            }
            // No "baseUrl" header: the request goes on exactly as Retrofit built it.
            return chain.proceed(request)
        }
    }

}
