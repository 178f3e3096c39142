package com.soltanor.app.module.clean

import android.content.Intent
import android.view.View
import com.soltanor.app.module.wifisecurity.WifiSpeedActivity
import com.soltanor.app.module.wifisecurity.WifiSpeedItem

/**
 * A list row's click: code 3 (the speed row) opens the speed test.
 */
class ItemClickAction(val item: WifiSpeedItem, val code: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (code == 3) {
            item.context.startActivity(Intent(item.context, WifiSpeedActivity::class.java))
        }
    }
}
