/*
 * Key selector that ignores its item and always returns null.
 */
package com.pelralix.tuauto.ui.screens

private val DefaultItemKey: (Any?) -> Any? = { null }
