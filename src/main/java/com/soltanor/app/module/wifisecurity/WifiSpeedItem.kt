/*
 * Supplies the speed row of the Wi-Fi main list. It builds a holder only after checking that the
 * layout has both the icon and the speed label. On bind, it shows the shared speed text and sets a
 * click handler. Equality is by identity, with one hash for the whole class, so each instance is a
 * distinct item.
 */
package com.soltanor.app.module.wifisecurity

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.soltanor.app.R
import com.soltanor.app.common.BaseHolderAdapter
import com.soltanor.app.databinding.TextBinding
import com.soltanor.app.module.clean.ItemClickAction
import eu.davidea.flexibleadapter.FlexibleAdapter

class WifiSpeedItem(val context: Context) : BaseHolderAdapter() {

    override val layoutRes: Int = R.layout.wifi_main_speed_item

    override fun createViewHolder(itemView: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder {
        // Starts at the first required ID and moves on once that view is found, so the exception
        // names the first view that is missing.
        var missingId = R.id.icon_image_view
        if (ViewBindings.findChildViewById<AppCompatImageView>(itemView, R.id.icon_image_view) != null) {
            missingId = R.id.speed_value_label
            val textView = ViewBindings.findChildViewById<AppCompatTextView>(itemView, R.id.speed_value_label)
            if (textView != null) {
                return SpeedViewHolder(TextBinding(textView, itemView as ConstraintLayout), adapter)
            }
        }
        throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder) {
        var text = WifiHelper.speedText
        if (TextUtils.isEmpty(text)) {
            // Fallback shown while the shared speed text is still empty.
            text = "1.1 MB/s"
        }
        (holder as SpeedViewHolder).binding.smTextView.text = text
        holder.binding.rootView.setOnClickListener(ItemClickAction(this, 3))
    }

    override fun equals(other: Any?): Boolean {
        return other === this
    }

    override fun hashCode(): Int {
        // Every instance shares one hash, which stays consistent with the identity-based equals.
        return this.javaClass.hashCode()
    }

    class SpeedViewHolder(val binding: TextBinding, adapter: FlexibleAdapter<*>) :
        eu.davidea.viewholders.FlexibleViewHolder(binding.rootView, adapter)

}
