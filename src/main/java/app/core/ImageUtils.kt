/*
 * Decodes images from content URIs at a reduced size, turns them upright by their EXIF orientation
 * and encodes them as Base64 JPEG text; it also names photo files and measures the size of a URI.
 * encodeImageToBase64 drives the main path: decodeSampledBitmap reads the image bounds,
 * calculateSampleSize picks a subsampling factor, a second read decodes the pixels, and
 * rotateBitmapByExif reads the orientation from a third stream. All members sit in the companion
 * object and share no state.
 */
package app.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min
import kotlin.math.roundToInt

class ImageUtils {
    companion object {
        /**
         * Picks the BitmapFactory inSampleSize from the bounds held in options: first the smaller
         * rounded side ratio, then raised until the sampled pixel count is at most twice the
         * requested area. A 4000x3000 image at 2048x2048 gives ratios 2 and 1, so 1; 12,000,000
         * pixels exceed the cap of 8,388,608, so it rises to 2, where 3,000,000 fits.
         */
        private fun calculateSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            var heightRatio = 0;
            var widthRatio = 0;
            // Raw height and width of image
            val (height: Int, width: Int) = options.run { outHeight to outWidth }
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                // Calculate ratios of height and width to requested height and width
                heightRatio = (height / reqHeight.toFloat()).roundToInt()
                widthRatio = (width / reqWidth.toFloat()).roundToInt()

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = min(heightRatio, widthRatio)
            }

            // Aim to keep the image size < 2 times the requested if we're able to
            val totalPixels = width * height.toFloat()

            // Anything more than 2x the requested pixels we'll sample down further
            val totalReqPixelsCap = reqWidth * reqHeight * 2.toFloat()

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++
            }

            return inSampleSize
        }

        private const val maxSize = 2048
        /**
         * Opens the URI three times because each decode consumes its stream: once for bounds only,
         * once for the sampled pixels and once for EXIF. A null stream or a failed decode hits a
         * !! and returns null; other exceptions, such as a missing file, reach the caller.
         */
        private fun decodeSampledBitmap(
            context: Context,
            uri: Uri,
            reqWidth: Int = maxSize, reqHeight: Int = maxSize
        ): Bitmap? {
            try {
                var input =
                    context.contentResolver.openInputStream(uri)!!
                var bitmap: Bitmap

                // First decode with inJustDecodeBounds=true to check dimensions
                return BitmapFactory.Options().run {
                    inJustDecodeBounds = true
                    BitmapFactory.decodeStream(input, null, this)
                    input.close()

                    // Calculate inSampleSize
                    inSampleSize = calculateSampleSize(this, reqWidth, reqHeight)

                    // Decode bitmap with inSampleSize set
                    inJustDecodeBounds = false
                    input = context.contentResolver.openInputStream(uri)!!

                    bitmap = input.use { BitmapFactory.decodeStream(it, null, this) }!!

                    input = context.contentResolver.openInputStream(uri)!!
                    input.use { rotateBitmapByExif(bitmap, it) }

                }

            }catch (exception:NullPointerException){
                return null
            }
        }

        /**
         * Only orientations 6, 3 and 8 rotate; a missing tag reads as 1, and every other value,
         * mirrored ones included, returns the bitmap as decoded.
         */
        private fun rotateBitmapByExif(bitmap: Bitmap, input: InputStream): Bitmap {
            // EXIF orientation values: 6 = rotated 90°, 3 = rotated 180°, 8 = rotated 270°
            return when (ExifInterface(input).getAttributeInt("Orientation", 1)) {
                6 -> {
                    TransformationUtils.rotateImage(bitmap, 90)
                }
                3 -> {
                    TransformationUtils.rotateImage(bitmap, 180)
                }
                8 -> {
                    TransformationUtils.rotateImage(bitmap, 270)
                }
                else -> {
                    bitmap
                }
            }
        }

        /**
         * The timestamp has one-second precision, and createTempFile adds its own random part, so
         * two calls in the same second still get distinct files in the app's external Pictures
         * directory.
         */
        @SuppressLint("SimpleDateFormat")
        @Throws(IOException::class)
        fun createImageFile(activity: Activity): File {
            // Create an image file name
            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            return File.createTempFile(
                "JPEG_${timeStamp}_", /* prefix */
                ".jpg", /* suffix */
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
            )
        }


        /**
         * If decoding yields null, compress is skipped and the result encodes zero bytes rather
         * than returning null; Base64.DEFAULT output also contains line breaks.
         */
        fun encodeImageToBase64(imageUri: Uri, activity: Activity): String? {
            try {
                val bitmap = decodeSampledBitmap(activity, imageUri)
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                return Base64.encodeToString(byteArray, Base64.DEFAULT)
            }catch (exception:NullPointerException){
                return null
            }
        }

        fun getImageSizeKb(imageUri: Uri, activity: Activity):Int {
            try {
                val is2: InputStream? = activity.contentResolver.openInputStream(imageUri)
                // Counts the bytes read from a fresh stream, in whole KB: 1500 bytes gives
                // 1. Any failure, including a null stream, gives 0.
                return is2!!.use { stream ->
                    val buffer = ByteArray(8192)
                    // The running total is a Long so that counting a large file cannot overflow
                    // before the division.
                    var total = 0L
                    var n = stream.read(buffer)
                    while (n >= 0) { total += n; n = stream.read(buffer) }
                    (total / 1024).toInt()
                }
            } catch (e: Exception) {
                return 0
            }
        }
    }
}
