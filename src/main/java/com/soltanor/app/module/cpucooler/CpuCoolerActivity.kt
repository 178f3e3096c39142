/*
 * Shows a short cooling screen, then opens PromoteActivity with a styled title and subtitle and
 * closes itself. onCreate inflates the layout, checks that the required views exist, sets up the
 * system bars and toolbar, then reads the last run time from the rocket_cpu_cooler MMKV store. If
 * that run was under a minute ago, the promote screen opens at once. Otherwise openPromoteTask is
 * posted on the root view with a delay that onDestroy cancels. openPromoteScreen stores the new
 * run time, so each handoff restarts the one-minute window.
 */
package com.soltanor.app.module.cpucooler

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.background.CrashReporter
import com.airbnb.lottie.LottieAnimationView
import com.oh.bb.mmkv.MmkvStore
import com.oh.framework.utils.AppHelper
import com.soltanor.app.R
import com.soltanor.app.databinding.ActivityCpuCoolerBinding
import com.soltanor.app.module.promote.PromoteActivity
import com.soltanor.app.utils.SystemBarHelper

class CpuCoolerActivity : AppCompatActivity() {

    lateinit var binding: ActivityCpuCoolerBinding
    /**
     * Held as one instance so the same reference given to postDelayed can be passed to
     * removeCallbacks; a fresh lambda there would not match and would not be removed.
     */
    private val openPromoteTask = Runnable { openPromoteScreen() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(R.layout.activity_cpu_cooler, null, false)
        // Each lookup throws with the resource name if the layout lacks the view; the lottie and
        // title results are only checked, not kept.
        rootView.findViewById<LottieAnimationView>(R.id.lottie_view)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.lottie_view))
        rootView.findViewById<AppCompatTextView>(R.id.title_label)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.title_label))
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.toolbar))

        // The cast requires the layout's root to be a ConstraintLayout; any other root throws a
        // ClassCastException inside onCreate.
        binding = ActivityCpuCoolerBinding(
                rootView as ConstraintLayout,
                toolbar
        )
        setContentView(binding.rootView)

        val systemBarHelper = SystemBarHelper.of(this)
        systemBarHelper.setup()
        systemBarHelper.apply()
        // Top padding equal to the status bar height pushes all content, the toolbar included,
        // below the status bar area.
        binding.rootView.setPadding(0, SystemBarHelper.getStatusBarHeight(this), 0, 0)

        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)

        val currentTime = System.currentTimeMillis()

        // Cleaned within the last minute: skip the animation
        val lastTime = MmkvStore.getMMKV("rocket_cpu_cooler").getLong("MMKV_KEY_LAST_CLEAN_TIME")
        // A run stored 30 s ago gives a difference of 30000, which is under 60000, so the promote
        // screen opens at once.
        if (currentTime - lastTime < 60000L) {
            openPromoteScreen()
        } else {
            // The delay is tied to the root view. The promote screen opens 3000 ms after onCreate,
            // unless the screen is destroyed first.
            binding.rootView.postDelayed(openPromoteTask, 3000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the posted task could still run after the screen is destroyed and start
        // PromoteActivity from a dead activity.
        binding.rootView.removeCallbacks(openPromoteTask)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen; if that happens before the 3000 ms delay ends, onDestroy
        // then drops the pending task.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun openPromoteScreen() {
        // Stored first, so a new launch within 60000 ms takes the immediate branch in onCreate.
        MmkvStore.getMMKV("rocket_cpu_cooler").putLong("MMKV_KEY_LAST_CLEAN_TIME", System.currentTimeMillis())
        val cpu = getString(R.string.cpu)
        val title = getString(R.string.cpu_cooler_promote_title, cpu)
        val subtitle = getString(R.string.cpu_cooler_promote_subtitle)
        val startIndex = title.indexOf(cpu)
        // For a title where the cpu word starts at index 5 and is 3 characters long, endIndex is
        // 8, the index handed to the span builder.
        val endIndex = startIndex + cpu.length
        val clickText = AppHelper.buildTwoToneSpan(this, endIndex, title)
        val subtitleText = AppHelper.buildSubtitleSpan(this, subtitle)

        val intent = Intent(this, PromoteActivity::class.java)
        // The cast selects the CharSequence overload of putExtra, so the module name travels as a
        // CharSequence, like the two spans.
        intent.putExtra("EXTRA_KEY_MODULE_NAME", "CPU Cooler" as CharSequence)
        intent.putExtra("EXTRA_KEY_HEAD_TITLE", clickText)
        intent.putExtra("EXTRA_KEY_HEAD_SUBTITLE", subtitleText)
        CrashReporter.logScreenChange(this, intent)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so pressing back on the promote
        // screen does not return here.
        finish()
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
