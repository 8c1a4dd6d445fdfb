/*
 * Hosts the welcome flow and carries out the actions sent through its view model. After inflating
 * the layout, it looks up the navigation controller and collects the action flow while the
 * activity is at least CREATED. LEARN_MORE navigates forward, BACK navigates up and CLOSE finishes
 * the activity. Any other value is only logged. After each emission the state is reset to DEFAULT,
 * so sending the same action again still counts as a change.
 */
package com.evdabex.aliveecg.automaticreview

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.Navigation
import app.ui.binding2.WelcomeHtkcBinding
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.ResourceIds
import logging.Logger2
import kotlinx.coroutines.launch

class WelcomeToHTKCACR : BaseActivity(){
    lateinit var binding: WelcomeHtkcBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WelcomeHtkcBinding.inflate((layoutInflater))
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        val model = ViewModelProvider(this)
            .get(WelcomeACRViewModel::class.java)
        // The nav host lives in the layout set just above, so this lookup must come after
        // setContentView.
        val navController = Navigation.findNavController(this, ResourceIds.welcomeNavHost)

        lifecycleScope.launch {
            // Collection stops when the lifecycle drops below CREATED and restarts if it reaches
            // CREATED again.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                model.actionState.collect {
                    action ->
                    when(action){
                        Action.LEARN_MORE -> navController.navigate(ResourceIds.learnMoreDestination)
                        Action.BACK -> navController.navigateUp()
                        Action.CLOSE -> finish()
                        else -> {
                            Logger2.d("This case is not handled")
                        }
                    }
                    // Back to DEFAULT, so the same action sent again is seen as a change.
                    model.actionState.value = Action.DEFAULT
                }
            }
        }

    }

    enum class Action{
        DEFAULT, //Initial value
        LEARN_MORE, // navigates to the learn-more destination
        BACK, // navigates up
        CLOSE // finishes the activity
    }
}
