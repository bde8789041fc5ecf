package gacha.common.presentation.navigation

/**
 * searchQuery has no default and must be passed, though null is accepted.
 */
class SearchResultScreen(val searchQuery: String?,
                         val sortType: String? = null,
                         val categoryId: String? = null,
                         override val addToBackStack: Boolean = true): GachaScreen()
