package com.firebase.ui.storage.images

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.firebase.storage.StorageReference
import java.io.File
import java.io.InputStream

/** Stand-in for FirebaseUI's Glide loader: loads the file behind a reference of the storage stand-in. */
class FirebaseImageLoader(private val files: ModelLoader<File, InputStream>) : ModelLoader<StorageReference, InputStream> {
    /**
     * Unlike FirebaseUI, which downloads from Firebase Storage, this stub reads the reference's
     * file via Glide.
     */
    override fun buildLoadData(model: StorageReference, width: Int, height: Int, options: Options) =
        files.buildLoadData(model.file, width, height, options)

    override fun handles(model: StorageReference) = true

    class Factory : ModelLoaderFactory<StorageReference, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory) =
            FirebaseImageLoader(multiFactory.build(File::class.java, InputStream::class.java))

        override fun teardown() {}
    }
}
