package com.zallelin.pingthepenguin

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

// opened from the "About" item of MainActivity's menu
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // a short text about the game
        setContentView(R.layout.activity_about)
    }
}
