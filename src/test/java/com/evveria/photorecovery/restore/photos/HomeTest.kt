/*
 * Tests the home screen, ScanningActivity. It covers the floating menu's items, the rate, share
 * and more-apps buttons, the back path through BackActivity, and the tap counter. Each action is
 * checked only through the intent it records, since the shadow opens no browser, mail or market
 * app. choose() reaches menu items through the NavigationView that the floating button adds to the
 * window.
 */
package com.evveria.photorecovery.restore.photos

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import com.andremion.floatingnavigationview.FloatingNavigationView
import com.evveria.photorecovery.restore.photos.Utills.Utillities
import com.evveria.photorecovery.restore.photos.activities.BackActivity
import com.evveria.photorecovery.restore.photos.activities.RestoredActivity
import com.evveria.photorecovery.restore.photos.activities.ScanningActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun home() = start(Intent(app, ScanningActivity::class.java))

    private fun floatingMenu(home: Activity) = home.findViewById<FloatingNavigationView>(R.id.floating_navigation_view)

    /** Opens the floating menu and taps its item [id]. */
    private fun choose(home: Activity, id: Int) {
        // Tapping the floating button must open it, and choosing an item must close it again.
        tap(home, R.id.floating_navigation_view)
        assertTrue(floatingMenu(home).isOpened)
        // The menu view has no id to find it by, so it is located by walking the window's views.
        navigationView(home.window.decorView)!!.menu.performIdentifierAction(id, 0)
        assertFalse(floatingMenu(home).isOpened)
    }

    /**
     * Depth-first search returning the first NavigationView, or null when none is attached; the
     * menu's view is attached only while it is open.
     */
    private fun navigationView(view: View): NavigationView? = when (view) {
        is NavigationView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { navigationView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Takes the next recorded intent. The declared non-null return type makes a screen that
     * started nothing fail right here.
     */
    private fun sent(home: Activity): Intent = shadowOf(home).nextStartedActivity

    /**
     * Share and contact go through a chooser; the intent inside EXTRA_INTENT is the one actually
     * sent.
     */
    private fun chosen(home: Activity): Intent = sent(home).also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
        .getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun floatingMenuItemsOpenTheirScreensAndLinks() {
        val home = home()
        choose(home, R.id.restoredNavigation)
        assertEquals(RestoredActivity::class.java.name, sent(home).component!!.className)
        choose(home, R.id.shareNavigation)
        // The shared text must end with the store details link for this package.
        assertTrue(chosen(home).getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
        choose(home, R.id.moreAppsNavigation)
        assertEquals(app.getString(R.string.more_apps), sent(home).dataString)
        choose(home, R.id.contactUsNavigation)
        // Contact sends a mailto intent wrapped in a chooser.
        assertEquals("mailto:feedback@photoapp.example", chosen(home).dataString)
        choose(home, R.id.privacyPolicyNavigation)
        assertEquals(app.getString(R.string.privacy_policy), sent(home).dataString)
    }

    @Test
    fun contactUsWithoutAMailClientSaysSo() {
        // With activity checks on, startActivity throws when nothing resolves the intent, and the
        // app answers that with this toast.
        shadowOf(app).checkActivities(true)
        val home = home()
        choose(home, R.id.contactUsNavigation)
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateShareAndMoreAppsSendTheirLinks() {
        val home = home()
        tap(home, R.id.btnRate)
        // With checks off, any intent is accepted, so rate sends the market link first.
        assertEquals("market://details?id=" + app.packageName, sent(home).dataString)
        tap(home, R.id.btnShare)
        assertEquals(Intent.ACTION_SEND, chosen(home).action)
        tap(home, R.id.btnMore)
        assertEquals(app.getString(R.string.more_apps), sent(home).dataString)
    }

    @Test
    fun rateFallsBackToTheWebLinkWithoutAMarketApp() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // Only an http VIEW handler is registered. With checks on, the market intent fails and
        // rate falls back to the web link.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        shadowOf(app).checkActivities(true)
        val home = home()
        tap(home, R.id.btnRate)
        assertEquals("http://play.google.com/store/apps/details?id=" + app.packageName, sent(home).dataString)
    }

    @Test
    fun backClosesAnOpenMenuFirstThenOffersToLeave() {
        val home = home()
        tap(home, R.id.floating_navigation_view)
        // The first back press only closes the open menu and starts nothing.
        home.onBackPressed()
        assertFalse(floatingMenu(home).isOpened)
        assertNull(shadowOf(home).nextStartedActivity)

        // The second back press finishes home and opens BackActivity.
        home.onBackPressed()
        assertTrue(home.isFinishing)
        val back = next(home)
        assertTrue(back is BackActivity)
        tap(back, R.id.otherApp)
        assertEquals(app.getString(R.string.other_app), sent(back).dataString)
        tap(back, R.id.btnHome)
        assertTrue(back.isFinishing)
        assertTrue(next(back) is ScanningActivity)

        // Back on BackActivity returns home, as btnHome does; btnExit only finishes the screen.
        val again = start(Intent(app, BackActivity::class.java))
        again.onBackPressed()
        assertTrue(next(again) is ScanningActivity)
        val last = start(Intent(app, BackActivity::class.java))
        tap(last, R.id.btnExit)
        assertTrue(last.isFinishing)
    }

    @Test
    fun everyActionCountsAndNavigationGoesOnWithoutAnAd() {
        val home = home()
        tap(home, R.id.btnRate)
        tap(home, R.id.btnShare)
        tap(home, R.id.recovered_card)
        val restored = next(home)
        assertTrue(restored is RestoredActivity)
        restored.onBackPressed()
        assertTrue(restored.isFinishing)
        home.onBackPressed()
        val back = next(home)
        tap(back, R.id.btnHome)
        assertTrue(next(back) is ScanningActivity)
        // Counted from the 0 that freshProcess set. Adding or removing an increment on any screen
        // along this path changes the expected 7.
        assertEquals(7, Utillities.userAction)
    }
}
