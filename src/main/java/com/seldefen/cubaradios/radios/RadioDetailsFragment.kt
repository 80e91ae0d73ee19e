/*
 * Shows the details screen for the radio the shared audio player currently holds, in one of two
 * layouts picked by the withTrack navigation argument. In onCreateView it puts an
 * AudioPlayerFragment in the activity's lAudioPlayer container, inflates the chosen binding and
 * subscribes to the player's current radio and, with a track, its current track. onViewCreated
 * watches the database row for that radio and rebinds the header whenever it changes. Track
 * changes go to TrackUpdater, which reports back through onTrackFetched to fill artwork, album and
 * release date. Both bindings are cleared in onDestroyView, so every later UI write must check
 * that its binding is still set.
 */
package com.seldefen.cubaradios.radios

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.seldefen.cubaradios.MainActivity
import com.seldefen.cubaradios.R
import com.seldefen.cubaradios.audioplayer.AudioPlayerFragment
import com.seldefen.cubaradios.audioplayer.AudioPlayerViewModel
import com.seldefen.cubaradios.auth.AuthSession
import com.seldefen.cubaradios.database.AppDatabase
import com.seldefen.cubaradios.database.AppDatabaseBuilder
import com.seldefen.cubaradios.database.entity.RadioEntity
import com.seldefen.cubaradios.database.entity.RadioEntityMapper
import com.seldefen.cubaradios.databinding.RadioNoTrackBinding
import com.seldefen.cubaradios.databinding.RadioTrackBinding
import com.seldefen.cubaradios.domain.ITunesTrack
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.domain.Track
import com.seldefen.cubaradios.glide.GlideSupport
import com.seldefen.cubaradios.services.TrackUpdater
import com.seldefen.cubaradios.utils.TextFormatter
import timber.log.Timber
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Implements the TrackUpdater callback so that lookups started by trackUpdater.update come back to
 * onTrackFetched.
 */
class RadioDetailsFragment : Fragment(), TrackUpdater.ITunesTrackCallback {

    /**
     * Assigned in onCreateView; it stays null if the fragment has no activity at that point.
     */
    private var database: AppDatabase? = null

    private lateinit var trackObserver: Observer<Track>
    private var currentTrack: Track? = null
    private val args: RadioDetailsFragmentArgs by navArgs()
    private val audioPlayerViewModel: AudioPlayerViewModel by activityViewModels()
    /**
     * The factory lambda runs only when radiosViewModel is first read and the activity does not
     * yet hold this ViewModel. Here that read happens in a favorite click, after onCreateView has
     * set database.
     */
    private val radiosViewModel: RadiosViewModel by activityViewModels {
        RadiosViewModelFactory(
            database,
            activity?.applicationContext?.assets
        )
    }
    private var currentRadio: Radio? = null
    private lateinit var radioObserver: Observer<Radio>
    /**
     * Both values are fixed when the fragment is constructed, so logos are always read from the
     * "fullsize" folder of the uid signed in at that moment.
     */
    private val uid = AuthSession.getUid()
    private val storageReference = Firebase.storage.reference.child("$uid/fullsize/")

    private fun navigateBack() {
        findNavController().navigateUp()
    }

    private var trackBinding: RadioTrackBinding? = null
    private val trackUpdater = TrackUpdater()

    /**
     * Only one of the two bindings is ever inflated, so each is checked before its getter is used;
     * the getters' !! would throw on the missing one.
     */
    private fun refreshExtraInfo() {
        if (trackBinding != null) {
            getTrackBinding().tvRadioExtraInfo.text = currentRadio?.extraInfo
        }
        if (noTrackBinding != null) {
            getNoTrackBinding().tvRadioExtraInfo.text = currentRadio?.extraInfo
        }
    }

    private var noTrackBinding: RadioNoTrackBinding? = null

    /**
     * These getters throw if used before inflation or after onDestroyView, so callbacks that can
     * run late must null-check the field first.
     */
    private fun getNoTrackBinding() = noTrackBinding!!

    private fun getTrackBinding() = trackBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This runs on every view creation and replaces whatever fragment the container held with
        // a fresh player under the same tag.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.lAudioPlayer, AudioPlayerFragment(), "SIMPLE_AUDIOPLAYER_FRAGMENT")
            ?.commit()
        database = activity?.applicationContext?.let { AppDatabaseBuilder.build(it) }
        // The extra-info text comes only from the player's current radio, not from the database
        // row that fills the rest of the header.
        radioObserver = Observer<Radio> { radio ->
            currentRadio = radio
            refreshExtraInfo()
        }
        audioPlayerViewModel.currentRadio.observe(viewLifecycleOwner, radioObserver)
        // The track observer is registered only on this branch, so in the no-track layout
        // currentTrack stays null and trackUpdater is never asked for a lookup.
        return if (args.withTrack) {
            trackBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_radio_details, container, false
            )
            // Each new track is stored first, so the fallbacks in onTrackFetched and the text in
            // showRadioWithTrack can read it.
            trackObserver = Observer<Track> { track: Track? ->
                currentTrack = track
                trackUpdater.update(this@RadioDetailsFragment, track)
            }
            audioPlayerViewModel.currentTrack.observe(viewLifecycleOwner, trackObserver)
            getTrackBinding().root
        } else {
            noTrackBinding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_radio_details_no_track, container, false
            )
            getNoTrackBinding().root
        }
    }

    /**
     * Releasing trackUpdater after nulling the observers, and clearing both bindings, stops later
     * track lookups from writing into views that no longer exist.
     */
    override fun onDestroyView() {
        audioPlayerViewModel.currentRadio.removeObservers(viewLifecycleOwner)
        audioPlayerViewModel.currentTrack.removeObservers(viewLifecycleOwner)
        trackUpdater.release()
        noTrackBinding = null
        trackBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The id is read once, when the view is created, so switching radios in the player later
        // does not change which database row is watched here.
        val id = audioPlayerViewModel.currentRadio.value?.id ?: ""
        database?.radioDao()?.getRadio(id)
            ?.observe(viewLifecycleOwner) { entity: RadioEntity? ->
                Timber.d("Timber: observing radio: %s", entity?.name)
                // A null entity, for example when no row matches the id, leaves the layout as it
                // is.
                entity?.let { RadioEntityMapper.toRadio(it) }?.let {
                    if (args.withTrack) {
                        showRadioWithTrack(it)
                    } else {
                        showRadioNoTrack(it)
                    }
                }
            }
    }

    private fun showRadioNoTrack(radio: Radio) {
        bindNoTrackLayout(getNoTrackBinding(), radio)
    }

    /**
     * The star icon is chosen again on each emission of the watched row, so after a toggle it
     * follows the stored favorite flag.
     */
    private fun bindNoTrackLayout(b: RadioNoTrackBinding, radio: Radio) {
        GlideSupport.glideWith(this)
            // the options object is only built here, the request does not use it
            .apply { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) }
            .load(storageReference.child("${radio.id}.webp"))
            .placeholder(R.drawable.ic_radio)
            .into(b.ivRadioLogo)
        b.lifecycleOwner = viewLifecycleOwner
        b.btnBack.setOnClickListener { navigateBack() }
        b.btnMenu.setOnClickListener { (activity as MainActivity).openMenu() }
        b.tvRadioName.text = radio.name
        b.tvRadioSlogan.text = radio.slogan
        b.tvRadioTags.text = radio.tags
        b.btnFavorite.setOnClickListener { radiosViewModel.toggleFavorite(radio) }
        if (radio.favorized) {
            b.btnFavorite.setImageResource(R.drawable.ic_star)
        } else {
            b.btnFavorite.setImageResource(R.drawable.ic_star_empty)
        }
    }

    private fun showRadioWithTrack(radio: Radio) {
        bindTrackLayout(getTrackBinding(), radio)

        // Starts a lookup for the track already held, so the artwork and album are filled again
        // after the radio row emits.
        trackUpdater.update(this@RadioDetailsFragment, currentTrack)
        GlideSupport.glideWith(this)
            .apply { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) }
            .load(R.drawable.placeholder)
            .into(getTrackBinding().ivTrackArtwork)
        // Title and artist first show the stream's own values; onTrackFetched may replace them
        // with the lookup's values.
        val b = getTrackBinding()
        b.tvTrackTitle.text = currentTrack?.title?.let { TextFormatter.format(it) }
        b.tvTrackArtist.text = currentTrack?.artist?.let { TextFormatter.format(it) }
        b.lTrackInfo.setOnClickListener { }
    }

    private fun bindTrackLayout(b: RadioTrackBinding, radio: Radio) {
        GlideSupport.glideWith(this)
            .apply { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) }
            .load(storageReference.child("${radio.id}.webp"))
            .placeholder(R.drawable.ic_radio)
            .into(b.ivRadioLogo)
        b.lifecycleOwner = viewLifecycleOwner
        b.btnBack.setOnClickListener { navigateBack() }
        b.btnMenu.setOnClickListener { (activity as MainActivity).openMenu() }
        b.tvRadioName.text = radio.name
        b.tvRadioSlogan.text = radio.slogan
        b.tvRadioTags.text = radio.tags
        b.btnFavorite.setOnClickListener { radiosViewModel.toggleFavorite(radio) }
        if (radio.favorized) {
            b.btnFavorite.setImageResource(R.drawable.ic_star)
        } else {
            b.btnFavorite.setImageResource(R.drawable.ic_star_empty)
        }
    }

    /**
     * Logs the whole response and then hands the UI work to the main thread; if the fragment has
     * no activity, the result is dropped.
     */
    override fun onTrackFetched(trackResponse: ITunesTrack) {
        trackResponse.run {
            Timber.d(this.toString())
            activity?.runOnUiThread {
                // The callback can arrive after onDestroyView has cleared the binding, so the artwork
                // and the text fields are only touched while trackBinding is still set.
                if (trackBinding != null) {
                    GlideSupport.glideWith(this@RadioDetailsFragment)
                        .apply { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL) }
                        .load(artworkUrl100)
                        .placeholder(R.drawable.placeholder)
                        .into(getTrackBinding().ivTrackArtwork)

                    val b = getTrackBinding()
                    // The lookup name is used only when longer than two characters; a name such as
                    // "AB" falls back to the stream's artist, and the title follows the same rule.
                    b.tvTrackArtist.text = if (this.artistName != null && this.artistName.length > 2) {
                        TextFormatter.format(this.artistName)
                    } else {
                        currentTrack?.artist
                    }
                    b.tvTrackTitle.text = if (this.trackName != null && this.trackName.length > 2) {
                        TextFormatter.format(this.trackName)
                    } else {
                        currentTrack?.title
                    }
                    b.tvTrackAlbum.text = this.collectionName

                    // The release date is expected to start with a yyyy-MM-dd part, which is
                    // reformatted as a long date in the device locale.
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dateFormat: DateFormat =
                        DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())

                    // Only the first ten characters are parsed, so a full timestamp keeps its
                    // year-month-day part. A null value, or one of ten characters or fewer, clears
                    // the year field.
                    if (this.releaseDate != null && this.releaseDate.length > 10) {
                        val formattedDate = simpleDateFormat.parse(this.releaseDate.substring(0, 10))?.let {
                            dateFormat.format(
                                it
                            )
                        }
                        // If formatting yields null, the year text shown before is kept.
                        if (formattedDate != null) {
                            b.tvTrackYear.text = formattedDate
                        }
                    } else {
                        b.tvTrackYear.text = ""
                    }
                }
            }
        }
    }
}
