/*
 * Runs the player against StubServer. The first radio's ICY titles must become the current track
 * and reach the bar, and stop then play must restart the stream. toTrack must split titles into
 * artist and title.
 */
package com.seldefen.cubaradios

import android.view.View
import android.widget.Button
import com.seldefen.cubaradios.audioplayer.AudioPlayerViewModel
import com.seldefen.cubaradios.domain.Track
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    @Test
    fun streamTitlesBecomeTheCurrentTrack() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(0)
        val player = activity.player()
        assertEquals("Radio Rebelde", player.currentRadio.value?.name)
        waitUntil(30) { player.currentTrack.value == Track("Chan Chan", "Buena Vista Social Club") }
        val bar = activity.findViewById<View>(R.id.lPlayer)
        assertEquals("Radio Rebelde", bar.text(R.id.tvPlayerRadio))
        assertEquals("Buena Vista Social Club - Chan Chan", bar.text(R.id.tvPlayerTrack))
        // The next title must also arrive, so metadata keeps updating after the first one.
        waitUntil(30) { player.currentTrack.value == Track("Macusa", "Compay Segundo") }
    }

    @Test
    fun stopAndPlayRestartTheStream() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(0)
        waitUntil(30) { activity.player().currentTrack.value?.title == "Macusa" }
        val button = activity.findViewById<Button>(R.id.btnPlayStop)
        // Stop flips the label at once, since playing is set synchronously.
        button.performClick()
        assertEquals("Play", button.text)
        button.performClick()
        assertEquals("Stop", button.text)
        // After play, the stream is prepared again and its first title, "Chan Chan", comes back.
        waitUntil(8) { activity.player().currentTrack.value?.title == "Chan Chan" }
    }

    @Test
    fun streamTitleSplitsIntoArtistAndTitle() {
        assertEquals(Track("Chan Chan", "Compay Segundo"), AudioPlayerViewModel.toTrack("Compay Segundo - Chan Chan"))
        // With no separator, the text is trimmed and the artist left empty.
        assertEquals(Track("Chan Chan", ""), AudioPlayerViewModel.toTrack(" Chan Chan "))
    }
}
