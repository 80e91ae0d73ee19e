/*
 * Extends the shared details binding with the track panel and its artwork, title, artist, album
 * and year views, each looked up once when the binding is made. Because the fields are non-null, a
 * layout lacking any of these ids fails at construction.
 */
package com.seldefen.cubaradios.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.seldefen.cubaradios.R

/** Binding of fragment_radio_details: the radio and the current track. */
class RadioTrackBinding(root: View) : RadioDetailsBinding(root) {
    val lTrackInfo: LinearLayout = root.findViewById(R.id.lTrackInfo)
    val ivTrackArtwork: ImageView = root.findViewById(R.id.ivTrackArtwork)
    val tvTrackTitle: TextView = root.findViewById(R.id.tvTrackTitle)
    val tvTrackArtist: TextView = root.findViewById(R.id.tvTrackArtist)
    val tvTrackAlbum: TextView = root.findViewById(R.id.tvTrackAlbum)
    val tvTrackYear: TextView = root.findViewById(R.id.tvTrackYear)
}
