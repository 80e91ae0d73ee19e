/*
 * Shows radios as list rows with a native ad placed at every fifth adapter position, so adapter
 * positions and radio indices differ and each lookup converts between them. getItemViewType,
 * getItemCount, getRadioAt and positionOf all depend on adInterval and must change together. Radio
 * rows show name, genre, favourite and unavailable state, plus a thumbnail from the user's
 * Firebase Storage thumbnails folder, loaded through the given Glide RequestBuilder and also
 * offered to ListPreloader. Ad rows request their own native ad when created and keep it in
 * nativeAds until destroyNativeAd runs. Callers must give setRadios the same list they submit, so
 * selection positions match.
 */
package com.seldefen.cubaradios.radios.adapter

import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import com.seldefen.cubaradios.R
import com.seldefen.cubaradios.auth.AuthSession
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.utils.ViewUtils
import timber.log.Timber

class RadioListAdapter(
    private val requestBuilder: RequestBuilder<Drawable>
        ) :
ListAdapter<Radio, RecyclerView.ViewHolder>(RadioDiffCallback()), ListPreloader.PreloadModelProvider<StorageReference> {

    /**
     * Every adInterval-th adapter position is an ad, giving four radios and then one ad.
     */
    private val adInterval = 5

    private var clickListener: ((Radio) -> Unit)? = null
    private var longClickListener: ((Radio) -> Unit)? = null
    private var selectedId: String? = null
    private val nativeAds = mutableListOf<NativeAd>()
    private var radios = emptyList<Radio>()

    /**
     * Read once, so storageRef's folder stays fixed to this uid.
     */
    private val uid = AuthSession.getUid()
    private val storageRef =
        Firebase.storage.reference.child("$uid/thumbnails/")

    override fun getItemViewType(position: Int): Int {
        // Type 1 is an ad row and type 0 a radio row; positions 4, 9 and 14 are ads because
        // position + 1 is divisible by 5.
        return if ((position + 1) % adInterval == 0) 1 else 0
    }

    // the radios plus one ad after each run of adInterval-1 radios
    override fun getItemCount() = super.getItemCount() + super.getItemCount() / (adInterval - 1)

    // maps an adapter position to the radio, skipping the ad slots before it
    private fun getRadioAt(position: Int): Radio {
        // Subtracts the ads that come before. Position 5 gives 5 - 6/5 = 4, the fifth radio, and
        // position 3 gives 3 - 0 = 3.
        return getItem(position - (position + 1) / adInterval)
    }

    /**
     * Inverse of getRadioAt, taken over the radios list: index 4 maps to 4 + 4/4 = 5. Returns 0
     * when no radio has the id.
     */
    private fun positionOf(id: String): Int {
        radios.forEachIndexed { index, radio ->
            if (radio.id == id) {
                Timber.d("original position: %s, new position: %s", index, index + index / (adInterval - 1))
                return index + index/(adInterval-1)
            }
        }
        return 0
    }

    inner class RadioListViewHolder(view: View) : RecyclerView.ViewHolder(view), ViewUtils.Clickable {
        val itemLayout: ConstraintLayout = view.findViewById(R.id.clRadioItem)
        val nameView: TextView = view.findViewById(R.id.tvRadioItemName)
        val imageView: ImageView = view.findViewById(R.id.ivRadioItemImage)
        val genreView: TextView = view.findViewById(R.id.tvRadioItemGenre)
        val favoriteButton: ImageButton = view.findViewById(R.id.ibRadioItemFavorite)
        val unavailableView: ImageView = view.findViewById(R.id.ivRadioItemUnavailable)

        init {
            itemLayout.setOnClickListener {
                ViewUtils.animateClick(itemLayout, this)
            }

            favoriteButton.setOnClickListener {
                // adapterPosition is converted with getRadioAt, so the listener receives the radio
                // and never an ad slot.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener?.let { it(getRadioAt(position)) }

                    // After the listener runs, the row at the captured position is rebound 300 ms
                    // later, so it is drawn from whatever that item holds then.
                    object : CountDownTimer(300, 300) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() { notifyItemChanged(position) }
                    }.start()
                }
            }
        }

        override fun onClick() {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                longClickListener?.let { it(getRadioAt(position)) }
            }
        }
    }

    /**
     * Each ad holder requests its own ad when it is created. Every loaded ad is kept in
     * nativeAds so destroyNativeAd can release it.
     */
    inner class NativeAdViewHolder(view: View, adId: String) : RecyclerView.ViewHolder(view) {

        init {
            val builder = AdLoader.Builder(view.context, adId)
            builder.forNativeAd { ad: NativeAd ->
                nativeAds.add(ad)
                // The cast needs the root of the ad_native layout to be a NativeAdView.
                populateNativeAdView(ad, view as NativeAdView)
            }

            val adLoader = builder
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()

            // The request is sent at once; the forNativeAd callback above runs only when an ad is
            // delivered.
            adLoader.loadAd(AdRequest.Builder().build())
        }

        private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
            // Asset views are registered with the ad view first, and setNativeAd is called last,
            // after each of them holds its content.
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)

            (adView.headlineView as TextView).text = nativeAd.headline

            // A missing call to action or icon is made INVISIBLE, which keeps its space in the
            // layout.
            if (nativeAd.callToAction == null) {
                adView.callToActionView?.visibility = View.INVISIBLE
            } else {
                adView.callToActionView?.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                adView.iconView?.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
                adView.iconView?.clipToOutline = true
                adView.iconView?.visibility = View.VISIBLE
            }

            adView.setNativeAd(nativeAd)
        }
    }

    /**
     * Every loaded ad is destroyed here; call this when the list is torn down.
     */
    fun destroyNativeAd() {
        nativeAds.forEach { it.destroy() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 inflates a radio row; any other type builds an ad holder, with the ad unit id
        // read from string resources.
        if (viewType == 0) {
            return RadioListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_radio_item_list, parent, false))
        } else {
            return NativeAdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.ad_native, parent, false),
                    parent.context.getString(R.string.native_ad_id)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0) { return }

        val radio = getRadioAt(position)
        // Ad rows are not bound here; their content is set only when their ad loads.
        if(holder.itemViewType > 0) { return }
        val viewHolder = holder as RadioListViewHolder

        // The selected radio gets the accent background; any exception while setting it is ignored
        // and binding continues.
        try {
            if (radio.id == selectedId) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.layout_rect_round_coloraccent_smallradius)
            } else {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.layout_rect_round_colorprimary_smallradius)
            }
        } catch (ex: Exception) {}

        viewHolder.nameView.text = radio.name
        viewHolder.genreView.text = radio.genre
        viewHolder.imageView.clipToOutline = true

        if (radio.favorized)
            viewHolder.favoriteButton.setImageResource(R.drawable.ic_star)
        else
            viewHolder.favoriteButton.setImageResource(R.drawable.ic_star_empty)

        viewHolder.unavailableView.visibility = if (radio.unavailable) View.VISIBLE else View.INVISIBLE

        // The thumbnail is requested only while a uid is present; the path uses the uid captured
        // when the adapter was built.
        if (AuthSession.getUid().isNotEmpty()) {
            requestBuilder.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .load(storageRef.child("${getRadioAt(position).id}.webp"))
                .placeholder(R.drawable.ic_radio)
                .into(viewHolder.imageView)
        }
    }

    /**
     * Ids go through positionOf so the ad slots are counted, and both the new and the old rows are
     * notified so the highlight moves.
     */
    fun setSelectedId(id: String?) {
        Timber.d("Timber: updating radio with id %s and %s", id, selectedId)
        val oldId = selectedId
        selectedId = id
        id?.let { notifyItemChanged(positionOf(id)) }
        oldId?.let { notifyItemChanged(positionOf(it)) }
    }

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
        // The position is converted with getRadioAt. A bad index makes getItem throw; the
        // exception is logged and an empty list is returned, so nothing is preloaded.
        try {
            if (itemCount >= position){
                return mutableListOf(
                        storageRef.child("${getRadioAt(position).id}.webp")
                )
            }
        }catch (e: Exception){
            Timber.e(e)
        }
        return ArrayList()
    }

    override fun getPreloadRequestBuilder(item: StorageReference): RequestBuilder<*> {
        // Falls back to the placeholder drawable when there is no uid or the reference is not
        // under the current user's folder.
        if (AuthSession.getUid().isNotEmpty()){
            if (item.toString().contains(AuthSession.getUid())){
                return requestBuilder.apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).load(item)
            }
        }
        return requestBuilder.load(R.drawable.ic_radio)
    }

}
