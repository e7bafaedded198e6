package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model;

/**
 * Posted on EventBus; tstore_messageService sends "Destroyed" when it ends.
 */
public class MessageEvent {
    public final String text;

    public MessageEvent(String text) {
        this.text = text;
    }
}
