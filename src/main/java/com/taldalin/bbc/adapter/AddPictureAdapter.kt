/*
 * Drives a picture picker grid: pictures occupy positions 0 to size - 1 and, while the list is
 * shorter than selectMax, one extra position holds the add tile. getItemCount and getItemViewType
 * derive the layout from the list size alone, and onBindViewHolder switches the shared item layout
 * between the two looks. Taps on the add tile go to the required OnAddPicClickListener, taps on a
 * picture to the optional OnItemClickListener.
 */
package com.taldalin.bbc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taldalin.bbc.R
import com.taldalin.bbc.extensions.gone
import com.taldalin.bbc.extensions.visible
import com.luck.picture.lib.entity.LocalMedia

/**
 * Picture grid: the selected pictures, then an add tile while fewer than selectMax are shown.
 * The list given to setList is kept as is (not copied), so positions match the caller's list.
 */
class AddPictureAdapter(
    context: Context,
    private val onAddPicClickListener: OnAddPicClickListener
) : RecyclerView.Adapter<AddPictureAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var pictures: List<LocalMedia> = ArrayList()
    private var selectMax = 9
    private var onItemClickListener: OnItemClickListener? = null

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    /**
     * Doesn't notify the view, so a new maximum shows only after the next setList or other notify
     * call.
     */
    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setList(list: List<LocalMedia>) {
        pictures = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * With 3 pictures and selectMax 9 there are 4 items, the last being the add tile; with 9
     * pictures there are 9 items and no add tile.
     */
    override fun getItemCount(): Int =
        if (pictures.size < selectMax) pictures.size + 1 else pictures.size

    override fun getItemViewType(position: Int): Int =
        if (position == pictures.size) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_add_picture, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The one layout holds both views, so each bind hides the view it doesn't use and replaces
        // the click listener left by an earlier bind.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.picture.gone()
            holder.add.visible()
            holder.itemView.setOnClickListener { onAddPicClickListener.onAddPicClick() }
        } else {
            holder.add.gone()
            holder.picture.visible()
            Glide.with(holder.itemView.context)
                .load(pictures[position].path)
                .placeholder(R.mipmap.ic_renwu_picture_holder)
                .centerCrop()
                .into(holder.picture)
            // The position is read at click time, so it stays right after items move without a
            // rebind.
            holder.itemView.setOnClickListener { v ->
                onItemClickListener?.onItemClick(holder.adapterPosition, v)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.iv_picture)
        val add: TextView = view.findViewById(R.id.tv_add_picture)
    }

    companion object {
        private const val TYPE_ADD = 1
        private const val TYPE_PICTURE = 2
    }
}
