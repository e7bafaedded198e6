package com.google.firebase.k;

/**
 * Marker for the components that consume heartbeats; d_2 is handed the set of them.
 */
public interface e_2 {
}
