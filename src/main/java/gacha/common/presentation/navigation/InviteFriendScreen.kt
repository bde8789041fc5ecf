/*
 * Invite screen with no arguments, added to the back stack by default.
 */
package gacha.common.presentation.navigation

class InviteFriendScreen(override val addToBackStack: Boolean = true): GachaScreen()
