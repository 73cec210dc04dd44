package app.media

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Utility object for managing application-specific file operations
 * inside the app's data directory.
 */
object AppFileManager {

    /**
     * Both getMetaMapDir and cleanDataDir build their path from this name, so renaming it leaves
     * earlier files behind.
     */
    private const val CUSTOM_DATA_DIR = "metaMapData"

    /**
     * Jobs launched here are tied to no lifecycle and are never cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Asynchronously removes a file at the specified path, if it exists.
     *
     * @param path Absolute path to the file
     */
    fun removeFile(path: String) {
        // Returns before the deletion runs, and the result of delete is discarded.
        scope.launch {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Returns the persistent file directory for file storage.
     * Creates the directory if it doesn't exist. Never returns null.
     *
     * @param context Application context for accessing system directories
     */
    fun getMetaMapDir(context: Context): File {
        // This path is built the same way as in cleanDataDir; change both together.
        val dir = File(context.filesDir.toString() + '/' + CUSTOM_DATA_DIR)
        // mkdir creates only the last level and returns false when the directory already exists;
        // the result is ignored.
        dir.mkdir()
        return dir
    }

    /**
     * Asynchronously deletes the app's data directory together with its contents.
     *
     * @param context Application context for accessing system directories
     */
    fun cleanDataDir(context: Context) {
        // Runs asynchronously, so a getMetaMapDir call made meanwhile can have its directory
        // removed.
        scope.launch {
            with(File(context.filesDir.toString() + '/' + CUSTOM_DATA_DIR)) {
                if (exists()) {
                    // Deletes the contents first, then the directory itself.
                    deleteRecursively()
                }
            }
        }
    }
}
