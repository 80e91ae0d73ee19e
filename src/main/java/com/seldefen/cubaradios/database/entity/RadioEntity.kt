/*
 * Row of the radios table keyed by id. Its fields match Radio one to one, and favorized is the
 * only column the DAO updates.
 */
package com.seldefen.cubaradios.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "radios")
data class RadioEntity(
    @PrimaryKey val id: String,
    val name: String,
    val slogan: String,
    val tags: String,
    val extraInfo: String,
    val favorized: Boolean,
    val genre: String,
    val unavailable: Boolean,
    val stream: String
)
