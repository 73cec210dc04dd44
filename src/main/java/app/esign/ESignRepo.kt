/*
 * Submits e-signatures and fetches the documents to be signed. downloadDoc pulls a document's
 * media and writes it as a temporary PDF in an esign folder under the app's media directory.
 * pairIdWithTimestamp records when a document was signed, and accept sends the signing data under
 * the prefetched verification id through the verification network wrapper.
 */
package app.esign

import android.app.Application
import model.ApiResult
import model.FeatureType
import app.esign3.ESignApi
import app.media.AppFileManager
import api.MediaDownloadApi
import app.result.ApiResult as NetworkResponse
import prefetch.PrefetchDataHolder
import com.bravirex.sdk_components.common.models.clean.verification.DocToSign
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import verification.network.NetManager
import verification2.StringVerificationHandler

class ESignRepo(
    application: Application,
    private val eSignApi: ESignApi,
    private val netManager: NetManager,
    private val mediaDownloadApi: MediaDownloadApi,
    private val prefetchDataHolder: PrefetchDataHolder
) {

    private val eSignDir by lazy { File("${AppFileManager.getMetaMapDir(application)}/esign") }

    suspend fun accept(
        path: String,
        context: Map<String, String>,
        clientTimeStamp: String
    ): ApiResult<String> = netManager.processVerification(
        FeatureType.E_SIGN, StringVerificationHandler()
    ) {
        eSignApi.submitESign(
            verificationId = prefetchDataHolder.verificationId,
            name = path,
            documentIdToReadTime = context,
            signedAt = clientTimeStamp
        )
    }

    fun ensureDirectory() {
        eSignDir.mkdirs()
        eSignDir.deleteRecursively()
    }

    suspend fun downloadDoc(docToSign: DocToSign): String? {
        // If the URL has no "location=", substringAfter returns the whole URL, which is then used
        // as the media id.
        val mediaId = docToSign.url.substringAfter(delimiter = "location=")
        return mediaDownloadApi.downloadMedia(mediaId).run {
            when (this) {
                is NetworkResponse.Success -> {
                    eSignDir.mkdirs()
                    // createTempFile gives each download a unique name that starts with the
                    // document id and ends in .pdf. It rejects ids shorter than three characters.
                    val tmpFile =
                        File.createTempFile(docToSign.id, ".pdf", eSignDir)
                    tmpFile.writeBytes(array = data)
                    tmpFile.path
                }
                else -> null
            }
        }
    }

    /**
     * Formats the current UTC time with milliseconds and a literal Z, such as 09:05:03.120Z after
     * the date and T.
     */
    fun pairIdWithTimestamp(docToSign: DocToSign) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }.format(Date()).let { ts ->
            docToSign.id to ts
        }

}
