/*
 * Routes lifecycle events from a LifecycleOwner to TorchManager so that ON_DESTROY triggers its
 * cleanup. Other events, and the on-any pass, do nothing.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * File Name	: TorchManager_LifecycleAdapter
 */

public class TorchManager_LifecycleAdapter implements GeneratedAdapter {
    final TorchManager target;

    TorchManager_LifecycleAdapter(TorchManager receiver) {
        this.target = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // TorchManager has no handler for every event, so the on-any pass returns straight away.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a MethodCallsLogger is present it approves each method only once per event
            // dispatch, which keeps cleanup from running twice for one ON_DESTROY.
            if (!hasLogger || logger.approveCall("cleanup", 1)) {
                target.cleanup();
                return;
            }
            return;
        }
    }
}
