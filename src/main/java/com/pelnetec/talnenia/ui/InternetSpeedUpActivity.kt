/*
 * Shows the saved speed-up servers and lets the user add one by scanning a QR code. The chosen
 * server address is read from the app config when the activity is built, and written back whenever
 * the user picks one. After every change to the list, refreshServerList reloads it, and the
 * empty-state view is shown when no real servers exist. A camera permission request comes before
 * the scan. The scanned result is parsed into a name and an address, checked, and then stored.
 */
package com.pelnetec.talnenia.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.body.CftToggleLambda
import ui.toast.ToastUtils
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity
import app.model.SpeedUpServerEntity
import app.core2.SpeedUpServerStore
import app.tts4.SdkInitializer
import app.core2.ServerListAdapter
import app.tts4.BaseActivity
import app.epub.ValueDispatcher
import app.epub.ValueDispatcher as AppConfigProvider
import p67.fox.Client
import logging.Logger as EngineVoice
import com.pelnetec.talnenia.base.APP
import kotlinx.coroutines.launch
import app.util9.CftManager

class InternetSpeedUpActivity : BaseActivity() {
  lateinit var emptyLayout: LinearLayout
  lateinit var serverRecyclerView: CustomRecyclerView
  @JvmField val serverAdapter = ServerListAdapter(this)
  /**
   * The selected address is read once, when the activity is built, and is null if none was ever
   * saved.
   */
  @JvmField var speedUpServer: String? = AppConfigProvider.getAppConfig().get("SpeedUpServer", null)

  /**
   * Saves the choice and redraws the rows so the adapter can mark the new selection. It then
   * launches work in the app-wide scope, which outlives this activity.
   */
  fun setSpeedUpServer(server: String) {
    speedUpServer = server
    AppConfigProvider.getAppConfig().put("SpeedUpServer", speedUpServer)
    serverAdapter.notifyDataSetChanged()
    APP.instance!!.appScope.launch { (CftToggleLambda(1, 2, null) as suspend () -> Any?).invoke() }
  }

  fun refreshServerList() {
    val settings = SdkInitializer.requireSdk().config.userSettings
    // If the store throws, the error is logged and the list falls back to empty, so the screen
    // still renders.
    val cursor = try {
      SpeedUpServerStore.list()
    } catch (error: Throwable) {
      EngineVoice.logError(settings.isCftLogEnabled(), "Failed to get speed up server list", true, error)
      emptyList<SpeedUpServerEntity>()
    }
    val serverList = mutableListOf<Any?>().apply {
      addAll(cursor)
      // A placeholder entity is always appended, so the adapter never holds fewer than one item.
      add(SpeedUpServerEntity(0, "", "", 0, 0))
    }

    serverAdapter.setItems(serverList)
    // A count of 1 means only the placeholder is present, so no real servers exist. The adapter is
    // set in onCreate, so this must run after it.
    if (serverRecyclerView.adapter!!.itemCount == 1) {
      emptyLayout.visibility = View.VISIBLE
    } else {
      emptyLayout.visibility = View.GONE
    }
  }

  fun startQrScan() {
    // Without camera permission, it asks first, and onRequestPermissionsResult calls this method
    // again once permission is granted.
    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
      return
    }
    val intent = Intent()
    intent.setClass(this, CaptureActivity::class.java)
    startActivityForResult(intent, cameraRequestCode)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (data != null) {
      data.getStringExtra("qrCode")?.let { qrCode ->
        do {
          val separatorIndex = qrCode.indexOf(":")
          // Splits at the first colon, so "Home:host:443" gives name "Home" and address
          // "host:443". A missing colon or an empty name is rejected.
          if (separatorIndex <= 0) break
          val name = qrCode.substring(0, separatorIndex)
          val address = qrCode.substring(separatorIndex + 1)
          val expectedSpeedUpServiceTag = SdkInitializer.requireSdk().config.userSettings.cftConfigOrDefault().ifEmpty { CftManager.BUILT_IN_CONFIG }
          // Uses the verifier from the cached config only when that config is version 4 and the
          // verifier is non-empty. Otherwise it uses the built-in value.
          val builtInVerifySignature = SdkInitializer.requireSdk().config.userSettings.readCachedCftConfig().let {
            if (it != null && it.version == 4 && it.opaqueVerifier.isNotEmpty()) {
              it.opaqueVerifier
            } else {
              "CiBHyrHiJlwq/GGm4Wn5nUZ6vXs1mXjvbQ7y02CZzDA9VRIgcHnu/a7seQHGbs+9LQUFufpUAWl6OQhcyHk7dDx1ToE="
            }
          }
          // The address is stored only if Client.d accepts it with the tag and verifier.
          if (Client.d(expectedSpeedUpServiceTag, builtInVerifySignature, address)) {
            // check the server is added before
            val settings = SdkInitializer.requireSdk().config.userSettings
            try {
              val serverEntity = SpeedUpServerStore.find(address)
              if (serverEntity != null) {
                // A duplicate address is logged and not added again.
                EngineVoice.logMessage("The server already exists", 8, settings.isCftLogEnabled())
              } else {
                SpeedUpServerStore.add(name, address)
              }
            } catch (error: Throwable) {
              EngineVoice.logError(settings.isCftLogEnabled(), "Failed to add speed up server", true, error)
            }
            refreshServerList()
            // A count of 2 means one real server plus the placeholder, so the first server added
            // is selected automatically.
            if (serverAdapter.itemCount == 2) {
              setSpeedUpServer(address)
            }
            return
          }
        } while (false)
        ToastUtils.showShortText(getString(R.string.label_service_status_invalid))
      }
    } else {
      super.onActivityResult(requestCode, resultCode, null)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // When redirectIfRestricted returns true, setup stops before any views are bound.
    if (redirectIfRestricted()) return
    setContentView(R.layout.activity_internet_speed_up_layout)

    emptyLayout = findViewById(R.id.speed_up_empty_layout)
    serverRecyclerView = findViewById(R.id.speed_up_list)
    val emptyTextView = findViewById<TextView>(R.id.speed_up_empty_TextView)
    emptyTextView.text = getString(R.string.message_add_speed_up_service_tip)
    serverRecyclerView.adapter = serverAdapter
    // This lets CftManager redraw the list from any thread. The hook is cleared in onDestroy, so
    // it does not keep this activity alive.
    CftManager.service = Runnable { runOnUiThread { serverAdapter.notifyDataSetChanged() } }
    refreshServerList()
  }

  override fun onDestroy() {
    CftManager.service = null
    super.onDestroy()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == cameraRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startQrScan()
    }
  }

  companion object {
    /**
     * The same code is used for the permission request and for the scan activity.
     */
    const val cameraRequestCode = 0
  }
}
