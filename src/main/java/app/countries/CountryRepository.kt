/*
 * Builds a catalogue of Country entries with names from string resources, caches it, and answers
 * lookup, filtering and ordering requests against it. Every read goes through getCountries, which
 * first runs refreshCountries: when the language LocaleManager reports differs from its default
 * language, the locale is switched and the cache is rebuilt from buildCountries. filterByCodes,
 * findCountry and findCountryFromInputs select from that cache, and prioritizeCountries reorders a
 * given list so chosen codes come first. requiresRegion looks only at a code and a document type.
 * Constructing the repository already triggers the first build, through the defaultCountry
 * initializer.
 */
package app.countries

import android.app.Application
import app.verification3.CountryCode
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.input.Input
import locale.LocaleManager

/**
 * The application is used both to read country names from resources and as the target of
 * LocaleManager locale reads and switches.
 */
class CountryRepository(private val application: Application) {

    /**
     * Order matters here: the first entry becomes the default country, and when
     * prioritizeCountries gets no current code it moves these codes to the front in exactly this
     * order. A code with no entry in buildCountries is dropped silently by the filter and
     * mapNotNull steps.
     */
    private val supportedCodes = listOf(
        "US",
        "AR",
        "MX",
        "BR",
        "CL",
        "CO",
        "PE",
        "VE",
    )
    /**
     * An empty list means the catalogue has not been built yet. It is cleared and refilled in
     * place, and the same instance is handed to callers, so a list obtained earlier changes when a
     * rebuild happens.
     */
    private val cachedCountries = mutableListOf<Country>()
    /**
     * Properties initialize in declaration order, so this must stay below supportedCodes and
     * cachedCountries, because findCountry reads both through getCountries. It is computed once,
     * giving the "US" entry from the first build, and later rebuilds do not replace this object.
     */
    private val defaultCountry: Country? = findCountry(supportedCodes.first())

    /**
     * Each call creates new Country objects and resolves every name at that moment, so the names
     * follow whatever locale is active during the call. Whole-list lookups return entries in this
     * order, which is mostly alphabetical by code but not strictly (CW follows CY, XK follows KR,
     * TW follows TZ). The integer values repeat, for example 1 for both CA and US and 7 for both
     * KZ and RU, so only the code identifies an entry.
     */
    private fun buildCountries(): List<Country> = listOf(
        Country("AD", getLocalizedName(R.string.metamap_country_ad), 376, true),
        Country("AE", getLocalizedName(R.string.metamap_country_ae), 971, true),
        Country("AF", getLocalizedName(R.string.metamap_country_af), 93, true),
        Country("AG", getLocalizedName(R.string.metamap_country_ag), 1268, true),
        Country("AI", getLocalizedName(R.string.metamap_country_ai), 1264, true),
        Country("AL", getLocalizedName(R.string.metamap_country_al), 355, true),
        Country("AM", getLocalizedName(R.string.metamap_country_am), 374, true),
        Country("AO", getLocalizedName(R.string.metamap_country_ao), 244, true),
        Country("AR", getLocalizedName(R.string.metamap_country_ar), 54, true),
        Country("AS", getLocalizedName(R.string.metamap_country_as), 1684, true),
        Country("AT", getLocalizedName(R.string.metamap_country_at), 43, true),
        Country("AU", getLocalizedName(R.string.metamap_country_au), 61, true),
        Country("AW", getLocalizedName(R.string.metamap_country_aw), 297, true),
        Country("AZ", getLocalizedName(R.string.metamap_country_az), 994, true),
        Country("BA", getLocalizedName(R.string.metamap_country_ba), 387, true),
        Country("BB", getLocalizedName(R.string.metamap_country_bb), 1246, true),
        Country("BD", getLocalizedName(R.string.metamap_country_bd), 880, true),
        Country("BE", getLocalizedName(R.string.metamap_country_be), 32, true),
        Country("BF", getLocalizedName(R.string.metamap_country_bf), 226, true),
        Country("BG", getLocalizedName(R.string.metamap_country_bg), 359, true),
        Country("BH", getLocalizedName(R.string.metamap_country_bh), 973, true),
        Country("BI", getLocalizedName(R.string.metamap_country_bi), 257, true),
        Country("BJ", getLocalizedName(R.string.metamap_country_bj), 229, true),
        Country("BM", getLocalizedName(R.string.metamap_country_bm), 1441, true),
        Country("BN", getLocalizedName(R.string.metamap_country_bn), 673, true),
        Country("BO", getLocalizedName(R.string.metamap_country_bo), 591, true),
        Country("BR", getLocalizedName(R.string.metamap_country_br), 55, true),
        Country("BS", getLocalizedName(R.string.metamap_country_bs), 1242, true),
        Country("BT", getLocalizedName(R.string.metamap_country_bt), 975, true),
        Country("BW", getLocalizedName(R.string.metamap_country_bw), 267, true),
        Country("BY", getLocalizedName(R.string.metamap_country_by), 375, false),
        Country("BZ", getLocalizedName(R.string.metamap_country_bz), 501, true),
        Country("CA", getLocalizedName(R.string.metamap_country_ca), 1, true),
        Country("CD", getLocalizedName(R.string.metamap_country_cd), 243, true),
        Country("CF", getLocalizedName(R.string.metamap_country_cf), 236, true),
        Country("CG", getLocalizedName(R.string.metamap_country_cg), 242, true),
        Country("CH", getLocalizedName(R.string.metamap_country_ch), 41, true),
        Country("CI", getLocalizedName(R.string.metamap_country_ci), 225, true),
        Country("CL", getLocalizedName(R.string.metamap_country_cl), 56, true),
        Country("CM", getLocalizedName(R.string.metamap_country_cm), 237, true),
        Country("CN", getLocalizedName(R.string.metamap_country_cn), 86, true),
        Country("CO", getLocalizedName(R.string.metamap_country_co), 57, true),
        Country("CR", getLocalizedName(R.string.metamap_country_cr), 506, true),
        Country("CU", getLocalizedName(R.string.metamap_country_cu), 53, false),
        Country("CV", getLocalizedName(R.string.metamap_country_cv), 238, true),
        Country("CY", getLocalizedName(R.string.metamap_country_cy), 357, true),
        Country("CW", getLocalizedName(R.string.metamap_country_cw), 599, true),
        Country("CZ", getLocalizedName(R.string.metamap_country_cz), 420, true),
        Country("DE", getLocalizedName(R.string.metamap_country_de), 49, true),
        Country("DJ", getLocalizedName(R.string.metamap_country_dj), 253, true),
        Country("DK", getLocalizedName(R.string.metamap_country_dk), 45, true),
        Country("DM", getLocalizedName(R.string.metamap_country_dm), 1767, true),
        Country("DO", getLocalizedName(R.string.metamap_country_do), 1849, true),
        Country("DZ", getLocalizedName(R.string.metamap_country_dz), 213, true),
        Country("EC", getLocalizedName(R.string.metamap_country_ec), 593, true),
        Country("EE", getLocalizedName(R.string.metamap_country_ee), 372, true),
        Country("EG", getLocalizedName(R.string.metamap_country_eg), 20, true),
        Country("ER", getLocalizedName(R.string.metamap_country_er), 291, true),
        Country("ES", getLocalizedName(R.string.metamap_country_es), 34, true),
        Country("ET", getLocalizedName(R.string.metamap_country_et), 251, true),
        Country("FI", getLocalizedName(R.string.metamap_country_fi), 358, true),
        Country("FJ", getLocalizedName(R.string.metamap_country_fj), 679, true),
        Country("FR", getLocalizedName(R.string.metamap_country_fr), 33, true),
        Country("GA", getLocalizedName(R.string.metamap_country_ga), 241, true),
        Country("GB", getLocalizedName(R.string.metamap_country_gb), 44, true),
        Country("GD", getLocalizedName(R.string.metamap_country_gd), 1473, true),
        Country("GE", getLocalizedName(R.string.metamap_country_ge), 995, true),
        Country("GH", getLocalizedName(R.string.metamap_country_gh), 233, true),
        Country("GM", getLocalizedName(R.string.metamap_country_gm), 220, true),
        Country("GN", getLocalizedName(R.string.metamap_country_gn), 224, true),
        Country("GQ", getLocalizedName(R.string.metamap_country_gq), 240, true),
        Country("GR", getLocalizedName(R.string.metamap_country_gr), 30, true),
        Country("GT", getLocalizedName(R.string.metamap_country_gt), 502, true),
        Country("GU", getLocalizedName(R.string.metamap_country_gu), 1671, true),
        Country("GW", getLocalizedName(R.string.metamap_country_gw), 245, true),
        Country("GY", getLocalizedName(R.string.metamap_country_gy), 592, true),
        Country("HK", getLocalizedName(R.string.metamap_country_hk), 852, true),
        Country("HN", getLocalizedName(R.string.metamap_country_hn), 504, true),
        Country("HR", getLocalizedName(R.string.metamap_country_hr), 385, true),
        Country("HT", getLocalizedName(R.string.metamap_country_ht), 509, true),
        Country("HU", getLocalizedName(R.string.metamap_country_hu), 36, true),
        Country("ID", getLocalizedName(R.string.metamap_country_id), 62, true),
        Country("IE", getLocalizedName(R.string.metamap_country_ie), 353, true),
        Country("IL", getLocalizedName(R.string.metamap_country_il), 972, true),
        Country("IN", getLocalizedName(R.string.metamap_country_in), 91, true),
        Country("IQ", getLocalizedName(R.string.metamap_country_iq), 964, false),
        Country("IR", getLocalizedName(R.string.metamap_country_ir), 98, false),
        Country("IS", getLocalizedName(R.string.metamap_country_is), 354, true),
        Country("IT", getLocalizedName(R.string.metamap_country_it), 39, true),
        Country("JM", getLocalizedName(R.string.metamap_country_jm), 1876, true),
        Country("JO", getLocalizedName(R.string.metamap_country_jo), 962, true),
        Country("JP", getLocalizedName(R.string.metamap_country_jp), 81, true),
        Country("KE", getLocalizedName(R.string.metamap_country_ke), 254, true),
        Country("KG", getLocalizedName(R.string.metamap_country_kg), 996, true),
        Country("KH", getLocalizedName(R.string.metamap_country_kh), 855, true),
        Country("KI", getLocalizedName(R.string.metamap_country_ki), 686, true),
        Country("KM", getLocalizedName(R.string.metamap_country_km), 269, true),
        Country("KN", getLocalizedName(R.string.metamap_country_kn), 1869, true),
        Country("KP", getLocalizedName(R.string.metamap_country_kp), 850, false),
        Country("KR", getLocalizedName(R.string.metamap_country_kr), 82, true),
        Country("XK", getLocalizedName(R.string.metamap_country_xk), 383, true),
        Country("KW", getLocalizedName(R.string.metamap_country_kw), 965, true),
        Country("KY", getLocalizedName(R.string.metamap_country_ky), 1345, true),
        Country("KZ", getLocalizedName(R.string.metamap_country_kz), 7, true),
        Country("LA", getLocalizedName(R.string.metamap_country_la), 856, true),
        Country("LB", getLocalizedName(R.string.metamap_country_lb), 961, true),
        Country("LC", getLocalizedName(R.string.metamap_country_lc), 1758, true),
        Country("LI", getLocalizedName(R.string.metamap_country_li), 423, true),
        Country("LK", getLocalizedName(R.string.metamap_country_lk), 94, true),
        Country("LR", getLocalizedName(R.string.metamap_country_lr), 231, false),
        Country("LS", getLocalizedName(R.string.metamap_country_ls), 266, true),
        Country("LT", getLocalizedName(R.string.metamap_country_lt), 370, true),
        Country("LU", getLocalizedName(R.string.metamap_country_lu), 352, true),
        Country("LV", getLocalizedName(R.string.metamap_country_lv), 371, true),
        Country("LY", getLocalizedName(R.string.metamap_country_ly), 218, true),
        Country("MA", getLocalizedName(R.string.metamap_country_ma), 212, true),
        Country("MC", getLocalizedName(R.string.metamap_country_mc), 377, true),
        Country("MD", getLocalizedName(R.string.metamap_country_md), 373, true),
        Country("ME", getLocalizedName(R.string.metamap_country_me), 382, true),
        Country("MF", getLocalizedName(R.string.metamap_country_mf), 590, true),
        Country("MG", getLocalizedName(R.string.metamap_country_mg), 261, true),
        Country("MK", getLocalizedName(R.string.metamap_country_mk), 389, true),
        Country("ML", getLocalizedName(R.string.metamap_country_ml), 223, true),
        Country("MM", getLocalizedName(R.string.metamap_country_mm), 95, true),
        Country("MN", getLocalizedName(R.string.metamap_country_mn), 976, true),
        Country("MO", getLocalizedName(R.string.metamap_country_mo), 853, true),
        Country("MP", getLocalizedName(R.string.metamap_country_mp), 1670, true),
        Country("MR", getLocalizedName(R.string.metamap_country_mr), 222, true),
        Country("MT", getLocalizedName(R.string.metamap_country_mt), 356, true),
        Country("MU", getLocalizedName(R.string.metamap_country_mu), 230, true),
        Country("MV", getLocalizedName(R.string.metamap_country_mv), 960, true),
        Country("MW", getLocalizedName(R.string.metamap_country_mw), 265, true),
        Country("MX", getLocalizedName(R.string.metamap_country_mx), 52, true),
        Country("MY", getLocalizedName(R.string.metamap_country_my), 60, true),
        Country("MZ", getLocalizedName(R.string.metamap_country_mz), 258, true),
        Country("NA", getLocalizedName(R.string.metamap_country_na), 264, true),
        Country("NE", getLocalizedName(R.string.metamap_country_ne), 227, true),
        Country("NG", getLocalizedName(R.string.metamap_country_ng), 234, true),
        Country("NI", getLocalizedName(R.string.metamap_country_ni), 505, true),
        Country("NL", getLocalizedName(R.string.metamap_country_nl), 31, true),
        Country("NO", getLocalizedName(R.string.metamap_country_no), 47, true),
        Country("NP", getLocalizedName(R.string.metamap_country_np), 977, true),
        Country("NR", getLocalizedName(R.string.metamap_country_nr), 674, true),
        Country("NU", getLocalizedName(R.string.metamap_country_nu), 683, true),
        Country("NZ", getLocalizedName(R.string.metamap_country_nz), 64, true),
        Country("OM", getLocalizedName(R.string.metamap_country_om), 968, true),
        Country("PA", getLocalizedName(R.string.metamap_country_pa), 507, true),
        Country("PE", getLocalizedName(R.string.metamap_country_pe), 51, true),
        Country("PG", getLocalizedName(R.string.metamap_country_pg), 675, true),
        Country("PH", getLocalizedName(R.string.metamap_country_ph), 63, true),
        Country("PK", getLocalizedName(R.string.metamap_country_pk), 92, true),
        Country("PL", getLocalizedName(R.string.metamap_country_pl), 48, true),
        Country("PR", getLocalizedName(R.string.metamap_country_pr), 1939, true),
        Country("PS", getLocalizedName(R.string.metamap_country_ps), 970, true),
        Country("PT", getLocalizedName(R.string.metamap_country_pt), 351, true),
        Country("PY", getLocalizedName(R.string.metamap_country_py), 595, true),
        Country("QA", getLocalizedName(R.string.metamap_country_qa), 974, true),
        Country("RO", getLocalizedName(R.string.metamap_country_ro), 40, true),
        Country("RS", getLocalizedName(R.string.metamap_country_rs), 381, true),
        Country("RU", getLocalizedName(R.string.metamap_country_ru), 7, true),
        Country("RW", getLocalizedName(R.string.metamap_country_rw), 250, true),
        Country("SA", getLocalizedName(R.string.metamap_country_sa), 966, true),
        Country("SB", getLocalizedName(R.string.metamap_country_sb), 677, true),
        Country("SC", getLocalizedName(R.string.metamap_country_sc), 248, true),
        Country("SD", getLocalizedName(R.string.metamap_country_sd), 249, false),
        Country("SE", getLocalizedName(R.string.metamap_country_se), 46, true),
        Country("SG", getLocalizedName(R.string.metamap_country_sg), 65, true),
        Country("SI", getLocalizedName(R.string.metamap_country_si), 386, true),
        Country("SK", getLocalizedName(R.string.metamap_country_sk), 421, true),
        Country("SL", getLocalizedName(R.string.metamap_country_sl), 232, true),
        Country("SM", getLocalizedName(R.string.metamap_country_sm), 378, true),
        Country("SN", getLocalizedName(R.string.metamap_country_sn), 221, true),
        Country("SO", getLocalizedName(R.string.metamap_country_so), 252, true),
        Country("SR", getLocalizedName(R.string.metamap_country_sr), 597, true),
        Country("SS", getLocalizedName(R.string.metamap_country_ss), 211, true),
        Country("ST", getLocalizedName(R.string.metamap_country_st), 239, true),
        Country("SV", getLocalizedName(R.string.metamap_country_sv), 503, true),
        Country("SY", getLocalizedName(R.string.metamap_country_sy), 963, false),
        Country("SZ", getLocalizedName(R.string.metamap_country_sz), 268, true),
        Country("TC", getLocalizedName(R.string.metamap_country_tc), 1649, true),
        Country("TD", getLocalizedName(R.string.metamap_country_td), 235, true),
        Country("TG", getLocalizedName(R.string.metamap_country_tg), 228, true),
        Country("TH", getLocalizedName(R.string.metamap_country_th), 66, true),
        Country("TJ", getLocalizedName(R.string.metamap_country_tj), 992, true),
        Country("TL", getLocalizedName(R.string.metamap_country_tl), 670, true),
        Country("TM", getLocalizedName(R.string.metamap_country_tm), 993, true),
        Country("TN", getLocalizedName(R.string.metamap_country_tn), 216, true),
        Country("TO", getLocalizedName(R.string.metamap_country_to), 676, true),
        Country("TR", getLocalizedName(R.string.metamap_country_tr), 90, true),
        Country("TT", getLocalizedName(R.string.metamap_country_tt), 1868, true),
        Country("TV", getLocalizedName(R.string.metamap_country_tv), 688, true),
        Country("TZ", getLocalizedName(R.string.metamap_country_tz), 255, true),
        Country("TW", getLocalizedName(R.string.metamap_country_tw), 886, true),
        Country("UA", getLocalizedName(R.string.metamap_country_ua), 380, true),
        Country("UG", getLocalizedName(R.string.metamap_country_ug), 256, true),
        Country("US", getLocalizedName(R.string.metamap_country_us), 1, true),
        Country("UY", getLocalizedName(R.string.metamap_country_uy), 598, true),
        Country("UZ", getLocalizedName(R.string.metamap_country_uz), 998, true),
        Country("VA", getLocalizedName(R.string.metamap_country_va), 379, true),
        Country("VC", getLocalizedName(R.string.metamap_country_vc), 1784, true),
        Country("VE", getLocalizedName(R.string.metamap_country_ve), 58, true),
        Country("VI", getLocalizedName(R.string.metamap_country_vi), 1340, true),
        Country("VN", getLocalizedName(R.string.metamap_country_vn), 84, true),
        Country("VU", getLocalizedName(R.string.metamap_country_vu), 678, true),
        Country("WS", getLocalizedName(R.string.metamap_country_ws), 685, true),
        Country("YE", getLocalizedName(R.string.metamap_country_ye), 967, true),
        Country("YT", getLocalizedName(R.string.metamap_country_yt), 262, true),
        Country("ZA", getLocalizedName(R.string.metamap_country_za), 27, true),
        Country("ZM", getLocalizedName(R.string.metamap_country_zm), 260, true),
        Country("ZW", getLocalizedName(R.string.metamap_country_zw), 263, false),
    )

    /**
     * Refreshes before every read, so any call that uses this may switch the app locale as a side
     * effect. The cached list itself is returned, not a copy.
     */
    private fun getCountries(): List<Country> {
        refreshCountries()
        return cachedCountries
    }

    /**
     * Resolves against the application's current configuration, which is why refreshCountries
     * switches the locale before calling buildCountries.
     */
    private fun getLocalizedName(id: Int): String {
        return application.getString(id)
    }

    private fun refreshCountries() {
        // Computed before any switch, so it stays true for the rest of this call and forces the
        // rebuild below even after setLocale has changed the language.
        val localeChanged =
            LocaleManager.getLocale(application).language != LocaleManager.getDefaultLanguage()

        // This has to run before the rebuild so that getLocalizedName reads names under the
        // switched locale.
        if (localeChanged) {
            // Ensure all resources are in the default language
            LocaleManager.setLocale(
                application,
                LocaleManager.getDefaultLanguage()
            )
        }

        // The first call finds the cache empty and builds it. Later calls with an unchanged
        // language skip the rebuild and keep returning the same entries. The list is cleared
        // before addAll so that a rebuild replaces the entries instead of appending a second copy.
        if (cachedCountries.isEmpty() || localeChanged) {
            cachedCountries.clear()
            cachedCountries.addAll(buildCountries())
        }
    }

    /**
     * A null or empty argument returns the whole cached list, which is the live cache instance.
     * Otherwise the result keeps the catalogue's order, not the argument's.
     */
    fun filterByCodes(supportedCountryCodes: List<String>?): List<Country> {
        return if (supportedCountryCodes.isNullOrEmpty()) {
            getCountries()
        } else {
            // Codes not in the catalogue are ignored, and repeating a code in the argument does
            // not repeat a country. Example: ["MX", "AR", "ZZ"] yields [AR, MX].
            getCountries().filter { supportedCountryCodes.contains(it.code) }
        }
    }

    /**
     * Matching is exact and case-sensitive, so "mx" finds nothing. A null code or an unknown code
     * returns null.
     */
    fun findCountry(code: String?): Country? {
        return getCountries().firstOrNull { it.code == code }
    }

    fun findCountryFromInputs(inputs: List<Input>): Country? {
        // Only the first input that carries a non-null countryCode is used. If that code is not in
        // the catalogue, the result is null and later inputs are not tried. An empty list, or
        // inputs with no code, also give null.
        val code =
            inputs.firstOrNull { it.inputData?.countryCode != null }?.inputData?.countryCode
                ?: return null
        return findCountry(code)
    }

    /**
     * Returns the object captured at construction rather than a fresh lookup, so its name reflects
     * the locale at that time.
     */
    fun getDefaultCountry(): Country? {
        return defaultCountry
    }

    /**
     * source is evaluated at call time when omitted, and because it precedes required parameters,
     * callers who rely on the default must pass the others by name. Entries placed at the front
     * are fetched through findCountry, so they are catalogue objects rather than the caller's own
     * elements.
     */
    fun prioritizeCountries(
        source: List<Country> = getCountries(),
        currentCountryCode: String?,
        allowedRegions: List<String>
    ): List<Country> {
        // With no current code, allowedRegions is ignored and supportedCodes decide the front of
        // the list.
        if (currentCountryCode == null) {
            // Keeps supportedCodes order, limited to codes present in source. Example: source [AR,
            // BR, DE, US] gives [US, AR, BR].
            val prioritizedCountries =
                supportedCodes.filter { x -> source.any { it.code == x } }.mapNotNull {
                    findCountry(it)
                }

            // The remaining entries keep their source order after the prioritized block, so the
            // example above becomes [US, AR, BR, DE].
            return (source.filter { !supportedCodes.contains(it.code) }.toMutableList().apply {
                addAll(
                    0,
                    prioritizedCountries
                )
            })

        } else {
            // Removes allowed regions and the current country first, so neither can appear twice
            // when re-added at the front. A code repeated in allowedRegions is still added once
            // per repetition.
            val list =
                source.filter { !allowedRegions.contains(it.code) }.filter { it.code != currentCountryCode }
                    .toMutableList().apply {
                        // Allowed regions present in source go first, in allowedRegions order.
                        // Example: source [AR, BR, MX, US] with allowedRegions ["BR", "US"] and
                        // current "MX" gives [BR, US, AR] at this point.
                        addAll(
                            0,
                            allowedRegions.filter { x -> source.any { it.code == x } }
                                .mapNotNull { findCountry(it) })
                    }
            // The current country goes first only if it is in source and not already in the list.
            // Continuing the example, MX is prepended to give [MX, BR, US, AR]. If the current
            // code is also an allowed region, it is already present and keeps its place in the
            // allowed block. An unknown current code, or one absent from source, leaves the list
            // as it is.
            findCountry(currentCountryCode)?.let { selected ->
                if (!source.contains(selected) || list.contains(selected)) return list

                // Inserted at index 0 so that it comes before the allowed-region block.
                list.add(0, selected)
            }
            return list
        }
    }

    /**
     * Document is checked only by type, and other fields of doc are not consulted.
     */
    fun requiresRegion(
        selectedCountryCode: String,
        doc: Document,
    ): Boolean {
        // The enum name values are "US" and "CA", matched exactly and case-sensitively. The result
        // is true only for those two codes together with a DrivingLicense, NationalId or
        // CustomDoc, and every other combination gives false.
        return listOf(CountryCode.US.name, CountryCode.CA.name).contains(selectedCountryCode) && (
                    doc is DrivingLicense || doc is NationalId || doc is CustomDoc
                )
    }

}
