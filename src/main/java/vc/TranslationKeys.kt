/*
 * String keys for translated texts, grouped into photo options, common buttons and checkout.
 */
package vc

object TranslationKeys {
    const val takePhoto = "take_photo"
    const val chooseFromGallery = "choose_from_gallery"
    const val addPhoto = "add_photo"
}

object CommonTranslationKeys {
    const val cancelButtonTitle = "cancel_button_title"
}

object CheckoutTranslationKeys {
    const val checkoutButtonTitle = "checkout_button_title"
}
