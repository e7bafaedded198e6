package com.google.firebase.heartbeatinfo;

/**
 * Marker for the components that consume heartbeats; DefaultHeartBeatInfo is handed the set of
 * them.
 */
public interface HeartBeatConsumer {
}
