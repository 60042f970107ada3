/*
 * Tests the first-run path. The splash waits 4000 ms and then opens AcceptPolicy, or StartActivity
 * once privacy is accepted. The acceptance survives forgetAppConfig, and the splash moves on only
 * while it is in the foreground.
 */
package com.evveria.photorecovery.restore.photos

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evveria.photorecovery.restore.photos.Utills.AppConfig
import com.evveria.photorecovery.restore.photos.activities.AcceptPolicy
import com.evveria.photorecovery.restore.photos.activities.ScanningActivity
import com.evveria.photorecovery.restore.photos.activities.SplashScreenActivity
import com.evveria.photorecovery.restore.photos.activities.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FirstRunTest : AppTest() {

    @Test
    fun splashWaitsFourSecondsThenAsksForThePolicyOnFirstRun() {
        val splash = launch()
        assertTrue(splash is SplashScreenActivity)
        // The second child of the splash layout must show the app name.
        val content = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(splash.getString(R.string.app_name), (content.getChildAt(1) as TextView).text)
        // 3900 ms starts nothing; another 100 ms reaches 4000 and the policy screen opens.
        idleFor(3900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(100)
        assertTrue(next(splash) is AcceptPolicy)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acceptingThePolicyOpensTheStartScreenAndLaterLaunchesSkipIt() {
        val splash = launch()
        idleFor(4000)
        val policy = next(splash)
        val btnNext = policy.findViewById<View>(R.id.btnNext)
        // btnNext follows the checkbox: hidden while it is unchecked, shown while it is checked.
        assertEquals(View.GONE, btnNext.visibility)
        tap(policy, R.id.checkbox)
        assertEquals(View.VISIBLE, btnNext.visibility)
        tap(policy, R.id.checkbox)
        assertEquals(View.GONE, btnNext.visibility)
        // The third tap checks the box again, so Next can be tapped.
        tap(policy, R.id.checkbox)
        tap(policy, R.id.btnNext)
        assertTrue(next(policy) is StartActivity)
        assertTrue(policy.isFinishing)

        // A new process reads the acceptance back from the preferences.
        forgetAppConfig()
        val again = launch()
        idleFor(4000)
        assertTrue(next(again) is StartActivity)
        assertTrue(AppConfig.getInstance().privacyAccepted)
    }

    @Test
    fun startScreenOpensTheHomeScreen() {
        val splash = launch()
        // Accepting after launch but before the timer fires still skips the policy, so the splash
        // reads the flag only when it moves on.
        AppConfig.getInstance().setPrivacyAccept(true)
        idleFor(4000)
        val startScreen = next(splash)
        tap(startScreen, R.id.btnStart)
        assertTrue(next(startScreen) is ScanningActivity)
    }

    @Test
    fun splashMovesOnOnlyWhileItIsOpen() {
        val closed = launch()
        // A splash that is finished and destroyed before 4000 ms must start nothing.
        closed.onBackPressed()
        controllers[closed]!!.pause().stop().destroy()
        idleFor(4000)
        assertNull(shadowOf(closed).nextStartedActivity)

        AppConfig.getInstance().setPrivacyAccept(true)
        val splash = launch()
        controllers[splash]!!.pause().stop()
        idleFor(4000)
        assertNull(shadowOf(splash).nextStartedActivity)
        // A stopped splash waits past its time. Restarting and resuming it starts StartActivity
        // with no further time passing, since next() only runs what is due.
        controllers[splash]!!.restart().resume()
        assertTrue(next(splash) is StartActivity)
    }
}
