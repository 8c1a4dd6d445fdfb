/*
 * Shows a view-binding layout as the whole screen and applies edge-to-edge handling to its root;
 * the activity keeps no other state.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.os.Bundle
import app.ui.binding2.FragmentHostBinding7
import com.evdabex.aliveecg.BaseActivity

class InnerCircleActivity : BaseActivity() {
    private lateinit var binding: FragmentHostBinding7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentHostBinding7.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
    }

}
