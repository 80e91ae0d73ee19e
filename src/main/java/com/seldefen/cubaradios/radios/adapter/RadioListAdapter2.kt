/*
 * Shows a list of Radio entries in a RecyclerView, binding each row's name, genre, favorite star
 * and unavailable marker, and loading a thumbnail through Glide from a Firebase Storage folder
 * named after the user id. ListAdapter holds the rows that are shown and diffs them with
 * RadioDiffCallback. A separate list set through setItems is used only to find a row's position
 * when the selection changes. Row and star clicks are passed from the view holder to listeners
 * stored on the adapter. The same storage paths are handed to Glide's ListPreloader so thumbnails
 * can be fetched before their rows scroll into view.
 */
package com.seldefen.cubaradios.radios.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import com.seldefen.cubaradios.R
import com.seldefen.cubaradios.auth.AuthSession
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.utils.ViewUtils
import timber.log.Timber

class RadioListAdapter2(private val requestBuilder: RequestBuilder<Drawable>) :
    ListAdapter<Radio, RadioListAdapter2.RadioViewHolder>(RadioDiffCallback()),
    ListPreloader.PreloadModelProvider<StorageReference> {


    private val userId: String = AuthSession.getUid()

    /**
     * Fixed when the adapter is built, so a uid set on AuthSession later does not move thumbnails
     * to that user's folder.
     */
    private  var storageReference: StorageReference = Firebase.storage.reference.child("${userId}/thumbnails/")
    /**
     * Positions for selection updates come from this list, not from the ListAdapter's current
     * list, so the two must hold the radios in the same order for the right rows to be redrawn.
     */
    private var items: List<Radio> = emptyList()
    private var favoriteClickListener: ((Radio) -> Unit)? = null
    private var itemClickListener: ((Radio) -> Unit)? = null
    /**
     * Id of the highlighted row; null means no row is highlighted.
     */
    private var selectedId: String? = null

    // Falls back to the first position when the id is not in the list
    private fun findPositionById(id: String): Int {
        // Returns the first match. For example, with ids [a, b, c], "c" gives 2 and "x" gives 0.
        items.forEachIndexed { index, radio ->
            if (radio.id == id)
                return index
        }
        return 0
    }

    /**
     * Inner class so the click handlers can reach the adapter's listeners and getItem.
     */
    inner class RadioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemLayout: ConstraintLayout = itemView.findViewById(R.id.clRadioItem)
        private val nameView: TextView = itemView.findViewById(R.id.tvRadioItemName)
        private val imageView: ImageView = itemView.findViewById(R.id.ivRadioItemImage)
        private val genreView: TextView = itemView.findViewById(R.id.tvRadioItemGenre)
        private val favoriteButton: ImageButton = itemView.findViewById(R.id.ibRadioItemFavorite)
        private val unavailableIcon: ImageView = itemView.findViewById(R.id.ivRadioItemUnavailable)


        /**
         * Handlers are set once per holder, and the radio is looked up only when a click happens,
         * so a recycled holder reports the radio it currently shows.
         */
        init {
            itemLayout.setOnClickListener {
                // Click animation without callback
                ViewUtils.animateClick(itemLayout, null)
                // An adapter position of -1 (NO_POSITION) means the row is leaving the layout, so
                // no listener is called.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) itemClickListener?.invoke(getItem(position))
            }
            favoriteButton.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) favoriteClickListener?.invoke(getItem(position))

            }
        }


        fun getItemLayout(): ConstraintLayout {
            return itemLayout
        }

        fun getFavoriteButton(): ImageButton {
            return favoriteButton
        }

        fun getGenreView(): TextView {
            return genreView
        }

        fun getImageView(): ImageView {
            return imageView
        }

        fun getNameView(): TextView {
            return nameView
        }

        fun getUnavailableIcon(): ImageView {
            return unavailableIcon
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder {
        val radioItemView =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_radio_item_list, parent, false)
        return RadioViewHolder(radioItemView)
    }

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        if (position < 0) {
            return
        }
        val radio = getItem(position)
        holder.getNameView().text = radio.name
        holder.getGenreView().text = radio.genre
        holder.getImageView().clipToOutline = true
        if (radio.favorized) {
            holder.getFavoriteButton().setImageResource(R.drawable.ic_star)
        } else {
            holder.getFavoriteButton().setImageResource(R.drawable.ic_star_empty)
        }
        holder.getUnavailableIcon().visibility = if (radio.unavailable) View.VISIBLE else View.INVISIBLE


        // The uid is checked on every bind, but the path still uses the uid read when the adapter
        // was built.
        if (AuthSession.getUid().isNotEmpty()) {
            // Requests "<id>.webp" from the thumbnail folder, caching both the source and the
            // decoded image on disk, and shows ic_radio until the image arrives.
            requestBuilder.apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            ).load(storageReference.child("${getItem(position).id}.webp")).placeholder(R.drawable.ic_radio)
                .into(holder.getImageView())
        }


        try {
            // Both backgrounds are set on every bind, so a recycled row that was highlighted loses
            // the accent.
            if (radio.id == selectedId) {
                holder.getItemLayout()
                    .setBackgroundResource(R.drawable.layout_rect_round_coloraccent_smallradius)
            } else {
                holder.getItemLayout().setBackgroundResource(R.drawable.layout_rect_round_colorprimary_smallradius)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Redraws the new row and then the old row, so the highlight moves. For example, with [a, b,
     * c], moving from a to b notifies position 1 and then 0. An id that is not in items notifies
     * row 0.
     */
    fun setSelectedId(id: String?) {
        val oldId = this.selectedId
        Timber.d("Timber: updating radio with id %s and %s", id, oldId)
        this.selectedId = id
        if (id != null) notifyItemChanged(findPositionById(id))
        if (oldId != null) notifyItemChanged(findPositionById(oldId))
    }

    fun setItems(items: List<Radio>) {
        this.items = items
    }

    fun setFavoriteClickListener(favoriteClickListener: ((Radio) -> Unit)?) {
        this.favoriteClickListener = favoriteClickListener
    }

    fun setItemClickListener(itemClickListener: ((Radio) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

    override fun getPreloadRequestBuilder(item: StorageReference): RequestBuilder<*>? {
        // Uses the cached storage load only when the reference path contains the current uid.
        // Otherwise Glide is given the placeholder drawable.
        return if (AuthSession.getUid().isNotEmpty() && item.toString().contains(AuthSession.getUid())) requestBuilder.apply(
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        ).load(item) else requestBuilder.load(
            R.drawable.ic_radio
        )
    }

    /**
     * Returns one reference per position. When position equals itemCount, the check passes and
     * getItem throws, and the catch logs the exception and returns an empty list.
     */
    override fun getPreloadItems(position: Int): MutableList<StorageReference> {
        return try {
            if (itemCount >= position) {
                mutableListOf(storageReference.child("${getItem(position).id}.webp"))
            } else {
                mutableListOf()
            }
        } catch (e: Exception) {
            Timber.e(e)
            mutableListOf()
        }
    }

    fun getFavoriteClickListener(): ((Radio) -> Unit)? = favoriteClickListener

    fun getItemClickListener(): ((Radio) -> Unit)? = itemClickListener

}
