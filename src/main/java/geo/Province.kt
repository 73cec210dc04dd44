/*
 * Pairs each Canadian province and territory code with its display title, and finds a code from a
 * title.
 */
package geo

enum class Province(val title: String) {
    AB("Alberta"),
    BC("British Columbia"),
    MB("Manitoba"),
    NB("New Brunswick"),
    NL("Newfoundland and Labrador"),
    NS("Nova Scotia"),
    NT("Northwest Territories"),
    NU("Nunavut"),
    ON("Ontario"),
    PE("Prince Edward Island"),
    QC("Québec"),
    SK("Saskatchewan"),
    YT("Yukon");

    companion object {
        /**
         * The title must match exactly, accents included; a null or unknown title gives null.
         */
        fun findCodeByTitle(title: String?): String? = values().firstOrNull { it.title == title }?.name
    }
}
