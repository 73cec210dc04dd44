/*
 * Turns a camera Image held in YUV planes into a rotated RGB_565 bitmap. imageToBitmap first calls
 * yuvToNv21, which packs the Y plane and the interleaved V/U samples into one NV21 array. It then
 * compresses that array to JPEG through YuvImage, decodes the bytes back into a Bitmap, rotates
 * the result with a Matrix and wraps it in DecodeResult. Any exception along the way becomes
 * DecodeResult.Failure.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream
import kotlin.experimental.inv

internal fun Image.imageToBitmap(rotationDegrees: Int): DecodeResult = runCatching {
    val width = width
    val height = height
    val yuv = YuvImage(
        yuvToNv21(),
        ImageFormat.NV21,
        width,
        height,
        null
    )
    val out = ByteArrayOutputStream()
    // The JPEG round trip is how the NV21 data becomes a Bitmap; quality 50 of 100 keeps the
    // intermediate bytes small at the cost of detail.
    yuv.compressToJpeg(Rect(0, 0, yuv.width, yuv.height), 50, out)
    val imageBytes = out.toByteArray()
    val systemBitmap:Bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

    val matrix = Matrix()

    matrix.setRotate(rotationDegrees.toFloat())
    val rotatedBitmap: Bitmap = Bitmap.createBitmap(
        systemBitmap,
        0,
        0,
        systemBitmap.width,
        systemBitmap.height,
        matrix,
        true
    )

    // createBitmap may return the source instance itself, for example when the rotation is zero,
    // so the source is recycled only when a new bitmap was made.
    if (systemBitmap != rotatedBitmap) {
        systemBitmap.recycle()
    }
    // RGB_565 stores 2 bytes per pixel and has no alpha channel.
    DecodeResult.Success(rotatedBitmap.copy(Bitmap.Config.RGB_565, false))
}.getOrElse { DecodeResult.Failure }

@Suppress("NestedBlockDepth", "LongMethod")
private fun Image.yuvToNv21(): ByteArray {
    val width = width
    val height = height
    val size = width * height
    // NV21 holds width*height luma bytes followed by one V byte and one U byte for each 2x2 block;
    // for 640x480 that is 307200 + 76800*2 = 460800 bytes.
    val nv21Buffer = ByteArray(size + (size / 4) * 2)

    val yPlane = planes[0]
    val yBuffer = yPlane.buffer

    val uPlane = planes[1]
    val uBuffer = uPlane.buffer

    val vPlane = planes[2]
    val vBuffer = vPlane.buffer

    // YBuffer (Y ready)
    val rowStride = yPlane.rowStride
    val pixelStride = yPlane.pixelStride

    var pos = 0
    // Rows without padding are copied in one bulk read; otherwise each row starts rowStride bytes
    // after the previous one, and only width bytes of it are taken.
    if (rowStride == width) {
        yBuffer[nv21Buffer, 0, size]
        pos += size
    } else {
        var yBufferPos = -rowStride.toLong()
        while (pos < size) {
            yBufferPos += rowStride.toLong()
            yBuffer.position(yBufferPos.toInt())
            yBuffer[nv21Buffer, pos, width]
            pos += width
        }
    }


    // VU P1 (UV ready)
    val vRowStride = vPlane.rowStride
    val vPixelStride = vPlane.pixelStride
    val uRowStride = uPlane.rowStride
    val uPixelStride = uPlane.pixelStride
    // If V is already interleaved with stride 2 and its second byte equals U's first byte, the
    // planes may share memory in NV21 order. Flipping vBuffer[1] and checking whether uBuffer[0]
    // changes with it confirms the aliasing. In that case the byte is restored, and one V byte
    // plus the whole U buffer form the VU section.
    if (vPixelStride == 2 && vRowStride == width && uBuffer[0] == vBuffer[1]) {
        // maybe V an U planes overlap as per NV21, which means vBuffer[1] is alias of uBuffer[0]
        val savePixel: Byte = vBuffer[1]
        vBuffer.put(1, (savePixel.inv()))
        if (uBuffer[0] == (savePixel.inv())) {
            vBuffer.put(1, savePixel)
            vBuffer.position(0)
            uBuffer.position(0)
            vBuffer[nv21Buffer, size, 1]
            uBuffer[nv21Buffer, size + 1, uBuffer.remaining()]
            return nv21Buffer // shortcut
        }

        // unfortunately, the check failed. We must save U and V pixel by pixel
        vBuffer.put(1, savePixel)
    }

    // In the fallback, each 2x2 block writes V and then U, both read at the offset built from the
    // V plane's strides.
    for (row in 0 until height / 2) {
        for (col in 0 until width / 2) {
            val vuPos = col * vPixelStride + row * vRowStride
            nv21Buffer[pos++] = vBuffer[vuPos]
            nv21Buffer[pos++] = uBuffer[vuPos]
        }
    }
    return nv21Buffer
}
