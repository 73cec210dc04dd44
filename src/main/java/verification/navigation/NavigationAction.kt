package verification.navigation

import android.os.Bundle

/**
 * One navigation step: the nav graph id to navigate to (a global action or a destination) and the
 * arguments handed to it. The navigator may add flags to args before it navigates.
 */
class NavigationAction(val destinationId: Int, val args: Bundle)
