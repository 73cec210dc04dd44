package network.json

import hp.c_2

object JsonConfig {

    /**
     * Turns on both options, e and f, on the passed instance in place.
     */
    fun configure(json: c_2) {
        json.e(true)
        json.f(true)
    }

}
