/*
 * Follows the app from launch to the first screen that starts nothing further, and prints its
 * name. On a first run that screen is AcceptPolicy, which waits for the user.
 */
package com.evveria.photorecovery.restore.photos

import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test of the suite: Robolectric starts the launcher activity
 * that the manifest names, the 4-second splash runs, each screen that the app opens is opened in
 * turn, and the screen reached is printed.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        var screen = launch()
        idleFor(4000)
        // Peeking leaves the intent in place so that next() can take it.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen)
        }
        println("Reached " + screen.javaClass.simpleName)
    }
}
