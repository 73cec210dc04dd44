/*
 * Maps each postal code, which is the constant's name, to its display title. findCodeByTitle goes
 * the other way: it scans every constant in declaration order on each call and returns the first
 * whose title matches exactly. A title that differs only in case or spacing therefore gives null.
 */
package geo

/**
 * The US states and the District of Columbia, by postal code, with the title the region picker
 * shows.
 */
enum class State(val title: String) {
    /**
     * findCodeByTitle returns the constant name itself, so renaming a constant changes the codes
     * callers receive.
     */
    AL("Alabama"), AK("Alaska"), AZ("Arizona"), AR("Arkansas"), CA("California"), CO("Colorado"),
    CT("Connecticut"), DE("Delaware"), DC("District of Columbia"), FL("Florida"), GA("Georgia"),
    HI("Hawaii"), ID("Idaho"), IL("Illinois"), IN("Indiana"), IA("Iowa"), KS("Kansas"),
    KY("Kentucky"), LA("Louisiana"), ME("Maine"), MD("Maryland"), MA("Massachusetts"),
    MI("Michigan"), MN("Minnesota"), MS("Mississippi"), MO("Missouri"), MT("Montana"),
    NE("Nebraska"), NV("Nevada"), NH("New Hampshire"), NJ("New Jersey"), NM("New Mexico"),
    NY("New York"), NC("North Carolina"), ND("North Dakota"), OH("Ohio"), OK("Oklahoma"),
    OR("Oregon"), PA("Pennsylvania"), RI("Rhode Island"), SC("South Carolina"),
    SD("South Dakota"), TN("Tennessee"), TX("Texas"), UT("Utah"), VT("Vermont"), VA("Virginia"),
    WA("Washington"), WV("West Virginia"), WI("Wisconsin"), WY("Wyoming");

    companion object {
        /**
         * The postal code of the state with exactly this title; null for null or unknown titles.
         */
        fun findCodeByTitle(title: String?): String? = values().firstOrNull { it.title == title }?.name
    }
}
