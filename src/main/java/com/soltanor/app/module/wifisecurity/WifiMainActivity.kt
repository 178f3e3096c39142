package com.soltanor.app.module.wifisecurity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltanor.app.R
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The Wi-Fi security list: its row shows the last measured download speed and opens the speed
 * test.
 */
class WifiMainActivity : AppCompatActivity() {

    lateinit var adapter: FlexibleAdapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_main)
        adapter = FlexibleAdapter(listOf(WifiSpeedItem(this).flexibleItem))
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // back from a speed test: show its result
        adapter.notifyDataSetChanged()
    }
}
