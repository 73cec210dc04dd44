/*
 * Lists the languages on offer, each pairing a short id with a locale-style iso code and a title
 * string resource. A caller that holds only the short id gets the matching entry through fromId,
 * which returns null when nothing matches, so the caller must pick its own default.
 */
package app.verification3

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bravirex.metamap_sdk.R

/**
 * The ids are unique among the entries, so fromId matches at most one; the flag drawable is
 * private to the enum, unlike the title resource.
 */
internal enum class Language(val id: String, val iso: String, @StringRes val titleRes: Int, @DrawableRes private val imageRes: Int) {
    GERMAN(
        id = "de",
        iso = "de_DE",
        titleRes = R.string.metamap_title_german,
        imageRes = R.drawable.metamap_ic_flag_germany,
    ),
    ENGLISH(
        id = "en",
        iso = "en_US",
        titleRes = R.string.metamap_title_english,
        imageRes = R.drawable.metamap_ic_flag_england,
    ),
    SPANISH(
        id = "es",
        iso = "es_MX",
        titleRes = R.string.metamap_title_spanish,
        imageRes = R.drawable.metamap_ic_flag_spain,
    ),
    FRENCH(
        id = "fr",
        iso = "fr_FR",
        titleRes = R.string.metamap_title_french,
        imageRes = R.drawable.metamap_ic_flag_france,
    ),
    ITALIAN(
        id = "it",
        iso = "it_IT",
        titleRes = R.string.metamap_title_italian,
        imageRes = R.drawable.metamap_ic_flag_italy,
    ),
    PORTUGUESE(
        id = "pt",
        iso = "pt_PT",
        titleRes = R.string.metamap_title_portuguese,
        imageRes = R.drawable.metamap_ic_flag_brazil,
    ),
    RUSSIAN(
        id = "ru",
        iso = "ru_RU",
        titleRes = R.string.metamap_title_russian,
        imageRes = R.drawable.metamap_ic_flag_russia,
    ),
    TURKISH(
        id = "tr",
        iso = "tr_TR",
        titleRes = R.string.metamap_title_turkish,
        imageRes = R.drawable.metamap_ic_flag_turkey,
    ),
    POLISH(
        id = "pl",
        iso = "pl_PL",
        titleRes = R.string.metamap_title_polish,
        imageRes = R.drawable.metamap_ic_flag_poland,
    ),
    THAI(
        id = "th",
        iso = "th_TH",
        titleRes = R.string.metamap_title_thai,
        imageRes = R.drawable.metamap_ic_flag_thailand,
    );

    companion object {
        /**
         * Compares the whole id exactly, case included, so "de" finds GERMAN while "DE" or "de_DE"
         * find nothing; a null id also returns null, since no entry has a null id.
         */
        fun fromId(id: String?): Language? {
            return values().firstOrNull { it.id == id }
        }
    }

}
