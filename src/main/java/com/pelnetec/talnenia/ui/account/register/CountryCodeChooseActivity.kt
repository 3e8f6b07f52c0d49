/*
 * Sets up the country code chooser. A ReadListAdapter fills the recycler view, and the keys of the
 * sections in its helper list, read as CountryCodeSection, are handed to CountryCodeIndexView.
 * Picking a row in that index then scrolls the list.
 */
package com.pelnetec.talnenia.ui.account.register

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.tts4.BaseActivity
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import app.countrycode.CountryCodeSection

class CountryCodeChooseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_country_choose_layout)

        val recyclerView: RecyclerView = findViewById<CustomRecyclerView>(R.id.country_RecyclerView)
        findViewById<View>(android.R.id.content)
        val adapter = ReadListAdapter(this)
        recyclerView.adapter = adapter

        val indexView = findViewById<CountryCodeIndexView>(R.id.country_code_index)

        val sectionKeys = (adapter.helper as List<CountryCodeSection>).map { it.key }
        indexView.rebuild(sectionKeys) { position ->
            if (position in (adapter.helper as List<*>).indices) {
                recyclerView.scrollToPosition(position)
            }
        }
    }
}
