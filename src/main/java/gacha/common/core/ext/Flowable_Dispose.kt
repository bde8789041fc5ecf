/*
 * Adds a disposable to a composite so the two are disposed together.
 */
package gacha.common.core.ext

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.disposeBy(disposable: CompositeDisposable) {
    disposable.add(this)
}
