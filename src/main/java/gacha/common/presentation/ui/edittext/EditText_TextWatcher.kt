package gacha.common.presentation.ui.edittext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import io.reactivex.Observable

/**
 * Emits the field's text at each TextWatcher callback (before, on and after a change) while
 * subscribed; disposing removes the watcher.
 */
fun EditText.addTextWatcher(): Observable<EditTextFlow> = Observable.create { emitter ->
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            emitter.onNext(EditTextFlow(s.toString(), EditTextFlow.Type.BEFORE))
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            emitter.onNext(EditTextFlow(s.toString(), EditTextFlow.Type.ON))
        }

        override fun afterTextChanged(s: Editable?) {
            emitter.onNext(EditTextFlow(s.toString(), EditTextFlow.Type.AFTER))
        }
    }
    addTextChangedListener(watcher)
    emitter.setCancellable { removeTextChangedListener(watcher) }
}
