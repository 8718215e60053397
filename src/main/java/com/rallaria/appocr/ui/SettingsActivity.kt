/*
 * Hosts the settings screens in a navigation host and opens and closes the whole screen with a
 * circular reveal centred on a point passed in the intent. onCreate reads the centre and radii,
 * ties the toolbar title to the navigation destination and to the view model's page title, then
 * starts the opening reveal. Back, the up arrow and the home item all first try to step back
 * inside the navigation graph. Only when nothing is left to pop does finishAnimator shrink the
 * reveal and finish the activity.
 */
package com.rallaria.appocr.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment

import com.rallaria.appocr.R
import com.rallaria.appocr.viewmodel.SettingsViewModel

import kotlin.math.sqrt

class SettingsActivity : AppCompatActivity(R.layout.activity_settings) {

    private var settingsViewModel: SettingsViewModel? = null
    private val mDuration: Long = 400
    /**
     * Reveal radii and centre come from the intent extras, and a missing extra leaves 0;
     * startRadius is also where the closing reveal ends.
     */
    private var startRadius = 0f
    private var endRadius = 0f
    private var x = 0
    private var y = 0
    /**
     * Set in onCreate from the NavHostFragment and used by every back and up path.
     */
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        settingsViewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

        x = intent.getIntExtra("x", 0)
        y = intent.getIntExtra("y", 0)
        startRadius = intent.getIntExtra("start_radius", 0).toFloat()
        endRadius = intent.getIntExtra("end_radius", 0).toFloat()
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment
        navController = navHostFragment.navController
        navController.addOnDestinationChangedListener(object :
            NavController.OnDestinationChangedListener {

            override fun onDestinationChanged(
                controller: NavController,
                destination: NavDestination,
                arguments: Bundle?,
            ) {
                toolbar.title = destination.label
            }
        })

        // The view model's page title writes the same toolbar, so whichever of the two fired last
        // is the title shown.
        settingsViewModel?.webViewTitle?.observe(this, object : Observer<CharSequence?> {
            override fun onChanged(title: CharSequence?) {
                toolbar.title = title
            }
        })

        initAnimation()
    }

    /**
     * Below Lollipop there is no circular reveal, so the root view is simply shown with its
     * background.
     */
    private fun initAnimation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById<ConstraintLayout>(R.id.rootView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.rootView).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.itemBackgroundColor
                )
            )
        } else {
            // Posting defers the reveal until the root view is attached and laid out, which
            // createCircularReveal needs.
            findViewById<ConstraintLayout>(R.id.rootView).post(object : Runnable {
                override fun run() {
                    findViewById<ConstraintLayout>(R.id.rootView).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.rootView).setBackgroundColor(
                        ContextCompat.getColor(
                            this@SettingsActivity,
                            R.color.itemBackgroundColor
                        )
                    )

                    val mAnimator = ViewAnimationUtils.createCircularReveal(
                        findViewById<ConstraintLayout>(R.id.rootView),
                        x,
                        y,
                        startRadius,
                        endRadius
                    )

                    mAnimator.duration = mDuration
                    mAnimator.interpolator = AccelerateInterpolator()
                    mAnimator.start()
                }
            })
        }
    }

    /**
     * Below Lollipop this finishes at once; otherwise the activity finishes only when the
     * shrinking reveal ends, so finishing is asynchronous.
     */
    private fun finishAnimator() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        } else {
            // Shrink the reveal from the root view's diagonal back to the start radius
            val diagonal = sqrt(((findViewById<ConstraintLayout>(R.id.rootView).width * findViewById<ConstraintLayout>(
                R.id.rootView
            ).width + findViewById<ConstraintLayout>(R.id.rootView).height * findViewById<ConstraintLayout>(
                R.id.rootView
            ).height).toDouble())).toInt()

            // Starting at the diagonal makes the circle cover the whole view from any centre
            // inside it; a 1080 by 1920 view gives sqrt(1080² + 1920²) ≈ 2202.9, truncated to
            // 2202.
            val mAnimator = ViewAnimationUtils.createCircularReveal(
                findViewById<ConstraintLayout>(R.id.rootView),
                x,
                y,
                diagonal.toFloat(),
                startRadius
            )

            mAnimator.duration = mDuration
            mAnimator.addListener(object : AnimatorListenerAdapter() {
                // The reveal's clip is gone once it ends, so the view is hidden before finish to
                // keep it from showing again at full size.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<ConstraintLayout>(R.id.rootView).visibility = View.GONE
                    finish()
                }

            })
            mAnimator.interpolator = AccelerateInterpolator()
            mAnimator.start()
        }

    }

    /**
     * navigateUp returns false at the start destination; only then does the closing reveal run,
     * and the superclass result is returned as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        val result = navController.navigateUp()
        if (!result) {
            finishAnimator()
        }
        return result || super.onSupportNavigateUp()
    }

    /**
     * Same rule as the up button, but the superclass is not called, so leaving the start
     * destination goes through finishAnimator.
     */
    override fun onBackPressed() {
        val result = navController.navigateUp()
        if (!result) {
            finishAnimator()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item is always consumed, whether the graph stepped back or the closing
            // reveal started.
            android.R.id.home -> {
                val result = navController.navigateUp()
                if (!result) {
                    finishAnimator()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
