package com.miterix.phoenixplayer2.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.miterix.phoenixplayer2.databinding.FragmentActionBinding
import com.miterix.phoenixplayer2.model.Portal
import kotlinx.coroutines.launch

/**
 * The actions on one portal of MainActivity's grid: Connect imports its playlist (LoadFragment),
 * Edit opens the form on it (PortalEditFragment), Delete removes it and returns to the grid.
 * Like PortalEditFragment, the null default keeps the no-argument constructor; a portal passed here
 * is not restored when the framework recreates the fragment.
 */
class ActionFragment(private var portal: Portal? = null) : Fragment() {
    private lateinit var binding: FragmentActionBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentActionBinding.inflate(inflater, container, false)
        val main = activity as MainActivity
        binding.actionConnect.setOnClickListener {
            portal?.let { main.showFragment(LoadFragment(it)) }
        }
        binding.actionEdit.setOnClickListener {
            main.showFragment(PortalEditFragment(portal))
        }
        binding.actionDelete.setOnClickListener {
            val deleted = portal ?: return@setOnClickListener
            lifecycleScope.launch {
                main.repository.delete(deleted)
                main.supportFragmentManager.popBackStack()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionConnect.requestFocus()
    }
}
