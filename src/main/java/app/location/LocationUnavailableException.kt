package app.location

/**
 * No enabled provider can give a fix, or the one in use was turned off.
 */
class LocationUnavailableException : Exception("Location unavailable")
