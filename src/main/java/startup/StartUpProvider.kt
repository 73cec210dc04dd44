/*
 * Subclasses implement onInit. onCreate hands it the application and returns true so the provider
 * counts as loaded, and every data operation returns null or zero.
 */
package startup

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Initialises the SDK when the host app starts: the system creates the provider named in the
 * manifest before the app's first component and hands its application to onInit. It serves no data.
 */
abstract class StartUpProvider : ContentProvider() {

    abstract fun onInit(application: Application)

    override fun onCreate(): Boolean {
        // Runs on the main thread before Application.onCreate, so onInit should stay short. The
        // cast relies on applicationContext being the Application.
        onInit(context!!.applicationContext as Application)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
