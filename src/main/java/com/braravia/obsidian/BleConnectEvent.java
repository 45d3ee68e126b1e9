package com.braravia.obsidian;

/** Told when the BLE link comes up or goes down; BleConnector.getConnected() tells which. */
public interface BleConnectEvent {
    void bleEvent();
}
