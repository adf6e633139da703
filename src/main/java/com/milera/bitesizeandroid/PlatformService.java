package com.milera.bitesizeandroid;

/**
 * Handed in by the game's scripts through BitesizeActivity.SetPlatformService.
 */
public interface PlatformService {
    void unsetAudioListener();
}
