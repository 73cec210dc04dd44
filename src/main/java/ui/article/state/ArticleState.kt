/*
 * Models article screen states; only a loaded Article carries data, its article ID.
 */
package ui.article.state

import base.UiState

sealed class ArticleState : UiState {
    object Idle : ArticleState()
    object Loading : ArticleState()
    object Failed : ArticleState()
    data class Article(val articleId: String) : ArticleState()
}
