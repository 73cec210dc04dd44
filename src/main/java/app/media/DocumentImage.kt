/*
 * Image helpers for the document steps: file paths under the meta map directory, Coil loading and
 * prefetching, and decoding photos or PDF pages. decodeScaledImage reads the EXIF orientation and
 * the image bounds first, chooses a sample size from the short side and decodes.
 * applyExifOrientation then scales and rotates in one pass and recycles the decoded bitmap.
 * toPreviewImage renders a PDF's first page at least as large as the screen, writes it as a JPEG
 * at a new createImagePath path and reports the outcome as a PdfResult.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.media.ExifInterface
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import androidx.core.content.FileProvider
import app.media.AppUtils.authority
import coil.Coil
import coil.request.ImageRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * The request is run to completion but its result is discarded, so only the loader's caching side
 * effects remain.
 */
suspend fun Context.prefetchImage(url: String){
    val request = ImageRequest.Builder(this)
        .data(url)
        .build()

    Coil.imageLoader(this).execute(request)
}

fun Context.createTempFile(fileName: String, extension: String): File {
    // The same name and extension always map to the same path, so files written through it replace
    // one another.
    return File("${AppFileManager.getMetaMapDir(this)}/${fileName}$extension")
}

/**
 * With the default arguments every call points at the same temp.jpg, so a second capture
 * overwrites the first.
 */
fun Context.createTempUri(fileName: String = "temp", extension: String = ".jpg"): Uri {
    return FileProvider.getUriForFile(
        this,
        authority,
        createTempFile(fileName, extension)
    )
}

/**
 * The default name is the current time in milliseconds, so two calls within the same millisecond
 * give the same path.
 */
fun Context.createImagePath(fileName: String = "${System.currentTimeMillis()}"): String {
    return "${AppFileManager.getMetaMapDir(this)}/$fileName.jpg"
}

/**
 * Exact, case-sensitive comparison, so any other spelling of the ID gets 600.
 */
fun getTargetSize(documentId: String): Int {
    // proof-of-residency decodes to 1200, any other document type to 600
    return if (documentId == "proof-of-residency") {
        1200
    } else {
        600
    }
}

/**
 * Only FileNotFoundException is caught. It is logged and turned into null, so the caller can
 * return a result instead of throwing.
 */
private fun openFileDescriptor(file: File): ParcelFileDescriptor? {
    return try {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    } catch (ex: FileNotFoundException) {
        ex.printStackTrace()
        null
    }
}

/**
 * enqueue returns at once, and Coil sets the drawable on this view when loading finishes.
 */
fun ImageView.loadImage(url: String) {
    // url is read as a local file path, not a network address.
    val file = File(url)
    val imageLoader = Coil.imageLoader(this.context)
    val request = ImageRequest.Builder(this.context)
        .data(file)
        .target(this)
        .build()
    imageLoader.enqueue(request)
}

fun ImageView.loadImageResource(resId: Int) {
    val imageLoader = Coil.imageLoader(this.context)
    val request = ImageRequest.Builder(this.context)
        .data(resId)
        .target(this)
        .build()
    imageLoader.enqueue(request)
}

/**
 * Builds one matrix that first scales the short side to minDimension and then applies the EXIF
 * flip or rotation, so createBitmap does both in a single copy. Example: a 2000x1500 bitmap with
 * minDimension 1200 gets ratio 0.8 and becomes 1600x1200, or 1200x1600 after a 90 degree rotation.
 */
fun Bitmap.applyExifOrientation(orientation: Int, minDimension: Int): Bitmap {
    val matrix = Matrix().apply {
        val ratio = minDimension / min(width, height).toFloat()
        setScale(ratio, ratio)

        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                postRotate(180f)
                postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                postRotate(90f)
                postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                postRotate(-90f)
                postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(-90f)
            else -> Unit
        }
    }

    // The filter flag gives bilinear smoothing for the scale step.
    val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)

    // createBitmap can return the receiver itself; it is recycled only when a new bitmap replaced
    // it.
    if (this != rotatedBitmap) {
        this.recycle()
    }
    return rotatedBitmap
}

/**
 * The orientation is read up front because BitmapFactory's bitmap does not apply the EXIF rotation
 * on its own.
 */
fun decodeScaledImage(srcPath: String, minDimension: Int = 600): DecodeResult {
    val exif = ExifInterface(srcPath)
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

    val bounds = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    // With inJustDecodeBounds set, only the dimensions are written into bounds; no pixels are
    // allocated and the call returns null.
    BitmapFactory.decodeFile(srcPath, bounds)
    val originalDim = min(bounds.outHeight, bounds.outWidth)

    // Example: a short side of 800 with minDimension 1200 falls back to 600, giving scale 1, a
    // full decode and a final resize to 600. A short side of 500 gives scale 0 and Empty.
    val targetDimension =
        if (originalDim < minDimension) 600
        else minDimension
    // Integer division. Example: a 4000x3000 photo with minDimension 1200 gives 3000 / 1200 = 2,
    // so it decodes at half size.
    val scale = originalDim / targetDimension

    // A short side under 600 gives a scale of 0 and Empty, and so do unreadable bounds, which are
    // reported as -1.
    if (scale < 1) return DecodeResult.Empty

    // BitmapFactory may round inSampleSize down to a power of two, so the decoded short side can
    // exceed the target; applyExifOrientation then brings it to targetDimension.
    val options = BitmapFactory.Options().apply {
        inSampleSize = scale
    }

    // A null decode becomes Failure, which is kept apart from the too-small Empty case.
    return BitmapFactory.decodeFile(srcPath, options)?.let { bitmap ->
        DecodeResult.Success(bitmap.applyExifOrientation(orientation,targetDimension))
    } ?: DecodeResult.Failure
}

fun Context.toPreviewImage(file: File, minDimension: Int): PdfResult {
    // The extension check is case-sensitive, so a file ending in .PDF comes back as NotPdfFile
    // with its path.
    if (file.extension != "pdf") return PdfResult.NotPdfFile(file.path)

    // A missing file yields a null descriptor, which maps to Unavailable instead of throwing.
    val fd = openFileDescriptor(file) ?: return PdfResult.Unavailable

    return try {
        val pdf = PdfRenderer(fd)
        // Only the first page is rendered. A document with no pages makes openPage throw, which
        // ends in Unavailable.
        val page = pdf.openPage(0)

        // Each target side is at least minDimension, so a small screen still yields a usable
        // resolution.
        val targetWidth = max(resources.displayMetrics.widthPixels, minDimension)
        val targetHeight = max(resources.displayMetrics.heightPixels, minDimension)
        // Example: a 1080x2340 display, minDimension 600 and a 612x792 page give max(1.76, 2.95),
        // which makes a 1808x2340 bitmap; a page larger than the display is scaled down.
        val scale = max(targetWidth.toFloat() / page.width, targetHeight.toFloat() / page.height)

        val scaledBitmap = Bitmap.createBitmap(
            (page.width * scale).toInt(),
            (page.height * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )
        scaledBitmap.eraseColor(Color.WHITE) // Fill in background
        page.render(scaledBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

        // Each call gets a fresh timestamped path, and the bitmap is written at JPEG quality 100.
        val imagePath = createImagePath().apply {
            val outputStream = FileOutputStream(this)
            // JPEG keeps no alpha, so the white fill shows wherever the page drew nothing.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
        }

        // The page must be closed first, because PdfRenderer will not close while a page is still
        // open.
        page.close()
        // Closing the renderer also closes the descriptor it was given.
        pdf.close()

        PdfResult.Success(imagePath)
    } catch (e: Exception) {
        // Any failure while opening, rendering or writing gives Unavailable, the same result as a
        // missing file.
        PdfResult.Unavailable
    }
}
