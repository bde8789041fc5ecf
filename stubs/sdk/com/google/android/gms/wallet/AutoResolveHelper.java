/*
 * Google Pay (play-services-wallet) stand-in: AutoResolveHelper. resolveTask hands the task's outcome to the
 * activity as an activity result (RESULT_OK with PaymentData, RESULT_CANCELED, or RESULT_ERROR with a Status).
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, done -> deliver(done, activity, requestCode));
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }

    private static <T> void deliver(Task<T> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode;
        if (task.isCanceled()) {
            resultCode = Activity.RESULT_CANCELED;
        } else if (task.isSuccessful()) {
            T result = task.getResult();
            if (result instanceof PaymentData) {
                ((PaymentData) result).putIntoIntent(data);
            }
            resultCode = Activity.RESULT_OK;
        } else {
            // The real helper starts the resolution screen when the failure is a
            // ResolvableApiException; this stub never does, so every failure, resolvable or not,
            // comes back as RESULT_ERROR carrying the failure's Status.
            Exception e = task.getException();
            Status status = e instanceof ApiException ? ((ApiException) e).getStatus()
                    : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
            data.putExtra(EXTRA_STATUS, status);
            resultCode = RESULT_ERROR;
        }
        PendingIntent result = activity.createPendingResult(requestCode, data,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (result == null) {
            Log.w("AutoResolveHelper", "No pending result for request " + requestCode);
            return;
        }
        try {
            result.send(resultCode);
        } catch (PendingIntent.CanceledException e) {
            Log.w("AutoResolveHelper", "Result for request " + requestCode + " not delivered", e);
        }
    }
}
