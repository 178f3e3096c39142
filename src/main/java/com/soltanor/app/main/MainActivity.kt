/*
 * Inflates the features layout, wraps its three feature views in a ModuleFeaturesBinding, and
 * sends each tap to a screen: the first to the CPU cooler, the second to phone boost, the third to
 * the Wi-Fi scan.
 */
package com.soltanor.app.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltanor.app.R
import com.soltanor.app.databinding.ModuleFeaturesBinding
import com.soltanor.app.main.view.ModuleFeatureView
import com.soltanor.app.module.cpucooler.CpuCoolerActivity
import com.soltanor.app.module.phoneboost.PhoneBoostActivity
import com.soltanor.app.module.wifisecurity.WifiScanActivity

/**
 * The launcher: one entry a feature.
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ModuleFeaturesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the cast requires the layout's root element to be a
        // ModuleFeatureView; otherwise a ClassCastException is thrown at launch.
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false) as ModuleFeatureView
        binding = ModuleFeaturesBinding(
                rootView,
                rootView.findViewById(R.id.first_feature_view),
                rootView.findViewById(R.id.second_feature_view),
                rootView.findViewById(R.id.third_feature_view)
        )
        setContentView(rootView)

        binding.firstFeatureView.setOnClickListener { startActivity(Intent(this, CpuCoolerActivity::class.java)) }
        binding.secondFeatureView.setOnClickListener { startActivity(Intent(this, PhoneBoostActivity::class.java)) }
        binding.thirdFeatureView.setOnClickListener { startActivity(Intent(this, WifiScanActivity::class.java)) }
    }
}
