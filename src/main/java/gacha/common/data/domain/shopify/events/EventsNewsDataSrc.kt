/*
 * Builds Shopify Storefront GraphQL queries for the newest articles of two blogs and runs them
 * through the shared client. Each method asks for up to 50 articles whose blog title matches,
 * sorted by publish date, newest first, then casts the returned edges to a list. The events query
 * also asks for a resized image and the blog title; the announcements query does not.
 */
package gacha.common.data.domain.shopify.events

import com.shopify.buy3.Storefront
import gacha.common.data.domain.shopify.AppShopifyClient

class EventsNewsDataSrc(private val client: AppShopifyClient) {

    suspend fun getEvents(): List<Storefront.ArticleEdge> {
        val query = Storefront.query { root ->
            root.articles({ args ->
                args.first(50)
                    .query("blog_title:Events")
                    .sortKey(Storefront.ArticleSortKeys.PUBLISHED_AT)
                    .reverse(true)
            }, { conn ->
                conn.edges { edge ->
                    edge.node { art ->
                        art.title()
                        art.publishedAt()
                        art.contentHtml()
                        art.excerpt()
                        // The image URL is requested scaled to at most 540 pixels wide.
                        art.image { img -> img.transformedSrc { t -> t.maxWidth(540) } }
                        art.tags()
                        art.blog { it.title() }
                    }
                }
            })
        }
        val res = client.queryGraph(query)
        // If the response has no data or no articles, the cast of null to this non-null list type
        // throws instead of giving an empty list.
        return res.data?.articles?.edges as List<Storefront.ArticleEdge>
    }

    suspend fun getAnnouncements(): List<Storefront.ArticleEdge> {
        val query = Storefront.query { root ->
            root.articles({ args ->
                args.first(50)
                    .query("blog_title:News")
                    .sortKey(Storefront.ArticleSortKeys.PUBLISHED_AT)
                    .reverse(true)
            }, { conn ->
                conn.edges { edge ->
                    edge.node { art ->
                        art.title()
                        art.publishedAt()
                        art.contentHtml()
                        art.excerpt()
                        art.tags()
                    }
                }
            })
        }
        val res = client.queryGraph(query)
        return res.data?.articles?.edges as List<Storefront.ArticleEdge>
    }
}
