/*
 * Binds one device entry into a list row, showing its name and formatted last-update time. The
 * unbind button is public so that the owning adapter can attach its own handler.
 */
package app.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ui.base.BaseViewHolder
import app.util9.FormatUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.user.UserDeviceEntity

class DeviceViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.holder_item_device_layout), View.OnClickListener {

    private val nameTextView: TextView = itemView.findViewById(R.id.item_device_name_TextView)
    private val timeTextView: TextView = itemView.findViewById(R.id.item_device_time_TextView)
    val unbindButton: TextView = itemView.findViewById(R.id.item_device_unbind_Button)

    override fun bind(item: Any?) {
        // The item must be a UserDeviceEntity; any other value, including null, makes the cast
        // throw.
        val device = item as UserDeviceEntity
        nameTextView.text = device.deviceName
        // lastUpdateTime must be non-null, or binding throws.
        timeTextView.text = FormatUtils.formatDateTime(device.lastUpdateTime!!)
    }

    override fun onClick(v: View?) {
    }

}
