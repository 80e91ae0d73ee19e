package com.seldefen.cubaradios.radios

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** The arguments of RadioDetailsFragment, as the Safe Args plugin generates them. */
data class RadioDetailsFragmentArgs(val withTrack: Boolean = false) : NavArgs {
    /**
     * The key must match the navigation argument's name; a missing key reads as false.
     */
    fun toBundle(): Bundle = bundleOf("withTrack" to withTrack)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RadioDetailsFragmentArgs(bundle.getBoolean("withTrack", false))
    }
}
