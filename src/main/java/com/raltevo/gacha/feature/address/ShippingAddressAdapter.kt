/*
 * Shows a list of Shopify mailing-address edges as rows, each with the holder's name, a formatted
 * address and delete, edit and select icons whose clicks go to the Listener. Replacing addressList
 * or selectedAddressId redraws every row, and each bind compares a row's node id with
 * selectedAddressId to pick the active or inactive select icon. fromSettings picks the settings or
 * shop icon set.
 */
package com.raltevo.gacha.feature.address

import android.view.View
import android.view.ViewGroup
import com.shopify.buy3.Storefront.MailingAddress
import com.shopify.buy3.Storefront.MailingAddressEdge
import com.raltevo.gacha.R
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.recycler.SHRecyclerViewAdapter
import com.meldavik.android.common.recycler.SHViewHolder
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.util.AddressUtil

class ShippingAddressAdapter : SHRecyclerViewAdapter<ShippingAddressAdapter.ViewHolder>() {

    /**
     * Each callback receives the node of the clicked row's edge.
     */
    interface Listener {
        fun deleteAddress(address: MailingAddress)
        fun editAddress(address: MailingAddress)
        fun addressSelected(address: MailingAddress)
    }

    /**
     * While null, row clicks do nothing because every handler uses a safe call.
     */
    var listener: Listener? = null

    /**
     * Only assigning a new list refreshes the rows; changing a list's contents in place does not
     * call notifyDataSetChanged.
     */
    var addressList: List<MailingAddressEdge> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Matched against each node id's toString(), so it must use that same form to mark a row as
     * selected.
     */
    var selectedAddressId: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * True uses the settings icons; false uses the shop icons and hides the edit button.
     */
    var fromSettings: Boolean = true

    /**
     * Row count follows addressList directly, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = addressList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(addressList[position], selectedAddressId, listener, fromSettings)
    }

    class ViewHolder(parent: ViewGroup) : SHViewHolder(parent, R.layout.list_item_address) {
        fun bind(addressEdge: MailingAddressEdge, selectedAddressId: String, listener: Listener?, fromSettings: Boolean) {
            val address = addressEdge.node

            itemView.findViewById<AppTextView>(R.id.listItemAddressName).text = address.firstName + " " + address.lastName
            itemView.findViewById<AppTextView>(R.id.listItemAddressInfo).text = AddressUtil.getFormattedAddress(address.address1, address.address2, address.city, address.provinceCode, address.zip)
            itemView.findViewById<AppImageView>(R.id.listItemAddressDelete).setOnClickListener { listener?.deleteAddress(address) }
            // Both branches set the select icon on every bind, so a recycled row never keeps the
            // previous address's icon.
            if (fromSettings) {
                // For example, if a node id's toString() equals selectedAddressId, that row alone
                // gets the active settings icon.
                if (addressEdge.node.id.toString() == selectedAddressId) {
                    itemView.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).setImageResource(R.drawable.ic_select_active_settings)
                } else {
                    itemView.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).setImageResource(R.drawable.ic_select_inactive_settings)
                }
            } else {
                itemView.findViewById<AppImageView>(R.id.listItemAddressDelete).setImageResource(R.drawable.ic_trash_bin_shop)
                itemView.findViewById<AppImageView>(R.id.listItemAddressEdit).invisible()
                if (addressEdge.node.id.toString() == selectedAddressId) {
                    itemView.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).setImageResource(R.drawable.ic_select_active_shop)
                } else {
                    itemView.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).setImageResource(R.drawable.ic_select_inactive_shop)
                }
            }
            // The handlers are set again on every bind, so each one captures the address now shown
            // in that row rather than the one it showed before.
            itemView.findViewById<AppImageView>(R.id.listItemAddressEdit).setOnClickListener { listener?.editAddress(address) }
            itemView.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).setOnClickListener { listener?.addressSelected(address) }
        }
    }
}
