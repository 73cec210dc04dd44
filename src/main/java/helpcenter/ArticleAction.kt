/*
 * Lists the user actions an article screen can emit: retrying, opening articles or links, rating
 * an article positively or negatively, showing the list, contacting support and dismissing.
 */
package helpcenter

import mvi.ScreenAction

internal sealed class ArticleAction : ScreenAction {
    object Retry : ArticleAction()
    data class OpenArticle(val articleId: String) : ArticleAction()
    data class OpenArticleLink(val url: String, val linkedArticleUrls: Map<String, String>) : ArticleAction()
    data class SendPositiveRating(val articleId: String) : ArticleAction()
    data class SendNegativeRating(val articleId: String) : ArticleAction()
    object ShowArticles : ArticleAction()
    object ContactSupport : ArticleAction()
    object Dismiss : ArticleAction()
}
