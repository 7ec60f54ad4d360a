package com.miterix.phoenixplayer2.components

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.ActivityMainBinding
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.utils.TrialEnforcer

/**
 * The portal list. PortalFragment (the grid of saved portals and the add tile) is the base screen;
 * ActionFragment, PortalEditFragment and LoadFragment go on the back stack above it, so BACK
 * returns to the grid and PortalEditFragment pops them all once a portal is saved.
 */
class MainActivity : FragmentActivity() {

    val repository: PortalRepository by lazy { PortalRepository(applicationContext) }

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrialEnforcer.enforce(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PortalFragment())
                .commit()
        }
    }

    /** Shows [fragment] in place of the current screen; BACK brings that screen back. */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
