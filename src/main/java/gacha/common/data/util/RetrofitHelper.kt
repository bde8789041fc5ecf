package gacha.common.data.util

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * A Retrofit service on [baseUrl] over [client], reading and writing JSON with a default Gson.
     */
    fun <T> createService(baseUrl: String, client: OkHttpClient, clazz: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(clazz)
}
