package com.google.firebase.storage

import java.io.File

/**
 * Stand-in for Firebase Storage, which is not served here: its references resolve to files under
 * the folder that the setting storage.dir names (default stubs/data/storage).
 */
class FirebaseStorage private constructor(private val root: File) {
    val reference get() = StorageReference(root, "")

    companion object {
        // A new instance per call; Firebase caches one per app.
        fun getInstance() = FirebaseStorage(File(System.getProperty("storage.dir", "stubs/data/storage")))
    }
}
