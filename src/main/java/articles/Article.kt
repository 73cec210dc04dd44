package articles

/** A help-center article as the article list shows it. */
data class Article(val id: String, val title: String, val url: String? = null)
