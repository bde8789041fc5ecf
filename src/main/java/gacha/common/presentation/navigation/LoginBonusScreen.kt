/*
 * Screen whose defaults replace the base class's null animations with the slide_in_up and
 * slide_out_down resources, and which joins the back stack.
 */
package gacha.common.presentation.navigation

import gacha.common.presentation.R

class LoginBonusScreen(override val addToBackStack: Boolean = true,
                       override val enterAnimation: Int? = R.anim.slide_in_up,
                       override val exitAnimation: Int? = R.anim.slide_out_down): GachaScreen()
