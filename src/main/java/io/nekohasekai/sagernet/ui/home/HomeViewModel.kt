/*
 * Holds one text value, set at construction and exposed read-only as LiveData.
 */
package io.nekohasekai.sagernet.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class HomeViewModel {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
