/*
 * Asks ContextCompat about the permission on the held context and returns true only for
 * PERMISSION_GRANTED.
 */
package permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the host app holds a permission. */
class PermissionChecker(private val context: Context) {
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
