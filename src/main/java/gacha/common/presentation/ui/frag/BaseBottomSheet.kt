package gacha.common.presentation.ui.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable

/**
 * Bottom sheet without a view model: inflates [layoutId] and calls [doOnViewCreated] once the view
 * exists.
 */
abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    abstract var layoutId: Int

    protected val viewDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doOnViewCreated()
    }

    protected open fun doOnViewCreated() {

    }

    override fun onDestroyView() {
        viewDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Shows the sheet tagged with its class name.
     */
    fun show(manager: FragmentManager) {
        show(manager, javaClass.name)
    }
}
