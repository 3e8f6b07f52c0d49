/*
 * List row that shows a country's name and dialing code, and returns that code to its activity
 * when tapped. bind must run before any tap because onClick reads the lateinit item that bind
 * stores.
 */
package app.countrycode

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class CountryCodeViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.country_code_item_layout), View.OnClickListener {
    lateinit var countryItem: CountryItem
    val nameTextView: TextView = itemView.findViewById(R.id.code_item_name_TextView)
    val numberTextView: TextView = itemView.findViewById(R.id.code_item_number_TextView)

    override fun bind(model: Any?) {
        val country = model as CountryItem
        countryItem = country
        val name = country.name
        nameTextView.text = name
        val code = country.code
        numberTextView.text = code
        itemView.contentDescription = "$name $code"
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val intent = Intent()
        intent.putExtra("CountryCode", countryItem.code)
        val context = v.context
        if (context is Activity) {
            // Result code 517 carries the code in the CountryCode extra, and onBackPressed then
            // closes the screen so the caller receives it. A context that is not an Activity gets
            // nothing.
            context.setResult(517, intent)
            context.onBackPressed()
        }
    }
}
