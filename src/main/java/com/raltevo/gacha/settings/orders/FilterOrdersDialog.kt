/*
 * Lets the user pick one of four date ranges for orders and reports the choice to a host listener.
 * The host is found in onAttach and dropped in onDetach. The checkbox listener keeps filterIndex,
 * startDate and endDate in step with the one checked box, taking the dates from CalendarHelper.
 * Apply passes those values to the listener and Cancel calls onDismissed, and both then close the
 * dialog.
 */
package com.raltevo.gacha.settings.orders

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import com.raltevo.gacha.settings.R

import gacha.common.core.util.CalendarHelper
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.frag.BaseDialog

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class FilterOrdersDialog : BaseDialog(), CompoundButton.OnCheckedChangeListener {

  /**
   * These indexes are what applyFilter reports and what newInstance takes to preselect a box. Any
   * other value, or null, leaves every box unchecked.
   */
  companion object {
    const val INDEX_30_DAYS = 0
    const val INDEX_90_DAYS = 1
    const val INDEX_THIS_YEAR = 2
    const val INDEX_LAST_YEAR = 3

    const val TAG = "FilterOrdersDialog"
    fun newInstance(filterIndex: Int? = null): FilterOrdersDialog {
      val fragment = FilterOrdersDialog()
      fragment.filterIndex = filterIndex
      return fragment
    }
  }

  override var layoutId = R.layout.dialog_filter_orders
  /**
   * Set in onViewCreated and read only by onCheckedChanged, so no box may change before the view
   * exists.
   */
  private lateinit var calendar: Calendar

  /**
   * These are null until a box is checked and are reset whenever the selection changes. Apply with
   * nothing checked therefore reports three nulls.
   */
  private var filterIndex: Int? = null
  private var startDate: String? = null
  private var endDate: String? = null

  interface FilterOrdersDialogListener {
    fun onDismissed()
    fun applyFilter(startDate: String?, endDate: String?, filterIndex: Int?)
  }

  private var listener: FilterOrdersDialogListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Prefer the parent fragment as listener, otherwise fall back to the activity
    parentFragment?.let {
      if (it is FilterOrdersDialogListener) {
        listener = it
        return
      }
    }
    // If neither the parent fragment nor the activity is a listener, listener stays null and both
    // buttons only close the dialog.
    listener = activity as? FilterOrdersDialogListener
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This is created before any box is checked, because checking a box runs onCheckedChanged,
    // which reads it.
    calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US)

    // Listeners go on before the preselected box is checked. Checking it then runs
    // onCheckedChanged, which recomputes startDate and endDate from today, so only filterIndex
    // carries over from newInstance.
    requireView().findViewById<CheckBox>(R.id.filter30days).setOnCheckedChangeListener(this)
    requireView().findViewById<CheckBox>(R.id.filter90days).setOnCheckedChangeListener(this)
    requireView().findViewById<CheckBox>(R.id.filterThisYear).setOnCheckedChangeListener(this)
    requireView().findViewById<CheckBox>(R.id.filterLastYear).setOnCheckedChangeListener(this)

    when (filterIndex) {
      INDEX_30_DAYS -> requireView().findViewById<CheckBox>(R.id.filter30days).isChecked = true
      INDEX_90_DAYS -> requireView().findViewById<CheckBox>(R.id.filter90days).isChecked = true
      INDEX_THIS_YEAR -> requireView().findViewById<CheckBox>(R.id.filterThisYear).isChecked = true
      INDEX_LAST_YEAR -> requireView().findViewById<CheckBox>(R.id.filterLastYear).isChecked = true
    }

    requireView().findViewById<AppButton>(R.id.dialogFilterCancel).setOnClickListener {
      listener?.onDismissed()
      dismiss()
    }

    requireView().findViewById<AppButton>(R.id.dialogFilterApply).setOnClickListener {
      listener?.applyFilter(startDate, endDate, filterIndex)
      dismiss()
    }
  }

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    // Only one filter can be selected at a time
    filterIndex = null
    startDate = null
    endDate = null

    // Every box, the tapped one included, is unchecked here. Only the tapped box is checked again
    // below, and only when isChecked is true, so unchecking a box leaves no filter.
    requireView().findViewById<CheckBox>(R.id.filter30days).isChecked = false
    requireView().findViewById<CheckBox>(R.id.filter90days).isChecked = false
    requireView().findViewById<CheckBox>(R.id.filterThisYear).isChecked = false
    requireView().findViewById<CheckBox>(R.id.filterLastYear).isChecked = false

    if (isChecked) {
      when (buttonView?.id) {
        R.id.filter30days -> {
          requireView().findViewById<CheckBox>(R.id.filter30days).isChecked = true
          filterIndex = INDEX_30_DAYS
          // For example, checking the 30-day box stores INDEX_30_DAYS with a range from
          // getPreviousDays(calendar, 30) to getToday(calendar).
          startDate = CalendarHelper.getPreviousDays(calendar, 30)
          endDate = CalendarHelper.getToday(calendar)
        }
        R.id.filter90days -> {
          requireView().findViewById<CheckBox>(R.id.filter90days).isChecked = true
          filterIndex = INDEX_90_DAYS
          startDate = CalendarHelper.getPreviousDays(calendar, 90)
          endDate = CalendarHelper.getToday(calendar)
        }
        R.id.filterThisYear -> {
          requireView().findViewById<CheckBox>(R.id.filterThisYear).isChecked = true
          filterIndex = INDEX_THIS_YEAR
          startDate = CalendarHelper.getStartOfThisYear(calendar)
          endDate = CalendarHelper.getToday(calendar)
        }
        R.id.filterLastYear -> {
          requireView().findViewById<CheckBox>(R.id.filterLastYear).isChecked = true
          filterIndex = INDEX_LAST_YEAR
          // This is the only range that does not end today.
          startDate = CalendarHelper.getStartOfLastYear(calendar)
          endDate = CalendarHelper.getEndOfLastYear(calendar)
        }
      }
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Cleared so the dialog keeps no host reference after detaching. onAttach looks the host up
    // again.
    listener = null
  }
}
