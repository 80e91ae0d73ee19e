/*
 * Owns one ExoPlayer for the ViewModel's lifetime and exposes three read-only LiveData: the picked
 * radio, the track parsed from ICY titles, and whether playback was started. play records the
 * radio, sets the media to the base URL plus the radio's stream path, and starts it. The base URL
 * is the radio.stream.url system property or the local default. playOrStop toggles using the
 * playing flag, and onCleared releases the player.
 */
package com.seldefen.cubaradios.audioplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.domain.Track

/** Plays the picked radio's stream and publishes the track that its ICY metadata names. */
class AudioPlayerViewModel(application: Application) : AndroidViewModel(application) {
    private val radio = MutableLiveData<Radio>()
    private val track = MutableLiveData<Track>()
    private val streaming = MutableLiveData(false)
    val currentRadio: LiveData<Radio> = radio
    val currentTrack: LiveData<Track> = track
    val playing: LiveData<Boolean> = streaming

    private val player = SimpleExoPlayer.Builder(application).build().apply {
        addListener(object : Player.Listener {
            override fun onMetadata(metadata: Metadata) {
                // Every IcyInfo entry with a title replaces the track, so when one metadata holds
                // several, the last one wins.
                for (i in 0 until metadata.length()) {
                    (metadata[i] as? IcyInfo)?.title?.let { track.value = toTrack(it) }
                }
            }
        })
    }

    fun play(radio: Radio) {
        this.radio.value = radio
        player.setMediaItem(MediaItem.fromUri(System.getProperty(STREAM_URL, DEFAULT_STREAM_URL) + radio.stream))
        start()
    }

    fun playOrStop() {
        if (streaming.value == true) {
            player.stop()
            streaming.value = false
        } else if (radio.value != null) {
            start()
        }
    }

    private fun start() {
        // prepare runs on each start because stop leaves the player idle. playing turns true at
        // once, not when audio actually begins.
        player.prepare()
        player.play()
        streaming.value = true
    }

    override fun onCleared() {
        player.release()
    }

    companion object {
        const val STREAM_URL = "radio.stream.url"
        const val DEFAULT_STREAM_URL = "http://localhost:8000/stream/"

        /** "Artist - Title" as a Track; a title without " - " names no artist. */
        fun toTrack(streamTitle: String): Track {
            // Splits at the first " - " only. In "Compay Segundo - Chan Chan" it sits at index 14,
            // giving artist "Compay Segundo" and, from index 17, title "Chan Chan".
            val dash = streamTitle.indexOf(" - ")
            if (dash < 0) return Track(streamTitle.trim(), "")
            return Track(streamTitle.substring(dash + 3).trim(), streamTitle.substring(0, dash).trim())
        }
    }
}
