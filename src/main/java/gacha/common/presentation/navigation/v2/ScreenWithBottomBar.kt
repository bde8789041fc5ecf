/*
 * Marker interface: GachaRouter's getFrame places such fragments in mainFrameWithBottomBar.
 */
package gacha.common.presentation.navigation.v2

interface ScreenWithBottomBar
