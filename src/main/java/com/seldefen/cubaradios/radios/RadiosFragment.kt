/*
 * Radios screen that picks a grid or list adapter from the "grid" argument and feeds it the
 * activity-wide radios LiveData, preloading images while scrolling. A tap on a star toggles the
 * favourite in the database, which then re-emits the list. A long press plays the radio,
 * highlights it and opens its details. After each emission, the radio the player holds is
 * highlighted again.
 */
package com.seldefen.cubaradios.radios

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.google.firebase.storage.StorageReference
import com.seldefen.cubaradios.MainActivity
import com.seldefen.cubaradios.R
import com.seldefen.cubaradios.audioplayer.AudioPlayerViewModel
import com.seldefen.cubaradios.database.AppDatabaseBuilder
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.glide.GlideSupport
import com.seldefen.cubaradios.radios.adapter.RadioGridAdapter
import com.seldefen.cubaradios.radios.adapter.RadioListAdapter
import com.seldefen.cubaradios.radios.adapter.SpacingItemDecoration

/** The radios screen: every radio as a list (with ads) or, when the menu's "grid" is given, a grid. */
class RadiosFragment : Fragment(R.layout.fragment_radios) {

    private val audioPlayerViewModel: AudioPlayerViewModel by activityViewModels()
    /**
     * The factory runs only when the activity has no RadiosViewModel yet. Later fragments reuse
     * that one and its LiveData.
     */
    private val radiosViewModel: RadiosViewModel by activityViewModels {
        RadiosViewModelFactory(AppDatabaseBuilder.build(requireContext()), requireContext().assets)
    }
    /**
     * Kept only in list mode, where the native ad lives, so onDestroyView can release it.
     */
    private var listAdapter: RadioListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btnMenu).setOnClickListener { (activity as MainActivity).openMenu() }
        val recycler: RecyclerView = view.findViewById(R.id.rvRadios)
        // 8 dp in pixels, for example 16 at density 2.
        recycler.addItemDecoration(SpacingItemDecoration((8 * resources.displayMetrics.density).toInt()))
        val requestBuilder = GlideSupport.glideWith(this).asDrawable()
        val toggleFavorite = { radio: Radio -> radiosViewModel.toggleFavorite(radio) }
        // Missing arguments or a false flag give the list.
        if (arguments?.getBoolean("grid") == true) {
            val adapter = RadioGridAdapter(requestBuilder)
            adapter.setClickListener(toggleFavorite)
            adapter.setLongClickListener { pick(it, adapter::setSelectedId) }
            show(recycler, GridLayoutManager(context, 2), adapter, adapter::setRadios, adapter::setSelectedId)
        } else {
            val adapter = RadioListAdapter(requestBuilder)
            listAdapter = adapter
            adapter.setClickListener(toggleFavorite)
            adapter.setLongClickListener { pick(it, adapter::setSelectedId) }
            show(recycler, LinearLayoutManager(context), adapter, adapter::setRadios, adapter::setSelectedId)
        }
    }

    /**
     * The adapter must be both a ListAdapter and a preload provider of StorageReferences, so one
     * routine serves both kinds.
     */
    private fun <A> show(
        recycler: RecyclerView,
        layoutManager: RecyclerView.LayoutManager,
        adapter: A,
        setRadios: (List<Radio>) -> Unit,
        setSelectedId: (String?) -> Unit
    ) where A : ListAdapter<Radio, *>, A : ListPreloader.PreloadModelProvider<StorageReference> {
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        // Preload targets are 120 dp squares, for example 240 px at density 2, requested for the
        // 10 items beyond those visible.
        val size = (120 * resources.displayMetrics.density).toInt()
        recycler.addOnScrollListener(RecyclerViewPreloader(this, adapter, FixedPreloadSizeProvider(size, size), 10))
        // submitList diffs the rows, and setRadios gives the adapter the same list as well. The
        // selection is reapplied from the player on each emission, so a favourite toggle keeps the
        // highlight.
        radiosViewModel.radios.observe(viewLifecycleOwner) { radios ->
            adapter.submitList(radios)
            setRadios(radios)
            setSelectedId(audioPlayerViewModel.currentRadio.value?.id)
        }
    }

    /**
     * Playback starts before navigating, so the details open with the picked radio current. The
     * false argument selects the details without the track panel.
     */
    private fun pick(radio: Radio, setSelectedId: (String?) -> Unit) {
        audioPlayerViewModel.play(radio)
        setSelectedId(radio.id)
        findNavController().navigate(R.id.radioDetailsFragment, RadioDetailsFragmentArgs(false).toBundle())
    }

    override fun onDestroyView() {
        // The ad is released with the view. Clearing the field means a later grid view releases
        // nothing.
        listAdapter?.destroyNativeAd()
        listAdapter = null
        super.onDestroyView()
    }
}
