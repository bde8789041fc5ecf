/*
 * Marks a view contract that adds nothing beyond Alertable.
 */
package gacha.common.presentation.ui.view

import com.dortalin.bulletin.Alertable

interface ViewInterface : Alertable
