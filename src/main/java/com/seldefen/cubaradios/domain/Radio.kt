/*
 * Domain radio with the same fields as RadioEntity. Data-class equality over all of them drives
 * the adapters' content diff.
 */
package com.seldefen.cubaradios.domain

data class Radio(
    val id: String,
    val name: String,
    val slogan: String,
    val tags: String,
    val extraInfo: String,
    val favorized: Boolean,
    val genre: String,
    val unavailable: Boolean,
    val stream: String
)
