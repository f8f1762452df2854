/*
 * Applies the given layout params to a cart list view on the calling thread.
 */
package app.media

import android.view.ViewGroup
import com.vajro.widget.verticallist.cart.CartListView

fun cartHeightUpdate(view: CartListView, params: ViewGroup.LayoutParams) {
    view.layoutParams = params
}
