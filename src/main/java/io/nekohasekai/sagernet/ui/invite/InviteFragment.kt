/*
 * Inflates the invite screen layout through view binding when the fragment's view is created and
 * drops the binding when the view is destroyed, so the binding lives only as long as the view.
 */
package io.nekohasekai.sagernet.ui.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.nekohasekai.sagernet.databinding.FragmentInviteBinding

class InviteFragment : Fragment() {

    private var _binding: FragmentInviteBinding? = null

    private val binding get() = _binding!!
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View  {

        _binding = FragmentInviteBinding.inflate(inflater, container, false)
        return binding.root

    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
