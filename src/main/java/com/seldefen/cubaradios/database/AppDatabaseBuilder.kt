package com.seldefen.cubaradios.database

import android.content.Context
import androidx.room.Room

/** One database per application, so every screen observes the writes of the others. */
object AppDatabaseBuilder {
    private var instance: AppDatabase? = null
    private var application: Context? = null

    /**
     * Synchronized, so two first callers cannot open two databases.
     */
    @Synchronized
    fun build(context: Context): AppDatabase {
        val app = context.applicationContext
        // By identity: a new application, as each Robolectric test gets, opens a fresh database.
        if (application !== app) {
            instance = Room.databaseBuilder(app, AppDatabase::class.java, "radios.db").build()
            application = app
        }
        return instance!!
    }
}
