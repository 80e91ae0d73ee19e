/*
 * Creates a RadiosViewModel whatever class is asked for. A null database or assets throws at
 * creation, not when the factory is built.
 */
package com.seldefen.cubaradios.radios

import android.content.res.AssetManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldefen.cubaradios.database.AppDatabase

class RadiosViewModelFactory(
    private val database: AppDatabase?,
    private val assets: AssetManager?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RadiosViewModel(database!!, assets!!) as T
}
