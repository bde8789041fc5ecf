/*
 * Two callbacks through which an implementer is told to resume or stop music.
 */
package gacha.common.presentation.navigation

interface MusicStatusListener {
    fun onResumeMusic()
    fun onStopMusic()
}
