package com.zallelin.pingthepenguin

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import com.zallelin.pingthepenguin.util.Util
import kotlinx.android.synthetic.main.activity_game.*

const val DEFAULT_TIME = "DEFAULT_TIME"

class GameActivity : AppCompatActivity() {

    private var score = 0
    /**
     * Raw resource played on every tap; set once in onCreate from the chosen character.
     */
    private var soundOf = 0
    /**
     * Delay in ms between image swaps, reread from Util each cycle. Each tap stores speed - 10 while
     * speed is above 10, so the next cycle is 10 ms shorter (575 then 565) and the delay never
     * reaches 0. It stays 0 until the runnable first runs.
     */
    private var speed: Long = 0
    private var imageArray = ArrayList<ImageView>()
    private val handler = Handler()
    /**
     * Placeholder so removeCallbacks in onFinish always has a target; hidingImages replaces it.
     */
    private var runnable: Runnable = Runnable { }
    private var timer: CountDownTimer? = null
    private var canVibrate = true // default case is can vibrate


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        // enable back button for app bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.hide() // hide app bar

        // getting the user preference
        canVibrate = Util.getCanVibrate(this)

        // setting score text
        tv_score.text = String.format(getString(R.string.score), score)

        // getting the time from the intent
        val timeLimit = (intent.getIntExtra(DEFAULT_TIME, 15) * 1000).toLong()

        // getting the chosen character from the intent
        val characterChosen = intent.getStringExtra(CHARACTER)

        // init the imageArray with the ImageViews
        // these all are location of different ImageViews
        imageArray = arrayListOf(
            penguin1, penguin2, penguin3, penguin5, penguin6, penguin7,
            penguin9, penguin10, penguin11, penguin13, penguin4, penguin15
        )

        // setting the image for game and sound
        when (characterChosen) {
            Character.PUPPY -> {
                setCharacter(R.drawable.puppy)
                soundOf = R.raw.puppy
            }
            Character.OWL -> {
                setCharacter(R.drawable.owl)
                soundOf = R.raw.finalowl
            }
            Character.SQUIRREL -> {
                setCharacter(R.drawable.squirrel)
                soundOf = R.raw.finalsq
            }
            else -> {
                // Penguin and any other value keep the layout's drawable and only get the default
                // sound.
                soundOf = R.raw.squeaky_toy_notify
            }
        }
        // hiding images and then showing
        // this is the image animation part
        hidingImages()

        // timer runs in background
        timer = object : CountDownTimer(timeLimit, 1000) {
            override fun onFinish() {
                // if the timer is over
                supportActionBar?.show() // show app bar
                // notify to user using snack bar
                Snackbar.make(root_layout, "Your  " + tv_score.text, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Play Again") {
                        // Returns to MainActivity, whose onResume resets the speed and refreshes
                        // the high score.
                        onBackPressed()
                    }.show()
                // if the current score exceed previous score
                if (score > Util.getHighScore(this@GameActivity)) {
                    //  then call setHighScore in Util.kt
                    Util.setHighScore(applicationContext, score)
                }
                // show the time's up text
                tv_time.text = getString(R.string.strTimeUp)
                // stop the handler and runnable
                handler.removeCallbacks(runnable)

                // making all images invisible
                for (i: ImageView in imageArray) {
                    // The runnable is removed above, so no image reappears after this.
                    i.visibility = View.INVISIBLE
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // showing the remaining seconds
                // Whole seconds left, truncated: 14,999 ms shows 14. The limit is seconds times
                // 1000, so 15 gives 15,000 ms.
                tv_time.text = String.format(getString(R.string.time), millisUntilFinished / 1000)
            }
        }.start() // and starting the CountDownTimer
    }

    // leaving the screen, by Back or otherwise, stops the round's timer and images
    override fun onDestroy() {
        timer?.cancel()
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    // handling the back button on the app bar to go to previous activity
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like Back and leaves this screen.
        onBackPressed()
        return true
    }

    // this will set the character of the game (Penguin, Owl, Puppy, Squirrel)
    private fun setCharacter(drawableId: Int) {
        // Must run after imageArray is filled; the initial empty list would change nothing.
        for (i: ImageView in imageArray) {
            i.setImageResource(drawableId)
        }
    }

    // create the Vibration
    // needs the VIBRATE permission
    private fun vibrate() {
        val vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the deprecated millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(30)
        }
    }

    // MediaPlayer that sets the sound for the game
    private fun tapSound(soundId: Int) {
        // A new player per tap, so quick taps overlap; each one frees itself when it completes.
        val sound = MediaPlayer.create(applicationContext, soundId)
        sound.setOnCompletionListener {
            // reset and release the memory
            it.reset()
            it.release()
        }
        // start the sound
        sound.start()
    }

    // getting the image view name and performing on click on that
    fun onPenguinTap(v: View) {
        // playing the tap sound
        tapSound(soundOf)
        // if the user has enabled Vibration then call that
        if (canVibrate) {
            vibrate()
        }
        // reducing the delay by 10 for every tap, while it stays above 0
        if (speed > 10) Util.setSpeed(this, speed - 10)

        //increment the score for every tap
        score++
        tv_score.text = String.format(getString(R.string.score), score)
    }

    // method that will animate the images
    private fun hidingImages() {
        // a runnable that reposts itself after the delay stored in Util.kt
        runnable = Runnable {
            // set all images' visibility to INVISIBLE
            for (i: ImageView in imageArray) {
                // Hide all first so exactly one image is visible per cycle.
                i.visibility = View.INVISIBLE
            }
            // pick a random index in the range (0 to 11)
            val rand = (0..11).random()
            // The range 0..11 matches the twelve views in imageArray; changing that list needs
            // this range changed too.
            val currentImage = imageArray[rand]
            // then showing the chosen image
            currentImage.visibility = View.VISIBLE
            // getting the Delay time from the Util.kt
            // from the SharedPreference
            speed = Util.getSpeed(applicationContext)
            // posting the current information to the handler
            handler.postDelayed(runnable, speed)
        }
        // and starting the handler
        handler.post(runnable)
    }
}
