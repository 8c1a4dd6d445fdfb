/*
 * Holds one package-wide, mutable FragmentHostBinding2 reference that starts out null.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp

import app.ui.binding2.FragmentHostBinding2

var repository: FragmentHostBinding2? = null
