/*
 * Player bar bound to the activity-wide AudioPlayerViewModel. It only observes the radio, track
 * and playing state and forwards button taps to playOrStop. A tap anywhere else on the bar opens
 * the details in their with-track form.
 */
package com.seldefen.cubaradios.audioplayer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import com.seldefen.cubaradios.R
import com.seldefen.cubaradios.radios.RadioDetailsFragmentArgs

/** The player bar: the current radio and track, play/stop, and a tap opens the details with track. */
class AudioPlayerFragment : Fragment(R.layout.fragment_audio_player) {

    private val viewModel: AudioPlayerViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val radioView: TextView = view.findViewById(R.id.tvPlayerRadio)
        val trackView: TextView = view.findViewById(R.id.tvPlayerTrack)
        val button: Button = view.findViewById(R.id.btnPlayStop)
        viewModel.currentRadio.observe(viewLifecycleOwner) { radioView.text = it.name }
        viewModel.currentTrack.observe(viewLifecycleOwner) {
            // Empty parts are dropped before joining. For example, Track("Chan Chan", "") shows
            // "Chan Chan", while a full track shows "Buena Vista Social Club - Chan Chan".
            trackView.text = listOf(it.artist, it.title).filter(String::isNotEmpty).joinToString(" - ")
        }
        viewModel.playing.observe(viewLifecycleOwner) { button.setText(if (it) R.string.stop else R.string.play) }
        button.setOnClickListener { viewModel.playOrStop() }
        view.setOnClickListener {
            // The controller is looked up from the activity by the navHost id rather than from
            // this fragment.
            requireActivity().findNavController(R.id.navHost)
                .navigate(R.id.radioDetailsFragment, RadioDetailsFragmentArgs(true).toBundle())
        }
    }
}
