/*
 * Common on and off contract that TorchManager calls on either the camera2 or the legacy torch
 * controller.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

/**
 * File Name	: TorchController
 */

interface TorchController {

    void turnOff();

    void turnOn();

}
