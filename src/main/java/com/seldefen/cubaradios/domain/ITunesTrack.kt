package com.seldefen.cubaradios.domain

/** One result of the iTunes Search API, under the API's field names. */
data class ITunesTrack(
    val artworkUrl100: String?,
    val artistName: String?,
    val trackName: String?,
    val collectionName: String?,
    val releaseDate: String?
)
