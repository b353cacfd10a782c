/*
 * Lists the stages an ActivityHolder can record, starting from NONE.
 */
package com.zenletia.lifecycle;

public enum LifecycleState {
    NONE,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
