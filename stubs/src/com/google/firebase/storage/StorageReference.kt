package com.google.firebase.storage

import java.io.File

/** Stand-in for a Firebase Storage reference: a path under the storage folder. */
class StorageReference internal constructor(private val root: File, val path: String) {
    val file get() = File(root, path)

    fun child(pathString: String) =
        StorageReference(root, "${path.trimEnd('/')}/${pathString.trimStart('/')}".trimStart('/'))

    /**
     * The root folder's name takes the bucket's place.
     */
    override fun toString() = "gs://${root.name}/$path"
}
