/*
 * Hosts the navigation graph and a side drawer whose two entries replace the back stack with the
 * radios screen, as a list or a grid. Fragments open the drawer through openMenu.
 */
package com.seldefen.cubaradios

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.google.firebase.auth.FirebaseAuth
import com.seldefen.cubaradios.auth.AuthSession

class MainActivity : FragmentActivity() {

    private lateinit var drawer: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // The adapters read the uid once, when built, so sign-in comes before the radios screen.
        AuthSession.setUid(FirebaseAuth.getInstance().signInAnonymously().uid)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawer = findViewById(R.id.drawerLayout)
        findViewById<View>(R.id.tvMenuList).setOnClickListener { showRadios(false) }
        findViewById<View>(R.id.tvMenuGrid).setOnClickListener { showRadios(true) }
    }

    fun openMenu() {
        drawer.openDrawer(GravityCompat.START)
    }

    /**
     * Popping up to and including the graph root leaves no earlier screen under the new radios
     * screen. The drawer closes afterwards in either mode.
     */
    private fun showRadios(grid: Boolean) {
        findNavController(R.id.navHost).navigate(
            R.id.radiosFragment, bundleOf("grid" to grid),
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
        drawer.closeDrawer(GravityCompat.START)
    }
}
