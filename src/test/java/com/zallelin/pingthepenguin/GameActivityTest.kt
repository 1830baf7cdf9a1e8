/*
 * Drives GameActivity under Robolectric through the real main screen: each test launches
 * MainActivity, taps an animal to capture the intent it would send, and builds the game from that
 * intent, so the round's seconds and character arrive as they would on a device. Time moves only
 * when a test idles the main looper, so countdowns and spot changes run exactly when passTime is
 * called. Sounds are checked through the sources handed to MediaPlayer, vibration through the
 * vibrator service, and the end of a round through the snackbar's text and action button.
 */
package com.zallelin.pingthepenguin

import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zallelin.pingthepenguin.util.Util
import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /**
     * Every media source handed to MediaPlayer, in order; JUnit makes a new test object per test,
     * so each test starts with an empty list.
     */
    private val played = ArrayList<DataSource>()

    /**
     * Runs before every test so the provider records into this test's list.
     */
    @Before
    fun soundsPlay() {
        // the device would play the raw resource; the stand-in only records it
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo() }
    }

    /** Picks an animal on the main screen, after setting the round's seconds, and starts the game it asks for. */
    private fun startGame(main: MainActivity, animal: View, seconds: Int = 15): GameActivity {
        // Must happen before pick, because the intent carries the seekbar's progress as the
        // round's seconds.
        main.seekbar.progress = seconds
        return Robolectric.buildActivity(GameActivity::class.java, pick(main, animal)).setup().get()
    }

    /**
     * Every child of penguin1's parent counts as a spot, so that grid must hold only ImageViews or
     * the cast throws.
     */
    private fun spots(game: GameActivity) = (game.penguin1.parent as ViewGroup).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) as ImageView }
    }

    private fun shown(game: GameActivity) = spots(game).filter { it.visibility == View.VISIBLE }

    /**
     * Moves the paused main looper's clock forward and runs every callback that falls due in that
     * span.
     */
    private fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A raw resource is played from an android.resource URI made of package name and resource id,
     * so this equals what the game handed to MediaPlayer.
     */
    private fun sound(id: Int) = DataSource.toDataSource("android.resource://com.zallelin.pingthepenguin/$id")

    private fun vibrator(game: GameActivity) = shadowOf(game.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    /**
     * The !! makes the test fail outright when no snackbar is on screen.
     */
    private fun snackbarText(game: GameActivity) =
        game.window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)!!.text.toString()

    @Test
    fun eachAnimalShowsItsPictureAndPlaysItsSound() {
        val main = launchMain().get()
        val animals = listOf(Triple(main.iv_owl, R.drawable.owl, R.raw.finalowl),
            Triple(main.iv_puppy, R.drawable.puppy, R.raw.puppy),
            Triple(main.iv_squirrel, R.drawable.squirrel, R.raw.finalsq),
            Triple(main.iv_penguin, R.drawable.penguin, R.raw.squeaky_toy_notify))
        // The same main screen starts one game per animal; played keeps growing across rounds, so
        // last() is this round's tap sound.
        for ((animal, picture, sound) in animals) {
            val game = startGame(main, animal)
            for (spot in spots(game)) {
                // Hidden spots are checked too: every spot carries the chosen animal's picture.
                assertEquals(picture, shadowOf(spot.drawable).createdFromResId)
            }
            shown(game).single().performClick()
            assertEquals(sound(sound), played.last())
        }
    }

    @Test
    fun oneSpotShowsAtATimeAndATapScoresAndSpeedsUp() {
        val main = launchMain().get()
        val game = startGame(main, main.iv_penguin)
        assertEquals("Score: 0", game.tv_score.text.toString())
        val seen = HashSet<View>()
        // Twenty steps of 575 ms, the starting interval; single() throws unless exactly one spot
        // shows at each step, and more than one distinct spot must appear overall.
        repeat(20) {
            seen.add(shown(game).single())
            passTime(575)
        }
        assertTrue(seen.size > 1)
        shown(game).single().performClick()
        assertEquals("Score: 1", game.tv_score.text.toString())
        // Exactly one sound: spots moving on their own play nothing.
        assertEquals(listOf(sound(R.raw.squeaky_toy_notify)), played)
        // One tap lowers the stored interval from 575 to 565 ms.
        assertEquals(565L, Util.getSpeed(game))
        // Vibration is off until the menu turns it on.
        assertFalse(vibrator(game).isVibrating)
    }

    @Test
    fun aTapVibratesWhenVibrateIsOn() {
        val main = launchMain().get()
        // The setting is stored, so the game started next reads it.
        main.onOptionsItemSelected(optionsMenu(main).findItem(R.id.can_vibrate))
        val game = startGame(main, main.iv_penguin)
        shown(game).single().performClick()
        assertTrue(vibrator(game).isVibrating)
    }

    @Test
    fun countdownEndsTheRoundAndKeepsAHigherScore() {
        val main = launchMain().get()
        val game = startGame(main, main.iv_puppy, 3)
        // whole seconds left, truncated: just under 3000 ms shows 2
        assertEquals("Time: 2", game.tv_time.text.toString())
        shown(game).single().performClick()
        shown(game).single().performClick()
        // After 1000 ms one more second is gone, and the action bar stays hidden while the round
        // runs.
        passTime(1000)
        assertEquals("Time: 1", game.tv_time.text.toString())
        assertFalse(game.supportActionBar!!.isShowing)
        // 3000 ms in all reaches the end of the 3-second round.
        passTime(2000)
        assertEquals("Time's up!", game.tv_time.text.toString())
        // Two seconds after time's up the spots are gone, the bar returns and the snackbar shows
        // the two taps; 2 beats the stored 0, so it becomes the high score.
        passTime(2000)
        assertTrue(shown(game).isEmpty())
        assertTrue(game.supportActionBar!!.isShowing)
        assertEquals("Your  Score: 2", snackbarText(game))
        assertEquals(2, Util.getHighScore(game))
        // The snackbar's action closes the game screen.
        game.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_action)!!.performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun backDuringARoundStopsTheCountdownAndTheSpots() {
        val main = launchMain().get()
        val controller = Robolectric.buildActivity(GameActivity::class.java, pick(main, main.iv_owl)).setup()
        val game = controller.get()
        // Back and a full teardown must stop every timer: 20 s later the clock still reads 14 and
        // the same spot is still shown.
        game.onBackPressed()
        controller.pause().stop().destroy()
        val spot = shown(game).single()
        passTime(20000)
        assertEquals("Time: 14", game.tv_time.text.toString())
        assertEquals(listOf(spot), shown(game))
    }

    @Test
    fun aLowerScoreLeavesTheHighScore() {
        val main = launchMain().get()
        // A stored 5 must survive a 1-second round that scores 1.
        Util.setHighScore(main, 5)
        val game = startGame(main, main.iv_penguin, 1)
        shown(game).single().performClick()
        passTime(2000)
        assertEquals("Your  Score: 1", snackbarText(game))
        assertEquals(5, Util.getHighScore(game))
    }

    @Test
    fun backOnTheMainScreenShowsTheNewHighScoreAndTheFirstSpeed() {
        val controller = launchMain()
        val main = controller.get()
        val game = startGame(main, main.iv_squirrel, 1)
        // The main screen is paused and stopped as it would be beneath the game, then restarted
        // after navigating up, so its resume reloads the stored values.
        controller.pause().stop()
        repeat(3) { shown(game).single().performClick() }
        passTime(2000)
        assertTrue(game.onSupportNavigateUp())
        assertTrue(game.isFinishing)
        controller.restart().resume()
        assertEquals("High score: 3", main.tv_high_score.text.toString())
        // The taps lowered the interval, yet it reads 575 again once the main screen is back.
        assertEquals(575L, Util.getSpeed(main))
    }
}
