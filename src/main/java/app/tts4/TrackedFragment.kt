package app.tts4

import androidx.fragment.app.Fragment

/**
 * Base of the home tabs and the catalogue pages: a plain AndroidX fragment, so these screens are
 * hosted, recreated and shown or hidden by the FragmentManager like any other fragment.
 */
open class TrackedFragment : Fragment()
