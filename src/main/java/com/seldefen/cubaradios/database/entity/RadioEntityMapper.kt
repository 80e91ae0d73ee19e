/*
 * Turns a stored row into a Radio, passing each field positionally in the same order.
 */
package com.seldefen.cubaradios.database.entity

import com.seldefen.cubaradios.domain.Radio

object RadioEntityMapper {
    fun toRadio(entity: RadioEntity) = with(entity) {
        Radio(id, name, slogan, tags, extraInfo, favorized, genre, unavailable, stream)
    }
}
