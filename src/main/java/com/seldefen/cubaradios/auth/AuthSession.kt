package com.seldefen.cubaradios.auth

/** The signed-in user's uid; empty until MainActivity has signed in. */
object AuthSession {
    private var uid = ""

    fun getUid() = uid

    /**
     * Not synchronised; written in MainActivity.onCreate.
     */
    fun setUid(uid: String) {
        this.uid = uid
    }
}
