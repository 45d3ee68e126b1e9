package com.braravia.ab.update;

/** Told when a download has stalled past the watchdog's limit. */
public interface DownloadEvent {
    void interrupted();
}
