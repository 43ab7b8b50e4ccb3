/*
 * Hosts SettingsFragment in the R.id.settings container under a settings title with an Up arrow.
 * Each onCreate replaces whatever fragment sits there, including one restored after recreation.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle

import com.dorvivia.drawpanel.AppBaseActivity
import com.dorvivia.drawpanel.R

class SettingsActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        title ="设置"
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

}
