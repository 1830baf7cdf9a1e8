/*
 * Persists three game settings (penguin speed, vibration flag and high score) in the app's default
 * shared preferences so they survive restarts. Each setter writes one key, and the matching getter
 * reads it back with a default for when nothing has been saved.
 */
package com.zallelin.pingthepenguin.util

import android.content.Context
import android.preference.PreferenceManager

class Util {
    companion object {
        /**
         * Each key must always be written and read with the same type, because a shared preference
         * stored as one type throws when read as another.
         */
        private val SPEED_PENGUIN = "com.example.pingthepenguin.speed_penguin"
        private val CAN_VIBRATE = "com.example.pingthepenguin.can_vibrate"
        private val HIGH_SCORE = "com.example.pingthepenguin.high_score"


        fun setSpeed(context: Context, speed: Long) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putLong(SPEED_PENGUIN, speed)
            // apply saves to disk in the background, but later getters see the new value at once.
            editor.apply()
        }


        fun getSpeed(context: Context): Long {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Gives 575 until setSpeed has stored a value.
            return preferences.getLong(SPEED_PENGUIN, 575)
        }



        fun setCanVibrate(context: Context, vibrateBoolean: Boolean) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putBoolean(CAN_VIBRATE, vibrateBoolean)
            editor.apply()
        }


        fun getCanVibrate(context: Context): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getBoolean(CAN_VIBRATE, false)
        }


        /**
         * Stores whatever score it is given, even a lower one, so any comparison with the old best
         * must happen before calling it.
         */
        fun setHighScore(context: Context, score: Int) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putInt(HIGH_SCORE, score)
            editor.apply()
        }


        fun getHighScore(context: Context): Int {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Gives 0 when no score has been saved yet.
            return preferences.getInt(HIGH_SCORE, 0)
        }
    }
}
