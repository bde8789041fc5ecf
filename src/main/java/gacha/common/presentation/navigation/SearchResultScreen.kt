package gacha.common.presentation.navigation

/**
 * query has no default and must be passed, though null is accepted.
 */
class SearchResultScreen(val query: String?,
                         val sort: String? = null,
                         val categoryId: String? = null,
                         override val addToBackStack: Boolean = true): GachaScreen()
