/*
 * Copies an image file into the device's shared Pictures collection, under a named subfolder.
 * saveImage checks the write permission, fills MediaStore metadata with a timestamp name and the
 * image's pixel size, and then takes one of two routes. On Android 10 and above it inserts a row
 * with a relative path and streams the bytes into the returned uri. Below that it copies the file
 * into public Pictures itself and registers the path through the DATA column.
 */
package com.weldalin.mogu.mvp.model.file

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object MediaFileManager {

    /**
     * 保存图片到媒体库
     *
     * @param imageFile 图片文件
     * @param directoryName 保存目录名
     */
    @Throws(IOException::class)
    fun saveImage(context: Context, imageFile: File, directoryName: String): Boolean {
        // 检查权限
        if (!checkPermission(context)) {
            return false
        }

        // The name is <current millis>.jpg, and the MIME type is always image/jpeg whatever the
        // source format is.
        val title = "${System.currentTimeMillis()}.jpg"

        // 初始化相册信息
        val imageContentValues = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.TITLE, title)
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title)
            put(MediaStore.Images.ImageColumns.DESCRIPTION, title)
            put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")

            // 图片宽高
            val options = BitmapFactory.Options()
            // Only the header is read for width and height, so no bitmap is allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFile.absolutePath, options)
            put(MediaStore.Images.ImageColumns.WIDTH, options.outWidth)
            put(MediaStore.Images.ImageColumns.HEIGHT, options.outHeight)
        }

        // 发布到相册
        val resolver = context.contentResolver
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the target becomes Pictures/<directoryName>, and MediaStore
            // places the file there.
            imageContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + directoryName)
            // 获取uri
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues)
            var outputStream: OutputStream? = null
            // A null uri from insert, or a null stream from the resolver, makes the method return
            // false.
            uri?.run {
                outputStream = resolver.openOutputStream(uri)
                if (outputStream != null) {
                    // 保存到相册
                    saveFile(imageFile, outputStream!!)
                    true
                } else false
            } ?: false
        } else {
            // Android Q以下需要手动设置路径到系统
            val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName)
            if (!path.exists()) {
                path.mkdirs()
            }
            // 相册目标文件
            val file = File(path, title)
            // 拷贝
            copyFile(imageFile, file)
            // 设置文件路径
            imageContentValues.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            // 发送到媒体库
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues)
            // This branch reports true without looking at the result of insert.
            true
        }
    }

    private fun checkPermission(context: Context): Boolean {
        // 在 Android 10 及以上版本中不再需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above no runtime write permission is needed for the MediaStore
            // route.
            return true
        }
        return context.packageManager.checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.packageName
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getInputStream(context: Context, imageUri: Uri): InputStream? {
        return context.contentResolver.openInputStream(imageUri)
    }

    @Throws(IOException::class)
    private fun saveFile(file: File, outputStream: OutputStream) {
        // Both streams are closed by use when the copy ends or throws, so the caller's output
        // stream is consumed here.
        FileInputStream(file).use { fis ->
            outputStream.use {
                val buffer = ByteArray(1024)
                var len = 0
                // The loop copies up to 1024 bytes per read, and -1 from read ends it.
                while (fis.read(buffer).also { len = it } != -1) {
                    outputStream.write(buffer, 0, len)
                }
                outputStream.flush()
            }
        }
    }

    @Throws(IOException::class)
    private fun copyFile(oldFile: File, newFile: File) {
        FileInputStream(oldFile).use { fis ->
            FileOutputStream(newFile).use { fos ->
                val buffer = ByteArray(1444)
                var len = 0
                // The loop works the same as in saveFile, with a 1444-byte buffer and both file
                // streams closed by use.
                while (fis.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
        }
    }
}
