/*
 * Inflates the proxy line layout through view binding and adds no behavior of its own. The binding
 * is assigned in onCreateView and read through a getter that force-unwraps it, so any read before
 * inflation throws.
 */
package io.nekohasekai.sagernet.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.nekohasekai.sagernet.databinding.LayoutProxyLineBinding

class ProxyLineFragment : Fragment() {

    private var _binding: LayoutProxyLineBinding? = null

    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = LayoutProxyLineBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
