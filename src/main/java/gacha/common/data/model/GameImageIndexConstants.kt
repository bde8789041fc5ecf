/*
 * Names positions in a game's images list, from 5 through 8.
 */
package gacha.common.data.model

enum class GameImageIndexConstants(val value: Int) {
    GRID_IMAGE_INDEX(5),
    LIST_IMAGE_INDEX(6),
    INFO_IMAGE_INDEX(7),
    LOTTIE_ANIMATION_INDEX(8),
}
