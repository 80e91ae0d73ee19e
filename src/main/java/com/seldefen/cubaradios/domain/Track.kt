/*
 * Track as the stream names it, title first; the artist is empty when the title had no separator.
 */
package com.seldefen.cubaradios.domain

data class Track(val title: String, val artist: String)
