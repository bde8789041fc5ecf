/*
 * Delegates the searches request from SearchRepo to SearchApi unchanged.
 */
package gacha.common.data.domain.be.search

class SearchRemoteSrc(private val api: SearchApi) {

    suspend fun searches() = api.searches()
}
