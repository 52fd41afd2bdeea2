/**
 * Stand-in for the adse player's orientation callback (not on Maven Central): screens and the
 * player implement it to lay themselves out for landscape or portrait.
 */
package com.adse.xplayer;

public interface IOrientationChanged {
    void onLandscapeOrientation();

    void onPortraitOrientation();
}
