package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException

/**
 * Builds Graph API requests that post a single image to "me/staging_resources". A request is only
 * returned, never executed here.
 */
object StagingUploader {
    /**
     * Creates a request that uploads an image to the staging resources
     *
     * @param accessToken
     *  The access token associated with the Facebook Session.
     * @param imageUri
     *  The image uri.
     * @param callback
     *  The callback that will be called when the request is complete.
     * @return
     *  The request; it is not executed here.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadImage(accessToken: AccessToken?, imageUri: Uri, callback: GraphRequest.Callback?): GraphRequest {
        val path = imageUri.path
        return when {
            // A file Uri with a null path skips this branch. It then goes on to the content check
            // and, failing that, to the exception.
            Utility.isFileUri(imageUri) && path != null -> {
                uploadFile(accessToken, File(path), callback)
            }
            Utility.isContentUri(imageUri) -> {
                // The content Uri is passed as-is. Its mime type is always sent as "image/png",
                // whatever the actual content.
                val mediaResource: GraphRequest.ParcelableResourceWithMimeType<*> =
                    GraphRequest.ParcelableResourceWithMimeType<Uri>(imageUri, "image/png")
                val parameters = Bundle(1)
                parameters.putParcelable("file", mediaResource)

                GraphRequest(
                    accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback
                )
            }
            else -> {
                // Neither a file:// nor a content:// Uri
                throw FacebookException("The image Uri must be either a file:// or content:// Uri")
            }
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun uploadFile(accessToken: AccessToken?, file: File?, callback: GraphRequest.Callback?): GraphRequest {
        // The file is opened here, so a missing or unreadable file throws FileNotFoundException
        // while the request is being built. The descriptor is not closed in this method.
        val parcelFdFile = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)

        val mediaResource: GraphRequest.ParcelableResourceWithMimeType<*> =
            GraphRequest.ParcelableResourceWithMimeType<ParcelFileDescriptor>(parcelFdFile, "image/png")
        val parameters = Bundle(1)
        parameters.putParcelable("file", mediaResource)

        return GraphRequest(
            accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback
        )
    }
}
