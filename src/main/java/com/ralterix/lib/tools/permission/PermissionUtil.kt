package com.ralterix.lib.tools.permission

import app.callbacks.ActionDispatcher
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.bridge.CallbackAdapter
import com.bumptech.glide.d_2
import app.image2.ImageUtils
import options.PermissionOption
import androidx.core.app.ActivityCompat as PermissionRequester

class PermissionUtil : AppCompatActivity() {
    companion object {
        const val PERMISSIONS_EXTRA = "permissions"
        const val PROMPT_EXTRA = "prompt"
        const val KEY_EXTRA = "Key"
        val callbacks = HashMap<String, PermissionCallback>()

        /**
         * Calls [callback] at once when every permission is already granted. Otherwise the callback
         * is kept under a new key and this screen is opened to ask for the permissions; it calls the
         * callback only if all of them get granted.
         */
        @JvmStatic
        fun requestPermissions(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
            if (permissions.all { ImageUtils.checkAppPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
                callback.onGranted(permissions)
                return
            }
            val key = java.util.UUID.randomUUID().toString()
            callbacks[key] = callback
            val intent = Intent(activity, PermissionUtil::class.java)
            intent.putExtra(KEY_EXTRA, key)
            intent.putExtra(PERMISSIONS_EXTRA, permissions)
            intent.putExtra(PROMPT_EXTRA, PermissionOption("Open settings", "Cancel"))
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }

    /** Told when every requested permission has been granted. */
    interface PermissionCallback {
        fun onGranted(permission: Array<out String>)
    }

    override fun finish() {
        super.finish()
        // Zero for both animations makes the activity close with no transition.
        overridePendingTransition(0, 0)
    }

    var permissions: Array<String>? = null
    lateinit var permissionOption: PermissionOption
    val requestCode = 64

    lateinit var key: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.key = intent.getStringExtra(KEY_EXTRA) ?: ""
        this.permissions = intent.getStringArrayExtra(PERMISSIONS_EXTRA)
        // The prompt extra is required. If it is missing, this cast throws.
        this.permissionOption = intent.getSerializableExtra(PROMPT_EXTRA) as PermissionOption
        // Without a permissions extra, nothing is requested and no result callback arrives.
        permissions?.let {
            PermissionRequester.requestPermissions(this, it, requestCode)
        }
    }

    val settingsRequestCode = 121
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen asks for the same permissions again, so the grant
        // check runs once more.
        if (requestCode == settingsRequestCode) {
            permissions?.let {
                PermissionRequester.requestPermissions(this, it, this.requestCode)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            val captureImageListener = callbacks[key]
            // Both the live permission check and the delivered results must say granted. An empty
            // result array counts as denied and shows the dialog.
            if (permissions.all { ImageUtils.checkAppPermission(this, it) == PackageManager.PERMISSION_GRANTED }
                && grantResults.takeIf { it.isNotEmpty() }?.all { it == PackageManager.PERMISSION_GRANTED } == true) {
                // The listener may be absent. The activity still finishes.
                captureImageListener?.onGranted(permissions)
                finish()
                return
            }


            //show alert
            val builder = d_2.createDefaultOptions(this)
            builder.message = "您拒绝了权限申请，当前操作无法执行"
            builder.positiveText = permissionOption.positiveText
            builder.negativeText = permissionOption.negativeText
            // button callback of the dialog, bound to this activity and the requested permissions
            builder.onClick = CallbackAdapter(3, ActionDispatcher(1, this, permissions))
            // The dialog can only be closed through its buttons.
            builder.cancelable = false
            builder.canceledOnTouchOutside = false
            builder.gravity = Gravity.BOTTOM
            builder.show()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // callbacks is a shared static map, so the entry is dropped here, unless the activity is only
        // being recreated, to stop it outliving this activity.
        if (!isChangingConfigurations) {
            callbacks.remove(key)
        }
    }
}
