/*
 * Robolectric tests for the CPU Cooler, Phone Boost and Promote screens. A cleaner screen either
 * runs its animation and then opens Promote with a styled head title, or goes there at once when
 * its last clean time in MmkvStore is under sixty seconds old, and leaving early must open
 * nothing. Phone Boost runs against fake installed apps and faked memory figures, and its pass is
 * waited on in real time while the main looper is pumped. Promote is started directly with
 * prepared extras, and two helpers read span ranges and colors from the titles.
 */
package com.soltanor.app.module

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.oh.bb.mmkv.MmkvStore
import com.oh.framework.utils.CommonHelpers
import com.soltanor.app.R
import com.soltanor.app.module.cpucooler.CpuCoolerActivity
import com.soltanor.app.module.phoneboost.PhoneBoostActivity
import com.soltanor.app.module.promote.PromoteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CleanerScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * Returns the start and end of the one AbsoluteSizeSpan with the given size; single() fails
     * the test if none or several have it.
     */
    private fun spanRange(text: CharSequence, size: Int): Pair<Int, Int> {
        val spanned = text as Spanned
        val span = spanned.getSpans(0, text.length, AbsoluteSizeSpan::class.java).single { it.size == size }
        return spanned.getSpanStart(span) to spanned.getSpanEnd(span)
    }

    /**
     * Expects exactly one ForegroundColorSpan over the character at index and returns its color.
     */
    private fun colorAt(text: CharSequence, index: Int): Int =
        (text as Spanned).getSpans(index, index + 1, ForegroundColorSpan::class.java).single().foregroundColor

    @Test
    fun cpuCoolerOpensPromoteAfterThreeSecondsAndStoresTheCleanTime() {
        val activity = Robolectric.buildActivity(CpuCoolerActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.lottie_view))
        assertEquals("Cooling down the CPU…", activity.findViewById<TextView>(R.id.title_label).text.toString())
        // At 2.9 seconds nothing has started; another 0.2 seconds passes the three-second mark and
        // Promote opens.
        mainLooper.idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(activity).nextStartedActivity)

        mainLooper.idleFor(Duration.ofMillis(200))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PromoteActivity::class.java.name, intent.component!!.className)
        assertEquals("CPU Cooler", intent.getCharSequenceExtra("EXTRA_KEY_MODULE_NAME").toString())
        val title = intent.getCharSequenceExtra("EXTRA_KEY_HEAD_TITLE")!!
        assertEquals("CPU cooled down", title.toString())
        // The title is split by size: its first three characters, CPU, at 21 and the rest at 14,
        // white at the start and white_90_transparent after.
        assertEquals(0 to 3, spanRange(title, 21))
        assertEquals(3 to title.length, spanRange(title, 14))
        assertEquals(Color.WHITE, colorAt(title, 0))
        assertEquals(context.getColor(R.color.white_90_transparent), colorAt(title, 5))
        assertEquals("Your phone runs cooler now", intent.getCharSequenceExtra("EXTRA_KEY_HEAD_SUBTITLE").toString())
        // A clean time has been stored under the same key that the sixty-second check in the next
        // test reads.
        assertTrue(MmkvStore.getMMKV("rocket_cpu_cooler").getLong("MMKV_KEY_LAST_CLEAN_TIME") > 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cpuCoolerGoesAtOnceOnlyWithinSixtySeconds() {
        val store = MmkvStore.getMMKV("rocket_cpu_cooler")
        // 30 seconds ago is inside the window, so Promote starts during setup; 61 seconds ago is
        // outside it, so nothing has started yet.
        store.putLong("MMKV_KEY_LAST_CLEAN_TIME", System.currentTimeMillis() - 30_000)
        val recent = Robolectric.buildActivity(CpuCoolerActivity::class.java).setup().get()
        assertNotNull(shadowOf(recent).nextStartedActivity)

        store.putLong("MMKV_KEY_LAST_CLEAN_TIME", System.currentTimeMillis() - 61_000)
        val old = Robolectric.buildActivity(CpuCoolerActivity::class.java).setup().get()
        assertNull(shadowOf(old).nextStartedActivity)
    }

    @Test
    fun leavingCpuCoolerWithinThreeSecondsOpensNothing() {
        val controller = Robolectric.buildActivity(CpuCoolerActivity::class.java).setup()
        // Destroying the screen before the delay ends, then passing four seconds, shows that the
        // delayed step does not fire after destroy.
        controller.pause().stop().destroy()
        mainLooper.idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    /**
     * Registers a fake package with the shadow package manager and gives it both icon forms, so
     * whichever one the screen loads is this drawable.
     */
    private fun installApp(packageName: String, flags: Int, icon: Drawable) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = packageName
        info.applicationInfo!!.flags = flags
        val pm = shadowOf(context.packageManager)
        pm.installPackage(info)
        pm.setApplicationIcon(packageName, icon)
        pm.setUnbadgedApplicationIcon(packageName, icon)
    }

    @Test
    fun phoneBoostShowsNonSystemIconsInTurnThenPromotesTheFreedMemory() {
        val userIcons = listOf(ColorDrawable(Color.RED), ColorDrawable(Color.GREEN))
        val systemIcon = ColorDrawable(Color.BLUE)
        installApp("com.example.one", 0, userIcons[0])
        installApp("com.example.two", 0, userIcons[1])
        installApp("com.example.system", ApplicationInfo.FLAG_SYSTEM, systemIcon)
        val memory = ActivityManager.MemoryInfo()
        // These totals are what the screen reads, and the test expects a title of 500 kB freed
        // from them.
        memory.totalMem = 6_000_000
        memory.availMem = 3_000_000
        shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        // Counted from the package manager, because it may list packages besides the three
        // installed here.
        val nonSystemApps = context.packageManager.getInstalledApplications(0).count { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }

        val activity = Robolectric.buildActivity(PhoneBoostActivity::class.java).setup().get()
        val shown = ArrayList<Pair<Drawable?, Long>>()
        var intent: Intent? = null
        val start = System.nanoTime()
        // The pass advances in real time rather than on the looper clock, so the loop sleeps,
        // pumps the main looper and logs each new icon with its time until Promote starts or ten
        // seconds pass.
        while (intent == null && System.nanoTime() - start < 10_000_000_000) {
            Thread.sleep(20)
            mainLooper.idle()
            val icon = activity.binding.iconImageView.drawable
            // Comparing by identity with the last icon recorded keeps one entry per change.
            if (icon != null && icon !== shown.lastOrNull()?.first) shown.add(icon to System.nanoTime())
            intent = shadowOf(activity).nextStartedActivity
        }
        assertEquals(nonSystemApps, shown.size)
        assertTrue(shown.map { it.first }.containsAll(userIcons))
        assertFalse(shown.any { it.first === systemIcon })
        // Each icon is expected to stay up for more than 0.3 seconds before the next.
        shown.zipWithNext { a, b -> assertTrue(b.second - a.second > 300_000_000) }

        assertEquals("Phone Boost", intent!!.getCharSequenceExtra("EXTRA_KEY_MODULE_NAME").toString())
        val title = intent.getCharSequenceExtra("EXTRA_KEY_HEAD_TITLE")!!
        assertEquals("500 kB of memory freed", title.toString())
        assertEquals("Your phone runs faster now", intent.getCharSequenceExtra("EXTRA_KEY_HEAD_SUBTITLE").toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneBoostWithinSixtySecondsGoesAtOnceWithoutHeadTitle() {
        // A clean time 30 seconds old sends Phone Boost to Promote at once, with a subtitle but no
        // head title.
        MmkvStore.getMMKV("rocket_phone_boost").putLong("MMKV_KEY_LAST_CLEAN_TIME", System.currentTimeMillis() - 30_000)
        val activity = Robolectric.buildActivity(PhoneBoostActivity::class.java).setup().get()
        val intent = shadowOf(activity).nextStartedActivity
        assertNull(intent.getCharSequenceExtra("EXTRA_KEY_HEAD_TITLE"))
        assertNotNull(intent.getCharSequenceExtra("EXTRA_KEY_HEAD_SUBTITLE"))
    }

    @Test
    fun leavingPhoneBoostCancelsThePass() {
        installApp("com.example.one", 0, ColorDrawable(Color.RED))
        val controller = Robolectric.buildActivity(PhoneBoostActivity::class.java).setup()
        // Destroyed right after setup; two seconds of sleeping and pumping must not bring Promote
        // up.
        controller.destroy()
        repeat(40) {
            Thread.sleep(50)
            mainLooper.idle()
        }
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun promoteShowsWhatItWasGivenAndUpFinishesIt() {
        // buildPromoteTitles puts the given value, here the four characters of 2 MB, at size 21
        // within the full title.
        val (title, subtitle) = CommonHelpers.buildPromoteTitles(context, "2 MB", "2 MB of memory freed", "sub")
        assertEquals(0 to 4, spanRange(title, 21))
        val intent = Intent(context, PromoteActivity::class.java)
            .putExtra("EXTRA_KEY_MODULE_NAME", "Phone Boost" as CharSequence)
            .putExtra("EXTRA_KEY_HEAD_TITLE", title)
            .putExtra("EXTRA_KEY_HEAD_SUBTITLE", subtitle)
        val activity = Robolectric.buildActivity(PromoteActivity::class.java, intent).setup().get()
        assertEquals("Phone Boost", activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertEquals(0 to 4, spanRange(activity.findViewById<TextView>(R.id.head_title_label).text, 21))
        assertEquals("sub", activity.findViewById<TextView>(R.id.head_subtitle_label).text.toString())
        // The home item, the toolbar's up arrow, finishes the screen.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)

        // Without a head title extra, the label is left empty.
        intent.removeExtra("EXTRA_KEY_HEAD_TITLE")
        val noHead = Robolectric.buildActivity(PromoteActivity::class.java, intent).setup().get()
        assertEquals("", noHead.findViewById<TextView>(R.id.head_title_label).text.toString())
    }
}
