/*
 * Marker: updateFrames shows the full-screen frame and hides the toolbar.
 */
package gacha.common.presentation.navigation.v2

interface FullScreen {

}
