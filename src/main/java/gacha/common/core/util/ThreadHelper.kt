/*
 * Queues a block on the main looper.
 */
package gacha.common.core.util

import android.os.Handler
import android.os.Looper

object ThreadHelper {
    /**
     * run on UI thread.
     */
    fun runOnUiThread(runnable: () -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper());
        // The block is posted rather than run inline, so it runs later even when this is called on
        // the UI thread.
        mainHandler.post {
            runnable.invoke()
        }
    }
}
