package com.eltadex.ui.register

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.eltadex.R

/**
 * Shows each string in data as an image. The list is the caller's own ArrayList and is not copied,
 * so a removal here also changes the caller's list.
 */
class DocumentAdapter(
    val context: Context, var data: ArrayList<String>
) : RecyclerView.Adapter<DocumentAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_document, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Removes the document at this row from the list
            itemView.findViewById<ImageView>(R.id.ivCross).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so it gives the row's current place
                    // even after earlier rows were removed; until the list is laid out again it is
                    // NO_POSITION, and a second tap then removes nothing.
                    if (adapterPosition != RecyclerView.NO_POSITION)
                        data.removeAt(adapterPosition)
                    notifyDataSetChanged()
                }
            })
        }

        /**
         * Each entry is a path or URL that Glide loads into ivDocument. The returned Target is the
         * request Glide ties to that view.
         */
        fun bind(url: String): Target<Drawable> {
            return Glide.with(itemView.context).load(url).into(itemView.findViewById<ImageView>(R.id.ivDocument))
        }
    }
}
