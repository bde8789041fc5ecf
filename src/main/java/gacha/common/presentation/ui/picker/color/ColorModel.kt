package gacha.common.presentation.ui.picker.color

/**
 * A named colour of the raw colors_list file; [hex] is "#RRGGBB", or null for a name the file
 * lacks.
 */
data class ColorModel(val name: String, val hex: String?)
