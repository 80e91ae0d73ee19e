/*
 * Each update numbers its request and searches on a daemon thread. The result is delivered on that
 * worker thread, and only if no later update or release has bumped the counter meanwhile.
 */
package com.seldefen.cubaradios.services

import com.seldefen.cubaradios.domain.ITunesTrack
import com.seldefen.cubaradios.domain.Track
import org.json.JSONObject
import timber.log.Timber
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/** Looks a track up in the iTunes Search API off the main thread; only the latest request answers. */
class TrackUpdater {

    interface ITunesTrackCallback {
        fun onTrackFetched(trackResponse: ITunesTrack)
    }

    @Volatile
    private var request = 0

    fun update(callback: ITunesTrackCallback, track: Track?) {
        if (track == null) return
        // For example, update A gets 1 and update B gets 2; A's answer then sees 1 != 2 and is
        // dropped.
        val current = ++request
        thread(isDaemon = true) {
            // A network or JSON failure is logged and treated as no match.
            val found = runCatching { search(track) }.onFailure { Timber.w(it) }.getOrNull()
            if (found != null && current == request) callback.onTrackFetched(found)
        }
    }

    /** Drops the answers of the requests made so far. */
    fun release() {
        request++
    }

    private fun search(track: Track): ITunesTrack? {
        // An empty artist leaves only the title after trimming, for example "Chan Chan" is encoded
        // as Chan+Chan.
        val term = URLEncoder.encode("${track.artist} ${track.title}".trim(), "UTF-8")
        val address = System.getProperty(SEARCH_URL, DEFAULT_SEARCH_URL)
        val results = JSONObject(URL("$address?term=$term&entity=song&limit=1").readText()).getJSONArray("results")
        if (results.length() == 0) return null
        // Only the first result is read. optString with a null fallback leaves absent fields null.
        return results.getJSONObject(0).run {
            ITunesTrack(
                optString("artworkUrl100", null), optString("artistName", null), optString("trackName", null),
                optString("collectionName", null), optString("releaseDate", null)
            )
        }
    }

    companion object {
        const val SEARCH_URL = "itunes.search.url"
        const val DEFAULT_SEARCH_URL = "https://itunes.apple.com/search"
    }
}
