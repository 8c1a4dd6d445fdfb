package com.evdabex.aliveecg;

import components.ComponentMarker;

import entrypoint.HiltComponent;

import viewmodel.ViewModelFactories;

/**
 * An abstract type with no members; it only combines the three interfaces it implements.
 */
public abstract class HiltBaseMarker implements HiltComponent, ViewModelFactories.Owner, ComponentMarker {
}
