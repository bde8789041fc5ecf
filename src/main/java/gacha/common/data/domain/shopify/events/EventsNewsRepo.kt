/*
 * Repository that hands both article queries straight to the data source.
 */
package gacha.common.data.domain.shopify.events

class EventsNewsRepo(private val src: EventsNewsDataSrc) {
    suspend fun getEvents() = src.getEvents()
    suspend fun getAnnouncements() = src.getAnnouncements()
}
