/*
 * Extension that lets any Throwable print itself, log a message and report itself to Crashlytics.
 */
package gacha.common.core.util

fun Throwable.logAndReport(message : String) {
    CrashlyticsUtil.logAndPrint(this, message)
}
