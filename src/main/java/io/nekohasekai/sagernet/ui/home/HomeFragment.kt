/*
 * Inflates the home screen through view binding and wires its two controls. Tapping the line row
 * asks the hosting activity to open the line list, and the connect button only logs the tap. The
 * binding exists between onCreateView and onDestroyView. The getter force-unwraps the nullable
 * field, so reading it outside that window throws.
 */
package io.nekohasekai.sagernet.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.databinding.FragmentHomeBinding
import io.nekohasekai.sagernet.ui.MainActivitys

class HomeFragment : Fragment(){

    private var _binding: FragmentHomeBinding? = null

    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The safe cast means the tap does nothing when the fragment is hosted by an activity
        // other than MainActivitys.
        root.findViewById<LinearLayout>(R.id.line_btn).setOnClickListener {
            (activity as? MainActivitys)?.goToLineList()
        }
        root.findViewById<MaterialButton>(R.id.connect_btn).setOnClickListener {
            Log.e("HomeFragment", "ConnectClick")

        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment object
        // itself can live on, for example on the back stack.
        _binding = null
    }
}
