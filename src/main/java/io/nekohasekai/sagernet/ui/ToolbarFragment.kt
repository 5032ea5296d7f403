/*
 * Base fragment whose onKeyDown returns false, leaving keys unconsumed unless a subclass overrides
 * it.
 */
package io.nekohasekai.sagernet.ui

import android.view.KeyEvent
import androidx.fragment.app.Fragment

abstract class ToolbarFragment : Fragment() {

    open fun onKeyDown(keyCode: Int, event: KeyEvent) = false
}
