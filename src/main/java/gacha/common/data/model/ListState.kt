/*
 * Four list display states, each combining whether selection mode is on with whether the list is
 * empty.
 */
package gacha.common.data.model

enum class ListState {
    EMPTY,
    HAS_ITEMS,
    SELECTED,
    EMPTY_SELECTED;

    companion object {
        /**
         * Matches constant names exactly and throws NoSuchElementException when no name matches.
         */
        fun from(name: String): ListState = ListState.values().first { it.name == name }

        fun from(on: Boolean, isEmpty: Boolean): ListState =
            if (on)
                if (isEmpty) EMPTY_SELECTED else SELECTED
            else
                if (isEmpty) EMPTY else HAS_ITEMS
    }
}
