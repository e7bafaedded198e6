/*
 * Contract for producing the current user-agent string on request.
 */
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
