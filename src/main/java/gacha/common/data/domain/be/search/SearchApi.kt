/*
 * Retrofit endpoint fetching search entries in a single request.
 */
package gacha.common.data.domain.be.search

import gacha.common.data.model.SearchResponse
import retrofit2.http.GET

interface SearchApi {

    /**
     * The backslash stops Kotlin string templating, so the URL carries the literal $limit
     * parameter.
     */
    @GET("searches?\$limit=1000")
    suspend fun searches(): SearchResponse
}
