/*
 * Reports errors to Firebase Crashlytics as non-fatal exceptions.
 */
package gacha.common.core.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsUtil {

    /**
     * printStackTrace(), log the message to crashlytics and recordException into crashlytics.
     */
    fun logAndPrint(throwable: Throwable, message: String) {
        // The stack trace is printed locally first, and the message is logged as a breadcrumb
        // before the exception is recorded.
        throwable.printStackTrace();
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Only records a Throwable built from msg, so its stack trace points here. Nothing is printed
     * or logged.
     */
    fun logAndPrint(msg: String) {
        FirebaseCrashlytics.getInstance().recordException(Throwable(msg));
    }
}
