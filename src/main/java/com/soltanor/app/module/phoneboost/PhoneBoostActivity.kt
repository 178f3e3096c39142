/*
 * Shows the icons of installed non-system apps one by one, then opens PromoteActivity with a title
 * built from a memory size. onCreate inflates and checks the views, sets up the bars and toolbar,
 * and reads the last run time from the rocket_phone_boost MMKV store. Within a minute of that run
 * it goes straight to openPromoteScreen. Otherwise a coroutine in scope lists packages on the IO
 * dispatcher and shows each icon for 500 ms. It then opens the promote screen unless the activity
 * is finishing. onDestroy passes scope to AppHelper.cancelScope, and openPromoteScreen stores the
 * new run time before starting the next screen.
 */
package com.soltanor.app.module.phoneboost

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.Formatter
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.background.CrashReporter
import com.airbnb.lottie.LottieAnimationView
import com.oh.bb.mmkv.MmkvStore
import com.oh.framework.app.base.AppBase
import com.oh.framework.utils.AppHelper
import com.oh.framework.utils.CommonHelpers
import com.soltanor.app.R
import com.soltanor.app.databinding.ActivityPhoneBoostBinding
import com.soltanor.app.device.MemoryInfoReader
import com.soltanor.app.module.promote.PromoteActivity
import com.soltanor.app.utils.SystemBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneBoostActivity : AppCompatActivity() {

    lateinit var binding: ActivityPhoneBoostBinding
    /**
     * Created with the activity and shared by the icon loop and each icon update it launches;
     * onDestroy hands it to AppHelper.cancelScope.
     */
    val scope = AppHelper.createMainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(R.layout.activity_phone_boost, null, false)
        // Only the icon view and the toolbar are kept for the binding; the other lookups just make
        // sure the layout contains them.
        val iconImageView = rootView.findViewById<AppCompatImageView>(R.id.icon_image_view)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.icon_image_view))
        rootView.findViewById<LottieAnimationView>(R.id.lottie_view)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.lottie_view))
        rootView.findViewById<AppCompatTextView>(R.id.title_label)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.title_label))
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.toolbar))

        // The layout's root must be a ConstraintLayout, or the cast throws.
        binding = ActivityPhoneBoostBinding(
                rootView as ConstraintLayout,
                iconImageView,
                toolbar
        )
        setContentView(binding.rootView)

        val systemBarHelper = SystemBarHelper.of(this)
        systemBarHelper.setup()
        systemBarHelper.apply()
        binding.rootView.setPadding(0, SystemBarHelper.getStatusBarHeight(this), 0, 0)

        binding.toolbar.title = ""
        setSupportActionBar(binding.toolbar)

        val currentTime = System.currentTimeMillis()

        // Cleaned within the last minute: skip the animation
        val lastTime = MmkvStore.getMMKV("rocket_phone_boost").getLong("MMKV_KEY_LAST_CLEAN_TIME")
        if (currentTime - lastTime < 60000L) {
            openPromoteScreen()
        } else {
            // withContext suspends until its block returns, so the whole listing and icon loop
            // finish before the isFinishing check below.
            scope.launch {
                withContext(Dispatchers.IO) {
                    // Package names of all installed non-system apps
                    val packageList = ArrayList<String>()
                    // Any failure while listing is swallowed, leaving packageList empty or
                    // partial; with nothing listed, the loop is skipped and the promote screen
                    // opens almost at once.
                    try {
                        val installedApplications = AppBase.context.packageManager
                                .getInstalledApplications(PackageManager.GET_META_DATA)
                        for (info in installedApplications) {
                            // FLAG_SYSTEM is a single bit in flags; the AND is zero only for apps
                            // without that bit set.
                            if ((info.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                                packageList.add(info.packageName)
                            }
                        }
                    } catch (t: Throwable) {
                    }
                    // Show each app's icon in turn
                    for (packageName in packageList) {
                        // Stops the walk once the coroutine is no longer active, so a cancelled
                        // scope does not keep loading icons.
                        if (!isActive) {
                            break
                        }
                        // An icon that cannot be loaded becomes null, which clears the image view
                        // for that step instead of ending the loop.
                        val appIcon: Drawable? = try {
                            val manager = packageManager
                            val applicationInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                            applicationInfo.loadIcon(manager)
                        } catch (t: Throwable) {
                            null
                        }
                        // The view is set from a separate coroutine in scope, not from the IO
                        // block itself; it is not awaited, so the 500 ms delay starts right away.
                        scope.launch {
                            binding.iconImageView.setImageDrawable(appIcon)
                        }
                        // Each app gets 500 ms, so 4 apps give about 2000 ms before the promote
                        // screen; delay also throws if the coroutine is cancelled.
                        delay(500L)
                    }
                }

                // If the user already left through the up arrow, no promote screen is started.
                if (!isFinishing) {
                    openPromoteScreen()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppHelper.cancelScope(scope)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun openPromoteScreen() {
        // The previous run's time is read before this run's is stored: the head title is left out
        // only when that run was less than 60000 ms ago.
        val lastTime = MmkvStore.getMMKV("rocket_phone_boost").getLong("MMKV_KEY_LAST_CLEAN_TIME")
        MmkvStore.getMMKV("rocket_phone_boost").putLong("MMKV_KEY_LAST_CLEAN_TIME", System.currentTimeMillis())
        val memInfo = MemoryInfoReader.getMemInfo(this)
        // For memInfo[0] = 6,000,000 and memInfo[1] = 3,000,000, percent is 500,000. formatFileSize turns
        // that into a short size label for the title.
        val percent = (memInfo[0] - memInfo[1]) / 6
        val size = Formatter.formatFileSize(this, percent)
        val title = getString(R.string.phone_boost_promote_title, size)
        val subtitle = getString(R.string.phone_boost_promote_subtitle)
        // The destructured pair feeds the head title and subtitle extras below.
        val (clickText, subtitleText) = CommonHelpers.buildPromoteTitles(this, size, title, subtitle)

        val intent = Intent(this, PromoteActivity::class.java)
        intent.putExtra("EXTRA_KEY_MODULE_NAME", "Phone Boost" as CharSequence)
        // On the immediate branch from onCreate, lastTime is under 60000 ms old, so the head title
        // extra is null there.
        intent.putExtra("EXTRA_KEY_HEAD_TITLE", if (System.currentTimeMillis() - lastTime < 60000L) null else clickText)
        intent.putExtra("EXTRA_KEY_HEAD_SUBTITLE", subtitleText)
        CrashReporter.logScreenChange(this, intent)
        startActivity(intent)
        // Finishing leads to onDestroy, which cancels scope along with any icon update still
        // pending.
        finish()
    }
}
