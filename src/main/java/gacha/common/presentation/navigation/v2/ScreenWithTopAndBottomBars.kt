/*
 * Marker interface: GachaRouter's getFrame places such fragments in mainFrameWithBars.
 */
package gacha.common.presentation.navigation.v2

interface ScreenWithTopAndBottomBars
