package com.soltanor.app.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The base of list rows. FlexibleAdapter shows a row through [flexibleItem], which hands its
 * calls on to the row.
 */
abstract class BaseHolderAdapter {

    abstract val layoutRes: Int

    abstract fun createViewHolder(itemView: View, adapter: FlexibleAdapter<*>): RecyclerView.ViewHolder

    abstract fun bindViewHolder(adapter: FlexibleAdapter<*>, holder: RecyclerView.ViewHolder)

    /** This row as FlexibleAdapter's item; equal to another item as the rows are. */
    val flexibleItem: IFlexible<RecyclerView.ViewHolder> = object : AbstractFlexibleItem<RecyclerView.ViewHolder>() {
        override fun getLayoutRes(): Int = this@BaseHolderAdapter.layoutRes

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): RecyclerView.ViewHolder =
            this@BaseHolderAdapter.createViewHolder(view, adapter)

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>?
        ) = this@BaseHolderAdapter.bindViewHolder(adapter, holder)

        override fun equals(other: Any?): Boolean = other === this

        override fun hashCode(): Int = this@BaseHolderAdapter.hashCode()
    }
}
