/*
 * Checks that a fresh start lists each radio name from radios.json in file order. The tall screen
 * qualifier gives room for every row.
 */
package com.seldefen.cubaradios

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class AppTest {
    @Test
    fun startListsTheRadiosOfTheDataFile() {
        val json = JSONArray(File("src/main/assets/radios.json").readText())
        val names = (0 until json.length()).map { json.getJSONObject(it).getString("name") }
        val activity = startApp()
        // The table fills on a worker thread, so the rows are awaited before comparing.
        waitUntil { activity.rowTexts(R.id.tvRadioItemName).size == names.size }
        assertEquals(names, activity.rowTexts(R.id.tvRadioItemName))
    }
}
