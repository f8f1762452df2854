/*
 * Passes the cart view and its layout params to cartHeightUpdate on the main dispatcher,
 * suspending the caller until that call returns.
 */
package app.media

import android.view.ViewGroup
import com.vajro.widget.verticallist.cart.CartListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateCartHeight(view: CartListView, params: ViewGroup.LayoutParams) =
    withContext(Dispatchers.Main) {
        cartHeightUpdate(view, params)
    }
