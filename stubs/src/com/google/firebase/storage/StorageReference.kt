package com.google.firebase.storage

import java.io.File
import java.io.InputStream

/** Stand-in for a Firebase Storage reference: a path under the storage folder. */
class StorageReference internal constructor(private val root: File, val path: String) {
    fun child(pathString: String) =
        StorageReference(root, "${path.trimEnd('/')}/${pathString.trimStart('/')}".trimStart('/'))

    fun openStream(): InputStream = File(root, path).inputStream()

    override fun toString() = "gs://${root.name}/$path"
}
