package com.nornenix

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import com.nornenix.BeansLib.ResponseString

/**
 * The NP module's home, opened by the host app with the session extras. It keeps them as the
 * module's state and opens the NP screens; back returns to the host app.
 */
class NPHomePage : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_home)
        takeExtras(intent)
        findViewById<Button>(R.id.npbtn_matm).setOnClickListener {
            startActivity(Intent(this, FinoMATM::class.java))
        }
        findViewById<Button>(R.id.npbtn_profile).setOnClickListener {
            startActivity(Intent(this, NPEditeProfile::class.java))
        }
    }

    // The NP screens come back here (backpage=home) without extras: the state stays as it is.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeExtras(intent)
    }

    private fun takeExtras(intent: Intent) {
        if (intent.hasExtra("sesionkey")) {
            ResponseString.sessionkey = intent.getStringExtra("sesionkey")
            ResponseString.accesskey = intent.getStringExtra("accesskey")
            ResponseString.npurl = intent.getStringExtra("URL")
            ResponseString.npcolour = intent.getStringExtra("Colour")
            setLatitude(intent.getStringExtra("Latitude") ?: "")
            setLongitude(intent.getStringExtra("Longitude") ?: "")
            setGeoaccuracy(intent.getStringExtra("Accuracy") ?: "")
            title = intent.getStringExtra("app_name")
        }
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(Color.parseColor(ResponseString.npcolour)))
    }
}
