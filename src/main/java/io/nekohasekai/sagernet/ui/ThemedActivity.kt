/*
 * Base activity that passes both constructors through; snackbar builds a long Snackbar on the
 * content view, which the caller must still show.
 */
package io.nekohasekai.sagernet.ui

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar

abstract class ThemedActivity : AppCompatActivity {

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    fun snackbar(text: CharSequence): Snackbar =
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
}
