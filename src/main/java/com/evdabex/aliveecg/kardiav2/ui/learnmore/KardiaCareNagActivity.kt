/*
 * Inflates RootLayoutBinding, sets it as content and applies edge-to-edge handling to its root. It
 * holds no other logic or state.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.os.Bundle
import com.evdabex.aliveecg.BaseActivity
import app.ui.binding2.RootLayoutBinding

class KardiaCareNagActivity : BaseActivity() {
  private lateinit var binding: RootLayoutBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = RootLayoutBinding.inflate(layoutInflater)
    setContentView(binding.root)
    handleEdgeToEdgeContent(binding.root)
  }
}
