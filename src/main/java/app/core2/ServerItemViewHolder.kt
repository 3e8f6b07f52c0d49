/*
 * Draws one row of the speed-up server list from a SpeedUpServerEntity. An entity with an empty
 * key becomes the add-service row: mainLayout is hidden and only the choose button shows. Any
 * other entity gets a QR image of its title and key, its title and add date, and a look that
 * depends on whether its key equals the activity's current server. For the current server, the
 * look also depends on CftManager's connection status. The choose button and the close icon get
 * ServerItemClickListener instances, which carry taps back to the activity.
 */
package app.core2

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import app.model.SpeedUpServerEntity
import ui.base.BaseViewHolder
import app.util9.CftManager
import app.util9.ConnectionState
import app.tts4.TtsConfig
import com.google.zxing.BarcodeFormat as CodeFormat
import com.google.zxing.WriterException as EncodeException
import com.google.zxing.EncodeHintType as EncodeHint
import com.google.zxing.qrcode.QRCodeWriter as QrCodeEncoder
import java.text.SimpleDateFormat
import java.util.Hashtable
import java.util.Locale

class ServerItemViewHolder(private val activity: InternetSpeedUpActivity, parentView: ViewGroup) : BaseViewHolder(parentView, R.layout.holder_sever_item_layout) {
    val timeTextView: TextView = itemView.findViewById(R.id.server_item_time_TextView)
    val titleTextView: TextView = itemView.findViewById(R.id.server_item_title_TextView)
    val statusLayout: View = itemView.findViewById(R.id.server_item_status_layout)
    val statusTextView: TextView = itemView.findViewById(R.id.server_item_status_TextView)
    val statusImageView: ImageView = itemView.findViewById(R.id.server_item_status_ImageView)
    val chooseTextView: TextView = itemView.findViewById(R.id.server_item_choose_TextView)
    val qrImageView: ImageView = itemView.findViewById(R.id.server_item_qr_ImageView)
    val closeImageView: ImageView = itemView.findViewById(R.id.server_item_close_ImageView)
    val mainLayout: View = itemView.findViewById(R.id.server_item_main_layout)
    /**
     * The empty-key branch sets no title, time, QR image or close listener. Only the choose button
     * listener is set for both kinds of row.
     */
    override fun bindWithPosition(item: Any?, position: Int) {
        with(item as SpeedUpServerEntity) {
            if (key.isEmpty()) {
                mainLayout.visibility = View.GONE
                chooseTextView.text = activity.getString(R.string.button_title_internet_add_service)
                itemView.background = activity.getDrawable(R.color.transparent)
                // Both themes give the add button the same background and differ only in text
                // color.
                if (TtsConfig.isLightTheme()) {
                    chooseTextView.setTextColor(activity.getColor(R.color.primary_light_color))
                    chooseTextView.setBackgroundResource(R.drawable.shape_gray_color_corner_56)
                } else {
                    chooseTextView.setTextColor(activity.getColor(R.color.gray_01_dark))
                    chooseTextView.setBackgroundResource(R.drawable.shape_gray_color_corner_56)
                }

            } else {
                mainLayout.visibility = View.VISIBLE
                // The QR payload joins title and key with a colon, so title A and key k give
                // "A:k".
                val qrCodeText = title + ":" + key
                val bitmap = try {
                    // The loops below read exactly 1024 by 1024 cells of the matrix, so the bitmap
                    // always has that size.
                    val estimatedBitmapWidth = 1024
                    val estimatedBitmapHeight = 1024
                    val hints = Hashtable<EncodeHint, Any>()
                    // Setting UTF-8 lets titles with non-ASCII characters be encoded.
                    hints[EncodeHint.CHARACTER_SET] = "utf-8"
                    val bitMatrix = QrCodeEncoder().encode(
                        qrCodeText,
                        CodeFormat.QR_CODE,
                        estimatedBitmapWidth,
                        estimatedBitmapHeight,
                        hints
                    )
                    val pixels = IntArray(estimatedBitmapWidth * estimatedBitmapHeight) //下面这里按照二维码的算法,逐个生成二维码的图片,两个for循环是图片横列扫描的结果
                    for (y in 0 until estimatedBitmapHeight) {
                        for (x in 0 until estimatedBitmapWidth) {
                            if (bitMatrix.get(
                                    x,
                                    y
                                )
                            ) {
                                // Set cells become opaque black and the rest opaque white. Pixels
                                // are stored row by row, so cell (x, y) lands at index y*1024+x;
                                // for example, (3, 2) lands at 2051.
                                pixels[y * estimatedBitmapWidth + x] = -0x1000000
                            } else {
                                pixels[y * estimatedBitmapWidth + x] = -0x1
                            }
                        }
                    }
                    val bitmap =
                        Bitmap.createBitmap(
                            estimatedBitmapWidth,
                            estimatedBitmapHeight,
                            Bitmap.Config.ARGB_8888
                        )
                    // A stride of 1024 makes each 1024-entry slice of the array one bitmap row.
                    bitmap.setPixels(
                        pixels,
                        0,
                        estimatedBitmapWidth,
                        0,
                        0,
                        estimatedBitmapWidth,
                        estimatedBitmapHeight
                    )
                    bitmap
                } catch (e: EncodeException) {
                    e.printStackTrace()
                    null
                }
                qrImageView.setImageBitmap(bitmap)
                // Only the row whose key equals the activity's speedUpServer shows a status and
                // the already-in-use label.
                if (key == activity.speedUpServer) {
                    itemView.background = activity.getDrawable(R.drawable.shape_white_corner_red_edge)
                    statusLayout.visibility = View.VISIBLE
                    // Connecting, failed and connected each get their own text, color and icon;
                    // any other status hides the status area.
                    with(CftManager) {
                        if (status == ConnectionState.CONNECTING) {
                            statusTextView.text = activity.getString(R.string.label_service_status_connecting)
                            statusTextView.setTextColor(activity.getColor(R.color.text_color_gray_99))
                            statusImageView.setImageResource(R.drawable.ic_rotate_loading_green)
                        } else if (status == ConnectionState.FAILED) {
                            statusTextView.text = activity.getString(R.string.label_service_status_invalid)
                            statusTextView.setTextColor(activity.getColor(R.color.color_red_FF342A))
                            statusImageView.setImageResource(R.drawable.ic_clear_round_red)
                        } else if (status == ConnectionState.CONNECTED) {
                            statusTextView.text = activity.getString(R.string.label_service_status_active)
                            statusTextView.setTextColor(activity.getColor(R.color.green_4DCC33))
                            statusImageView.setImageResource(R.drawable.ic_finished_green)
                        } else {
                            statusLayout.visibility = View.GONE
                        }
                    }

                    chooseTextView.text = activity.getString(R.string.button_already_use_the_service)
                    chooseTextView.setTextColor(activity.getColor(R.color.text_color_gray_99))
                    chooseTextView.setBackgroundResource(R.drawable.shape_gray_04_corner) // 背景色
                } else {
                    if (TtsConfig.isLightTheme()) {
                        itemView.background = activity.getDrawable(R.drawable.shape_white_color_conner)
                        chooseTextView.setTextColor(activity.getColor(R.color.primary_light_color))
                        chooseTextView.setBackgroundResource(R.drawable.shape_gray_color_corner_56)
                    } else {
                        itemView.background = activity.getDrawable(R.drawable.shape_white_color_conner_night)
                        chooseTextView.setTextColor(activity.getColor(R.color.gray_01_dark))
                        chooseTextView.setBackgroundResource(R.drawable.shape_gray_color_corner_56)
                    }
                    // Status is hidden here so a reused holder that last showed the active server
                    // loses it.
                    statusLayout.visibility = View.GONE
                    chooseTextView.text = activity.getString(R.string.button_title_use_this_service)
                }
                titleTextView.text = title
                // createTime is multiplied by 1000 before formatting, so it is read as seconds.
                // For example, 86400 becomes the timestamp one day after the epoch, shown as a
                // date in the default time zone.
                timeTextView.text = String.format(
                    activity.getString(R.string.label_speedup_server_add_time),
                    SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    ).format((createTime * 1000))
                )
                // The close icon uses the activity-first constructor, so tapping it asks for
                // confirmation before removal.
                closeImageView.setOnClickListener(
                    ServerItemClickListener(
                        activity,
                        item
                    )
                )
            }
        }
        // This is set outside the key check so the add row's button also responds; its empty key
        // leads to a QR scan.
        chooseTextView.setOnClickListener(ServerItemClickListener(item, activity))
    }
}
