/*
 * Exposes every stored radio as domain objects in insertion order. Writes go through the DAO on
 * plain threads, since its count, insert and update calls block.
 */
package com.seldefen.cubaradios.radios

import android.content.res.AssetManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.seldefen.cubaradios.database.AppDatabase
import com.seldefen.cubaradios.database.entity.RadioEntity
import com.seldefen.cubaradios.database.entity.RadioEntityMapper
import com.seldefen.cubaradios.domain.Radio
import org.json.JSONArray
import kotlin.concurrent.thread

class RadiosViewModel(database: AppDatabase, assets: AssetManager) : ViewModel() {
    private val dao = database.radioDao()

    /**
     * Each emission of the table is mapped row by row into Radio objects.
     */
    val radios: LiveData<List<Radio>> =
        Transformations.map(dao.getRadios()) { it.map(RadioEntityMapper::toRadio) }

    init {
        // The bundled radios fill the database the first time it is empty.
        thread {
            // Runs off the main thread. A nonempty table is left alone, so favourites survive
            // later launches.
            if (dao.count() == 0) {
                val json = JSONArray(assets.open("radios.json").bufferedReader().use { it.readText() })
                dao.insertAll((0 until json.length()).map { i ->
                    json.getJSONObject(i).run {
                        // favorized is not read from the file, so every bundled radio starts
                        // unfavourited.
                        RadioEntity(
                            getString("id"), getString("name"), getString("slogan"), getString("tags"),
                            getString("extraInfo"), false, getString("genre"), getBoolean("unavailable"),
                            getString("stream")
                        )
                    }
                })
            }
        }
    }

    fun toggleFavorite(radio: Radio) {
        // Writes the negation of the snapshot it was handed, for example favorized false becomes
        // true. The radios LiveData then re-emits.
        thread { dao.setFavorite(radio.id, !radio.favorized) }
    }
}
