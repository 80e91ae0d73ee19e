package com.google.firebase.auth

/** Stand-in for Firebase Auth, which is not served here: anonymous sign-in into one local account. */
class FirebaseAuth private constructor() {
    /**
     * Returns the user directly; Firebase returns a Task.
     */
    fun signInAnonymously() = FirebaseUser("anonymous")

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String)
