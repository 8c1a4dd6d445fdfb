/*
 * Empty class with no fields, so Gson serializes an instance as an empty JSON object.
 */
package com.evdabex.telekardia.models.network;

public class AppointmentHealthInfoRequest {

}
