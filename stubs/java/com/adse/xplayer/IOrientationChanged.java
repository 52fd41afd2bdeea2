package com.adse.xplayer;

/**
 * Stand-in for the adse player's orientation callback (not on Maven Central): screens and the
 * player implement it to lay themselves out for landscape or portrait.
 */
public interface IOrientationChanged {
    void onLandscapeOrientation();

    void onPortraitOrientation();
}
