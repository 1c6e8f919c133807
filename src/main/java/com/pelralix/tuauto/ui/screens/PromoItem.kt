package com.pelralix.tuauto.ui.screens

/**
 * One promotion of the `Promo` collection as PromoScreen reads it; an empty imageUrl shows the
 * workshop's logo.
 */
data class PromoItem(
    val title: String,
    val description: String,
    val imageUrl: String,
)
