/*
 * An abstract base for the app's fragments that adds nothing to the support Fragment.
 */
package com.cylerix.jgrammar.fragment.abs

import android.support.v4.app.Fragment

abstract class AbsFragment : Fragment()
