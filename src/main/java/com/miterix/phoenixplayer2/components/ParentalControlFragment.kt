/*
 * Keeps one pending action string in its arguments and checks the typed PIN against the adult
 * access PIN from UserPrefs. On a match it removes itself and then calls
 * TvActivity.onAuthenticated with that action. Cancelling removes it with no callback.
 */
package com.miterix.phoenixplayer2.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.FragmentParentalControlBinding
import com.miterix.phoenixplayer2.utils.UserPrefs

/**
 * The parental PIN dialog of TvActivity. The right code (the parent code of UserPrefs) closes it
 * and hands its action back to the activity; a wrong one is refused and cleared.
 */
class ParentalControlFragment : Fragment() {

    companion object {
        private const val ARG_ACTION = "action"

        /**
         * The action travels in the arguments rather than a constructor parameter, because the
         * framework recreates fragments through the empty constructor.
         */
        fun newInstance(action: String) = ParentalControlFragment().apply {
            arguments = Bundle().apply { putString(ARG_ACTION, action) }
        }
    }

    private lateinit var binding: FragmentParentalControlBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentalControlBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.parentalInputText.requestFocus()
        binding.parentalNegativeButton.setOnClickListener { close() }
        binding.parentalPositiveButton.setOnClickListener {
            // The input is trimmed and null-safe, so an empty field compares as an empty string.
            val pin = binding.parentalInputText.text?.toString()?.trim().orEmpty()
            if (pin == UserPrefs.getAdultAccessPin(requireContext())) {
                val action = requireArguments().getString(ARG_ACTION).orEmpty()
                // The activity is captured before close() removes the fragment. The hosting
                // activity must be TvActivity, because this cast throws otherwise.
                val tvActivity = activity as TvActivity
                close()
                tvActivity.onAuthenticated(action)
            } else {
                binding.parentalInputText.text?.clear()
                Toast.makeText(requireContext(), R.string.parental_wrong_pin, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun close() {
        // commit is asynchronous, so the fragment is still attached when onAuthenticated runs
        // right after this.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }
}
