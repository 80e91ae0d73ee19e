/*
 * Hands out a Glide RequestManager after making sure the current Glide singleton can load Firebase
 * StorageReference images.
 */
package com.seldefen.cubaradios.glide

import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference
import java.io.InputStream

object GlideSupport {
    private var registeredOn: Glide? = null

    /** Glide for the fragment, able to load a StorageReference. */
    fun glideWith(fragment: Fragment): RequestManager {
        val glide = Glide.get(fragment.requireContext())
        // Registration is tied to the Glide instance. Appending again on the same one would add a
        // duplicate loader, and a new instance starts without it.
        if (registeredOn !== glide) {
            glide.registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
            registeredOn = glide
        }
        return Glide.with(fragment)
    }
}
