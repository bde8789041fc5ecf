/*
 * Marker interface: GachaRouter's getFrame places such fragments in mainFrameWithTopBar.
 */
package gacha.common.presentation.navigation.v2

interface ScreenWithTopBar
