package com.evdabex.telekardia.models.network;

import java.io.Serializable;

/**
 * The "patient" part of an over-read report's medical details. Nothing reads its content.
 */
public class AppointmentPatientInfo implements Serializable {
}
