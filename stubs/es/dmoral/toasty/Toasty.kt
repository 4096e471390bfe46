// Stand-in for the Toasty library: a plain Toast with the message, without the icon.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, message, duration)
}
