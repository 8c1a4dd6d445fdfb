/*
 * Closed set of SDK readiness outcomes: permission issue, device issue, or ready.
 */
package com.evdabex.aliveecg.stethio.model.domain

sealed interface SdkPreRequisiteState {
    object AudioPermissionIssue : SdkPreRequisiteState
    object AudioDeviceConnectIssue : SdkPreRequisiteState
    object Ready: SdkPreRequisiteState
}
