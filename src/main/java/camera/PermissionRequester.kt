/*
 * Contract for requesting one or several permissions and dismissing the request.
 */
package camera

interface PermissionRequester {
    fun requestPermission(permission: String)
    fun requestPermissions(vararg permission: String)
    fun dismiss()

    object PermissionRequesterDefaults {
        @JvmStatic
        fun dismissRequest(permissionRequester: PermissionRequester) {
            permissionRequester.dismiss()
        }
    }
}
