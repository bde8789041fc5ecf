/*
 * Models an Algolia search reply: matched hits plus paging and timing metadata.
 */
package gacha.common.data.model.algolia

/**
 * Property names copy Algolia's JSON keys verbatim, so renaming one breaks its mapping.
 */
data class AlgoliaResponse(
    val exhaustiveFacetsCount: Boolean,
    val exhaustiveNbHits: Boolean,
    val hits: List<Hit>,
    val hitsPerPage: Int,
    val index: String,
    val indexUsed: String,
    val nbHits: Int,
    val nbPages: Int,
    val page: Int,
    val params: String,
    val parsedQuery: String,
    val processingTimeMS: Int,
    val query: String,
    val serverUsed: String,
    val timeoutCounts: Boolean,
    val timeoutHits: Boolean
)
