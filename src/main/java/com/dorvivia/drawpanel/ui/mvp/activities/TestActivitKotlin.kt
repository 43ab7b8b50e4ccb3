/*
 * Shows the test layout and binds it with ButterKnife, which comes after setContentView because
 * the views must exist before they can be bound.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife

import com.dorvivia.drawpanel.R

class TestActivitKotlin: AppCompatActivity() {
    fun test(arg:String,arg2:Int){

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_activit_kotlin)
        ButterKnife.bind(this)
    }
}
