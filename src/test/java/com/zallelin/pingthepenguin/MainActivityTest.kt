/*
 * Tests MainActivity's screen, options menu and the intents it sends, and supplies three top-level
 * helpers that GameActivityTest also uses. launchMain starts whatever activity the manifest names
 * for launch, optionsMenu fills a fresh menu by calling the activity's own onCreateOptionsMenu,
 * and pick taps a view and returns the activity start that tap caused. Most tests combine these:
 * launch, act through a view or menu item, then check the resulting text, stored setting or intent
 * extras.
 */
package com.zallelin.pingthepenguin

import android.content.Intent
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import com.zallelin.pingthepenguin.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_main.*

/** Starts the manifest's launcher activity from the launcher intent, as the device's home screen does. */
fun launchMain(): ActivityController<MainActivity> {
    // The launch intent and class name come from the manifest, so the test follows whichever
    // activity it marks as launcher; the unchecked cast assumes that class is MainActivity.
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(launcher, intent).setup()
}

/** The options menu as MainActivity fills it. */
fun optionsMenu(main: MainActivity): Menu {
    // The PopupMenu only supplies an empty Menu; the item states checked later live in this menu
    // object, not in the action bar.
    val menu = PopupMenu(main, main.window.decorView).menu
    main.onCreateOptionsMenu(menu)
    return menu
}

/** Taps an animal on the main screen and returns the intent that it sends. */
fun pick(main: MainActivity, animal: View): Intent {
    // nextStartedActivity takes the intent off the queue, so each pick returns only the start
    // caused by its own tap and expects the tap to start something.
    animal.performClick()
    return shadowOf(main).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsHighScoreRoundLengthAndAnimals() {
        val main = launchMain().get()
        // Fresh settings give high score 0 and a 15-second round, and the label mirrors the
        // seekbar.
        assertEquals("High score: 0", main.tv_high_score.text.toString())
        assertEquals(15, main.seekbar.progress)
        assertEquals("15", main.show_time.text.toString())
        for (animal in listOf(main.iv_penguin, main.iv_owl, main.iv_puppy, main.iv_squirrel)) {
            assertTrue(animal.isShown)
        }
    }

    @Test
    fun seekbarSetsTheSecondsOfTheNextGame() {
        val main = launchMain().get()
        // Setting progress from code still fires the change listener that updates the label.
        main.seekbar.progress = 30
        assertEquals("30", main.show_time.text.toString())
        assertEquals(30, pick(main, main.iv_owl).getIntExtra(DEFAULT_TIME, 0))
    }

    @Test
    fun vibrateItemStoresTheSettingAndFollowsItBothWays() {
        val main = launchMain().get()
        val item = optionsMenu(main).findItem(R.id.can_vibrate)
        // The check mark starts off, and each selection flips the check mark and the stored
        // setting together.
        assertFalse(item.isChecked)
        main.onOptionsItemSelected(item)
        assertTrue(item.isChecked)
        assertTrue(Util.getCanVibrate(main))
        main.onOptionsItemSelected(item)
        assertFalse(item.isChecked)
        assertFalse(Util.getCanVibrate(main))
    }

    @Test
    fun aboutItemOpensAboutScreen() {
        val main = launchMain().get()
        // This goes through the menu's own dispatch rather than calling onOptionsItemSelected; the
        // about screen is then built from the captured intent to check its text.
        optionsMenu(main).performIdentifierAction(R.id.about, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals(about.getString(R.string.about_text), about.tv_about.text.toString())
    }

    @Test
    fun eachAnimalStartsTheGameWithItsCharacterAndTheSeconds() {
        val main = launchMain().get()
        // Each animal sends its Character constant as CHARACTER; the seekbar is untouched, so
        // every intent carries the default 15 seconds.
        val animals = mapOf(main.iv_penguin to Character.PENGUIN, main.iv_owl to Character.OWL,
            main.iv_puppy to Character.PUPPY, main.iv_squirrel to Character.SQUIRREL)
        for ((animal, character) in animals) {
            val intent = pick(main, animal)
            assertEquals(GameActivity::class.java.name, intent.component!!.className)
            assertEquals(character, intent.getStringExtra(CHARACTER))
            assertEquals(15, intent.getIntExtra(DEFAULT_TIME, 0))
        }
    }
}
