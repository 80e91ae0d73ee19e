/*
 * Shows radios as grid cells through a ListAdapter, highlighting one selected radio, marking
 * favourites and unavailable ones, and loading each cell's image from Firebase Storage through the
 * Glide RequestBuilder passed in. Both binding and Glide's ListPreloader use the same image path:
 * the user's fullsize folder plus the radio id and ".webp". Callers must give setRadios the same
 * list they submit to the ListAdapter, because selection changes look positions up in radios while
 * binding reads the submitted list. Taps on the favourite button go to clickListener, and the
 * cell's Clickable callback goes to longClickListener.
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

class RadioGridAdapter(
    private val requestBuilder: RequestBuilder<Drawable>
) :
    ListAdapter<Radio, RadioGridAdapter.RadioGridViewHolder>(
        RadioDiffCallback()
    ), ListPreloader.PreloadModelProvider<StorageReference> {

    private var clickListener: ((Radio) -> Unit)? = null
    private var longClickListener: ((Radio) -> Unit)? = null
    /**
     * Id of the highlighted radio; null means no cell is highlighted.
     */
    private var selectedId: String? = null

    /**
     * Read once when the adapter is built, so storageRef stays fixed to this user's folder.
     */
    private val uid = AuthSession.getUid()
    private val storageRef =
        Firebase.storage.reference.child("$uid/fullsize/")

    private var radios = emptyList<Radio>()

    /**
     * Scans radios in order and returns the first matching index; with no match or an empty list
     * it returns 0.
     */
    fun indexOfId(id: String): Int {
        radios.forEachIndexed { index, radio ->
            if (radio.id == id) { return index }
        }
        return 0
    }

    inner class RadioGridViewHolder(view: View) : RecyclerView.ViewHolder(view), ViewUtils.Clickable {
        val itemLayout: ConstraintLayout = view.findViewById(R.id.clRadioItem)
        val nameView: TextView = view.findViewById(R.id.tvRadioItemName)
        val imageView: ImageView = view.findViewById(R.id.ivRadioItemImage)
        val unavailableView: ImageView = view.findViewById(R.id.ivRadioItemUnavailable)
        val favoriteButton: ImageButton = view.findViewById(R.id.ibRadioItemFavorite)

        init {
            itemLayout.setOnClickListener {
                // The holder itself is passed as the Clickable whose onClick is defined below.
                ViewUtils.animateClick(itemLayout, this)
            }

            favoriteButton.setOnClickListener {
                // adapterPosition is read at tap time so a recycled holder reports its current
                // item; NO_POSITION means there is no valid index, and the tap is dropped.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener?.let { it(getItem(position)) }
                }
            }
        }

        override fun onClick() {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                longClickListener?.let { it(getItem(position)) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioGridViewHolder {
        return RadioGridViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_radio_item_grid, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RadioGridViewHolder, position: Int) {
        if (position < 0) { return }

        val radio = getItem(position)

        // The selected radio gets the accent background and every other cell the primary one; any
        // exception here is ignored and binding continues.
        try {
            if (radio.id == selectedId) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.layout_rect_round_coloraccent_smallradius)
            } else {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.layout_rect_round_colorprimary_smallradius)
            }
        } catch (ex: Exception) {}

        viewHolder.nameView.text = radio.name
        viewHolder.imageView.clipToOutline = true

        if (radio.favorized)
            viewHolder.favoriteButton.setImageResource(R.drawable.ic_star)
        else
            viewHolder.favoriteButton.setImageResource(R.drawable.ic_star_empty)

        viewHolder.unavailableView.visibility = if (radio.unavailable) View.VISIBLE else View.INVISIBLE

        // The request is sent only while the session has a uid, but the path uses the uid captured
        // at construction.
        if (AuthSession.getUid().isNotEmpty()){
            // built but not applied to the request
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            requestBuilder.load(storageRef.child("${getItem(position).id}.webp"))
                .placeholder(R.drawable.ic_radio)
                .into(viewHolder.imageView)
        }
    }

    /**
     * Both the new and the previous selection are rebound, so one cell gains the accent and the
     * other loses it. For example, moving from radio b to radio c rebinds c's index and then b's.
     */
    fun setSelectedId(id: String?) {
        Timber.d("Timber: updating radio with id %s and %s", id, selectedId)
        val oldId = selectedId
        selectedId = id
        id?.let { notifyItemChanged(indexOfId(id)) }
        oldId?.let { notifyItemChanged(indexOfId(it)) }
    }

    /**
     * Only indexOfId reads this list; what is drawn comes from the list submitted to the
     * ListAdapter.
     */
    fun setRadios(radios: List<Radio>) {
        this.radios = radios
    }

    fun setClickListener(listener: ((Radio) -> Unit)?) {
        this.clickListener = listener
    }

    fun getClickListener() = clickListener

    fun setLongClickListener(listener: ((Radio) -> Unit)?) {
        this.longClickListener = listener
    }

    fun getLongClickListener() = longClickListener

    //Glide download for google cloud storage
    override fun getPreloadItems(position: Int): MutableList<StorageReference> {
        // Returns the image reference for the position Glide asks about. A bad index makes getItem
        // throw; the exception is logged and an empty list is returned, so nothing is preloaded.
        try {
            if (itemCount >= position){
                return mutableListOf(
                        storageRef.child("${getItem(position).id}.webp")
                )
            }
        }catch (e: Exception){
            Timber.e(e)
        }
        return ArrayList()
    }

    override fun getPreloadRequestBuilder(item: StorageReference): RequestBuilder<*> {
        // A missing uid, or a reference outside the current user's folder, falls back to loading
        // the placeholder drawable.
        if (AuthSession.getUid().isNotEmpty()){
            if (item.toString().contains(AuthSession.getUid())){
                // built but not applied to the request
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                return requestBuilder.load(item)
            }
        }
        return requestBuilder.load(R.drawable.ic_radio)
    }

}
