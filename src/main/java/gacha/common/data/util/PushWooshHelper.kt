/*
 * Posts a named event with tag attributes through the Pushwoosh in-app singleton.
 */
package gacha.common.data.util

import com.pushwoosh.inapp.PushwooshInApp
import com.pushwoosh.tags.TagsBundle

fun wooshEvent(eventName: String, attributes: TagsBundle) {
    val inApp = PushwooshInApp.getInstance()
    inApp.postEvent(eventName, attributes)
}
