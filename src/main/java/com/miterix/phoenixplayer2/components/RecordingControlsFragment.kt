/*
 * Declares an empty fragment with no layout or behavior of its own.
 */
package com.miterix.phoenixplayer2.components

import androidx.fragment.app.Fragment

class RecordingControlsFragment : Fragment()
