package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/** Stand-in for firebase-storage-ktx's entry point. */
val Firebase.storage: FirebaseStorage
    get() = FirebaseStorage.getInstance()
