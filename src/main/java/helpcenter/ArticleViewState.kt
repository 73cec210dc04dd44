/*
 * Article screen state: an article list, empty by default, and a docs-only flag.
 */
package helpcenter

import articles.Article
import mvi.ViewState

internal data class ArticleViewState(
    val isDocsOnly: Boolean = false,
    val articles: List<Article> = listOf()
) : ViewState
