/*
 * Single-method callback that is handed an ActivityHolder in onAttach.
 */
package com.zenletia.lifecycle;

public interface ComponentListener {
    void onAttach(ActivityHolder holder);
}
