/*
 * Defines article screen events; Refresh is the only case and carries no data.
 */
package ui.article.state

import base.ViewState

sealed class ArticleEvent : ViewState {
    object Refresh : ArticleEvent()
}
