package com.melvinia.beacon.internal.presentation.extensions

import android.text.SpannableString
import android.text.util.Linkify

/** The text as it is (no HTML read), with its web addresses, emails and phone numbers made links. */
fun String.linkifyWithoutFromHtml(): CharSequence =
    SpannableString(this).also { Linkify.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS) }
