/*
 * Room database over the radios table alone, schema version 1, with RadioDao as its only access.
 */
package com.seldefen.cubaradios.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.seldefen.cubaradios.database.entity.RadioEntity

@Database(entities = [RadioEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun radioDao(): RadioDao
}
