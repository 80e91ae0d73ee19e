/*
 * Room queries on the radios table: observable reads for the whole list and for one radio, plus
 * blocking count, insert and favourite update.
 */
package com.seldefen.cubaradios.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.seldefen.cubaradios.database.entity.RadioEntity

@Dao
interface RadioDao {
    /**
     * rowid follows insertion order, so the list keeps the order the rows were inserted in.
     */
    @Query("SELECT * FROM radios ORDER BY rowid")
    fun getRadios(): LiveData<List<RadioEntity>>

    @Query("SELECT * FROM radios WHERE id = :id")
    fun getRadio(id: String): LiveData<RadioEntity?>

    @Query("SELECT COUNT(*) FROM radios")
    fun count(): Int

    @Insert
    fun insertAll(radios: List<RadioEntity>)

    @Query("UPDATE radios SET favorized = :favorized WHERE id = :id")
    fun setFavorite(id: String, favorized: Boolean)
}
