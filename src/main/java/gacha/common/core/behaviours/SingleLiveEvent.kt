/*
 * Wraps LiveData so each set or posted value reaches observers once. Setting raises a pending
 * flag, and the wrapping observer consumes it before forwarding, so a value LiveData replays to a
 * resubscribing observer is dropped.
 */
package gacha.common.core.behaviours

import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending by lazy {
        AtomicBoolean(false)
    }

    private val tag by lazy {
        javaClass.simpleName
    }

    @MainThread
    override fun observe(lifecycleOwner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) {
            // Only the first wrapper to clear the flag forwards the value, so any other observers
            // skip it.
            Log.w(tag, "Multiple observers registered but only one will be notified of changes.")
        }

        // Deliver a value only once, right after it has been set
        super.observe(lifecycleOwner, object: Observer<T> {
            override fun onChanged(t: T) {
                // compareAndSet clears the flag atomically, so only one observer ever gets each
                // value.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t)
                }
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    @MainThread
    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }
}
