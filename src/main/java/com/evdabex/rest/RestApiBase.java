package com.evdabex.rest;

/**
 * Base class for Restful APIs
 */
public abstract class RestApiBase {

}
