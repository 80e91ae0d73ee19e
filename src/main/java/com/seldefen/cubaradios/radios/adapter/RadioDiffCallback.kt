/*
 * Rows match by id and redraw only when any field differs, such as favorized after a star tap.
 */
package com.seldefen.cubaradios.radios.adapter

import androidx.recyclerview.widget.DiffUtil
import com.seldefen.cubaradios.domain.Radio

class RadioDiffCallback : DiffUtil.ItemCallback<Radio>() {
    override fun areItemsTheSame(oldItem: Radio, newItem: Radio) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Radio, newItem: Radio) = oldItem == newItem
}
