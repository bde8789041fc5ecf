/*
 * Supplies RxJava schedulers for main-thread, CPU-bound and blocking I/O work through one
 * replaceable interface.
 */
package gacha.common.core.util.rx

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun ui(): Scheduler
    fun computation(): Scheduler
    fun io(): Scheduler
}
