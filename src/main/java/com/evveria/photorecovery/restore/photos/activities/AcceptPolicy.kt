/*
 * Shows a privacy consent screen where the Next button is visible only while the checkbox is
 * ticked. Pressing Next records acceptance through AppConfig, starts StartActivity and finishes
 * this screen, so Back does not return to it.
 */
package com.evveria.photorecovery.restore.photos.activities

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evveria.photorecovery.restore.photos.R
import com.evveria.photorecovery.restore.photos.Utills.AppConfig

class AcceptPolicy : AppCompatActivity() {

    var acceptCheck: CheckBox? = null
    var privacyText: TextView? = null
    var btnNext: View? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_policy)
        acceptCheck = findViewById(R.id.checkbox)
        btnNext = findViewById(R.id.btnNext)
        privacyText = findViewById(R.id.txtPrivacy)
        // LinkMovementMethod makes links inside the privacy text respond to taps; without it they
        // render as text but do nothing.
        privacyText!!.movementMethod = LinkMovementMethod.getInstance()

            acceptCheck!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        btnNext!!.visibility = View.VISIBLE
                    }
                    else {
                        // GONE removes the button from the layout, so unticking the box hides Next
                        // again and it cannot be pressed without consent.
                        btnNext!!.visibility = View.GONE
                    }

                }

            })

        btnNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val config = AppConfig.getInstance()
                config.setPrivacyAccept(true)

                val i = Intent(this@AcceptPolicy, StartActivity::class.java)
                startActivity(i)
                finish()
            }
        })
    }

}
