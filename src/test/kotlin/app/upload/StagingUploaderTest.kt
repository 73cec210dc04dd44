package app.upload

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StagingUploaderTest {

    @Test
    fun fileAndContentImagesBecomeStagingPosts() {
        val image = File.createTempFile("staging", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val content = Uri.parse("content://com.example.photos/images/7")

        val fromFile = StagingUploader.uploadImage(null, Uri.fromFile(image), null)
        val fromContent = StagingUploader.uploadImage(null, content, null)

        listOf(fromFile, fromContent).forEach {
            assertEquals("me/staging_resources", it.graphPath)
            assertEquals(HttpMethod.POST, it.httpMethod)
            // The MIME type is image/png for both requests, even for the content Uri whose path
            // has no extension.
            assertEquals("image/png", file(it).mimeType)
        }
        val descriptor = file(fromFile).resource as ParcelFileDescriptor
        // statSize matching the 3-byte temp file shows that the real file was opened.
        assertEquals(image.length(), descriptor.statSize)
        assertEquals(content, file(fromContent).resource)
    }

    @Test
    fun otherImageUrisAreRefused() {
        val error = assertThrows(FacebookException::class.java) {
            StagingUploader.uploadImage(null, Uri.parse("https://example.com/photo.png"), null)
        }
        assertEquals("The image Uri must be either a file:// or content:// Uri", error.message)
    }

    /**
     * getParcelable(String) is deprecated on newer Android versions, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun file(request: GraphRequest) =
        request.parameters.getParcelable<GraphRequest.ParcelableResourceWithMimeType<*>>("file")!!
}
