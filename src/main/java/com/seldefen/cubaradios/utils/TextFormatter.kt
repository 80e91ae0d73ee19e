package com.seldefen.cubaradios.utils

object TextFormatter {
    /** Display form of a name: trimmed, each word's first letter upper case, the rest as given. */
    fun format(text: String) = text.trim().split(" ").joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
}
