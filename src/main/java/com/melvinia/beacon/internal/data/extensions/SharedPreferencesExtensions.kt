/*
 * Reads a string preference and gives an empty string when the key is absent.
 */
package com.melvinia.beacon.internal.data.extensions

import android.content.SharedPreferences

fun SharedPreferences.getStringOrEmpty(key: String): String = getString(key, null).orEmpty()
