package app.koin

interface KoinComponentHost : mr.a_2 {

    /**
     * Uses the current context's d() when one is set, otherwise nr.a_2.a.get().
     */
    override fun a(): lr.a_2 {
        val context: lr.b_2? = KoinContext.getCurrentContext()
        return context?.d() ?: nr.a_2.a.get()
    }
}
