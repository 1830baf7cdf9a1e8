package com.zallelin.pingthepenguin

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import com.zallelin.pingthepenguin.util.Util
import kotlinx.android.synthetic.main.activity_main.*

const val CHARACTER = "com.zallelin.pingthepenguin.character"

class MainActivity : AppCompatActivity() {

    /**
     * Seconds per round, sent as DEFAULT_TIME; stays 15 until the seekbar moves.
     */
    var defaultTime = 15

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // setting the default speed which can be set
        // according to the convenience
        Util.setSpeed(applicationContext, 575)
        // setting the default vibration
        Util.setCanVibrate(this, false)

        // Speed and vibration are reset above on every create; only the high score is read from
        // Util.
        setHighScore()

        // setting current value using seekbar
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The seekbar value is used directly as seconds.
                defaultTime = progress
                show_time.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    // inflating the menu layout
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // needed so that when the user comes back from a game
    // the high score is updated and the speed is reset
    override fun onResume() {
        super.onResume()
        setHighScore()
        // Speed shrinks with every tap during a game, so it is put back to 575 ms before the next
        // one.
        Util.setSpeed(applicationContext, 575)
    }

    // showing the high score stored through Util.kt
    private fun setHighScore() {
        tv_high_score.text = String.format(getString(R.string.highScore), Util.getHighScore(this))
    }

    //when item is selected from menu bar
    // capture the event here
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.can_vibrate) {// if user has clicked Vibrate
            if (item.isChecked) {
                // and he want to unchecked the vibrate
                Util.setCanVibrate(applicationContext, false)
                // Reads the stored value back so the check mark follows what Util saved.
                item.isChecked = Util.getCanVibrate(this)
            } else {
                // and he want to checked the vibrate
                Util.setCanVibrate(applicationContext, true)
                item.isChecked = Util.getCanVibrate(this)
            }
        }
        // Returns true for every item, so any selection counts as handled here.
        return true
    }

    // if user has selected the "About" from menu
    fun aboutApp(mi: MenuItem) {
        // start the about activity
        startActivity(Intent(this, AboutActivity::class.java))
    }

    // and redirect to "GameActivity" where the user has chosen the character
    fun onPenguinClick(v: View) {
        startGameActivity(Character.PENGUIN)
    }

    // and redirect to "GameActivity" where user has chosen the character
    fun onOwlTap(v: View) {
        startGameActivity(Character.OWL)
    }

    // and redirect to "GameActivity" where user has chosen the character
    fun onPuppyTap(v: View) {
        startGameActivity(Character.PUPPY)
    }

    // and redirect to "GameActivity" where user has chosen the character
    fun onSquirrelTap(v: View) {
        startGameActivity(Character.SQUIRREL)
    }

    // passing the current DEFAULT_TIME along with it
    // along the CHARACTER too
    private fun startGameActivity(character: String) {
        val intent = Intent(this, GameActivity::class.java)
        // GameActivity reads both extras back under these same keys.
        intent.putExtra(DEFAULT_TIME, defaultTime)
        intent.putExtra(CHARACTER, character)
        startActivity(intent)
    }
}
