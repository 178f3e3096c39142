/*
 * Sets up the system bars through SystemBarHelper, pads the toolbar's container by the status bar
 * height, and fills the toolbar title and two labels from char-sequence extras.
 */
package com.soltanor.app.module.promote

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.soltanor.app.R
import com.soltanor.app.utils.SystemBarHelper

/**
 * The result screen both cleaners open: the module name as its title, then the head title (may be
 * absent) and the subtitle it was given.
 */
class PromoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promote)

        val systemBarHelper = SystemBarHelper.of(this)
        systemBarHelper.setup()
        systemBarHelper.apply()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        (toolbar.parent as View).setPadding(0, SystemBarHelper.getStatusBarHeight(this), 0, 0)
        toolbar.title = intent.getCharSequenceExtra("EXTRA_KEY_MODULE_NAME")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra yields null, which leaves the label with empty text rather than failing.
        findViewById<TextView>(R.id.head_title_label).text = intent.getCharSequenceExtra("EXTRA_KEY_HEAD_TITLE")
        findViewById<TextView>(R.id.head_subtitle_label).text = intent.getCharSequenceExtra("EXTRA_KEY_HEAD_SUBTITLE")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up arrow closes the screen, and the call still falls through to super.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
