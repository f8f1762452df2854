/*
 * An order holds its checkout id, total and lines; each line carries its selling price, paid and
 * free quantities, and unit price.
 */
package com.vajro.model

class Order(val checkoutID: String, val totalPrice: String, val orderedItems: List<OrderedItem>)

class OrderedItem(
    val name: String,
    val optionString: String,
    val sellingPrice: String,
    val quantity: Int,
    val freeQuantity: Int,
    val imageUrl: String,
    val original_unit_price: Float
)
