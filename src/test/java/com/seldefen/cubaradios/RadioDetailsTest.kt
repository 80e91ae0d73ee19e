/*
 * Drives the details screen against StubServer. It covers the radio's texts and logo, the Back and
 * menu buttons, and a favourite star that persists. It also covers the with-track form filled from
 * the catalogue or the stream, and TextFormatter.
 */
package com.seldefen.cubaradios

import android.view.View
import android.widget.ImageView
import com.seldefen.cubaradios.domain.ITunesTrack
import com.seldefen.cubaradios.radios.RadioDetailsFragment
import com.seldefen.cubaradios.utils.TextFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import java.text.DateFormat
import java.util.GregorianCalendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RadioDetailsTest {
    @Test
    fun detailsShowTheRadioWithBackAndMenu() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(0)
        val details = activity.window.decorView
        // Details fill in asynchronously, so the last field is awaited before the others are read.
        waitUntil { details.text(R.id.tvRadioExtraInfo) == "Nationwide since 1958" }
        assertEquals(listOf("Radio Rebelde", "La emisora de la revolución", "news, sports, music"),
            listOf(R.id.tvRadioName, R.id.tvRadioSlogan, R.id.tvRadioTags).map(details::text))
        waitUntil { activity.findViewById<ImageView>(R.id.ivRadioLogo).shows("fullsize/rebelde.webp") }
        activity.findViewById<View>(R.id.btnMenu).performClick()
        // The details' menu button must open the activity's drawer.
        waitUntil { activity.menuOpen(true) }
        activity.findViewById<View>(R.id.btnBack).performClick()
        // Back returns to the radios list, which shows rows again.
        waitUntil { activity.radios().childCount > 0 }
    }

    @Test
    fun starInDetailsStaysFlipped() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(0)
        val star = { activity.findViewById<ImageView>(R.id.btnFavorite) }
        // Waits until the star is drawn and not gold, meaning the radio starts unfavourited.
        waitUntil { star().centerPixel().let { it != null && it != GOLD_STAR } }
        star().performClick()
        waitUntil { star().centerPixel() == GOLD_STAR }
        activity.findViewById<View>(R.id.btnBack).performClick()
        waitUntil { activity.radios().childCount > 0 }
        activity.pick(0)
        // Picking again opens new details, so gold here means the flip was stored, not just drawn.
        waitUntil { star().centerPixel() == GOLD_STAR }
    }

    @Test
    fun detailsWithTrackShowTheCatalogueOrTheStream() = StubServer().configure().use {
        val activity = startApp()
        activity.openTrack("Chan Chan")
        val shown = { ids: List<Int> -> ids.map(activity.window.decorView::text) }
        waitUntil { shown(listOf(R.id.tvTrackAlbum)) == listOf("Buena Vista Social Club") }
        // GregorianCalendar months count from 0, so 8 is September. The release date must show as
        // 16 September 1997 in the default locale's long format.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(GregorianCalendar(1997, 8, 16).time), shown(listOf(R.id.tvTrackYear))[0])
        // The artwork comes from the stub catalogue; its centre pixel is checked against a fixed
        // colour.
        waitUntil { activity.findViewById<ImageView>(R.id.ivTrackArtwork).centerPixel() == 0xFFB42828.toInt() }
        val details = activity.screen() as RadioDetailsFragment
        val trackTexts = listOf(R.id.tvTrackTitle, R.id.tvTrackArtist, R.id.tvTrackYear)
        // names of two characters or fewer fall back to the stream's, a bare date clears the year
        details.onTrackFetched(ITunesTrack(null, "AB", "CD", "Album", "1997-09-16"))
        val stream = activity.player().currentTrack.value!!
        assertEquals(listOf(stream.title, stream.artist, ""), shown(trackTexts))
        // Lower-case catalogue names must come out capitalised word by word.
        details.onTrackFetched(ITunesTrack(null, "compay segundo", "macusa", "Album", "1997-09-16T07:00:00Z"))
        assertEquals(listOf("Macusa", "Compay Segundo"), shown(trackTexts).take(2))
        activity.openTrack("Macusa")
        assertEquals(listOf("Macusa", "Compay Segundo", ""), shown(listOf(R.id.tvTrackTitle, R.id.tvTrackArtist, R.id.tvTrackAlbum)))
        // an answer posted while the details show, that runs after Back has destroyed their view
        val last = activity.screen() as RadioDetailsFragment
        activity.findViewById<View>(R.id.btnBack).performClick()
        thread { last.onTrackFetched(ITunesTrack(null, "compay segundo", "chan chan", null, null)) }.join()
        // join makes the late answer finish before the destroyed view is awaited.
        waitUntil { last.view == null }
    }

    @Test
    fun textFormatterCapitalisesEachWord() {
        // Leading and trailing spaces are removed, and each word gets an upper-case first letter.
        assertEquals("Chan Chan De Compay", TextFormatter.format("  chan chan de compay "))
        // Only first letters change, so an inner capital stays as given.
        assertEquals("McDonald", TextFormatter.format("mcDonald"))
    }
}
