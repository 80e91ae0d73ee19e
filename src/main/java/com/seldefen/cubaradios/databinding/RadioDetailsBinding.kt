package com.seldefen.cubaradios.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldefen.cubaradios.R

/**
 * The views that both details layouts hold, bound as the data binding compiler (which needs the
 * Android Gradle plugin) would bind them. The layouts bind no expressions.
 */
abstract class RadioDetailsBinding(root: View) : ViewDataBinding(null, root, 0) {
    /**
     * An id the layout lacks yields null, and these non-null fields then throw, so both layouts
     * must hold every one.
     */
    val ivRadioLogo: ImageView = root.findViewById(R.id.ivRadioLogo)
    val btnBack: Button = root.findViewById(R.id.btnBack)
    val btnMenu: Button = root.findViewById(R.id.btnMenu)
    val btnFavorite: ImageButton = root.findViewById(R.id.btnFavorite)
    val tvRadioName: TextView = root.findViewById(R.id.tvRadioName)
    val tvRadioSlogan: TextView = root.findViewById(R.id.tvRadioSlogan)
    val tvRadioTags: TextView = root.findViewById(R.id.tvRadioTags)
    val tvRadioExtraInfo: TextView = root.findViewById(R.id.tvRadioExtraInfo)

    init {
        // Tags the root so DataBindingUtil.getBinding(root) finds this binding.
        setRootTag(root)
    }

    /**
     * No layout variables exist, so every set is refused.
     */
    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun invalidateAll() {
        requestRebind()
    }

    override fun hasPendingBindings() = false
}
