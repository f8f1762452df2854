/*
 * A plain ListView subclass that gives the cart list its own type.
 */
package com.vajro.widget.verticallist.cart

import android.content.Context
import android.widget.ListView

class CartListView(context: Context) : ListView(context)
