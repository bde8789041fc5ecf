/*
 * Feeds colour cards to a card slider, each showing a name and, when the model has a hex, a swatch
 * tinted with it. Taps go out through a subject that the sheet subscribes to, and items are only
 * ever swapped as a whole list.
 */
package gacha.common.presentation.ui.picker.color

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import com.github.islamkhsh.CardSliderAdapter

import gacha.common.presentation.R
import gacha.common.presentation.ui.adapter.BaseViewHolder

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ColorSliderAdapter : CardSliderAdapter<ColorSliderAdapter.ColorSliderViewHolder>() {

    /**
     * A publish subject replays nothing, so only subscribers present at tap time receive a click.
     */
    private val mViewClickSubject: PublishSubject<ColorModel> = PublishSubject.create()

    val viewClickedObservable: Observable<ColorModel>
        get() = mViewClickSubject

    private var colors: List<ColorModel> = mutableListOf()

    override fun getItemCount() = colors.size

    fun getColor(position: Int) = colors[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ColorSliderViewHolder(parent)

    override fun bindVH(holder: ColorSliderViewHolder, position: Int) {
        holder.bindView(colors[position])
        holder.itemView.setOnClickListener {
            // The list is read when the tap happens, using the position this holder was bound
            // with.
            mViewClickSubject.onNext(colors[position])
        }
    }

    fun replaceAllItems(items: List<ColorModel>) {
        colors = items
        // Every swap redraws all cards, since no per-item change is computed.
        notifyDataSetChanged()
    }

    inner class ColorSliderViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<ColorModel>(viewGroup, R.layout.color_picker_item) {
        override fun bindView(item: ColorModel) {

            itemView.findViewById<TextView>(R.id.tv_color_name).text = item.name
            // The hex must be a form Color.parseColor accepts, such as "#FF0000", or it throws; a
            // null hex leaves the swatch's tint untouched.
            item.hex?.let {
                ViewCompat.setBackgroundTintList(
                    itemView.findViewById<AppCompatImageView>(R.id.tv_color_value),
                    ColorStateList.valueOf(Color.parseColor(it))
                )
            }


        }


    }

}
