package com.seldefen.cubaradios.databinding

import android.view.View

/** Binding of fragment_radio_details_no_track. */
class RadioNoTrackBinding(root: View) : RadioDetailsBinding(root)
