/*
 * Opens a camera app to take a photo into filePath, exposed through this app's FileProvider, with
 * the result returned to holder.activity under request code 12311.
 */
package app.util9

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider

import java.io.File

internal class ImageCaptureLauncher(val holder: AvatarHelper, val filePath: String) {

    fun captureImage(permissions: Array<String>) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = File(filePath)
        // The authority must match a provider declared as package name plus .fileprovider whose
        // paths cover filePath.
        val fileProviderName = holder.activity.packageName + ".fileprovider"
        val uri: Uri = FileProvider.getUriForFile(holder.activity, fileProviderName, file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        holder.activity.startActivityForResult(
            intent,
            12311
        )
    }


}
