/*
 * Abstract class that combines Hilt's ViewModel component, the ViewModel-factory entry point and
 * the generated-component marker interfaces, and declares no members of its own.
 */
package com.evdabex.aliveecg;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class HiltBaseMarker implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
