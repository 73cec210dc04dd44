package datasource

/** Where a repository read comes from: what is cached on the device, or the server. */
enum class DataSource { CACHE, REMOTE }
