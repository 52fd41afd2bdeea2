/**
 * Stand-in for the adse player's utilities (not on Maven Central). MyApp calls setModelList once at
 * start for the player library; the stand-in player (XVideoView) plays through Android's
 * MediaPlayer and needs nothing from it.
 */
package com.adse.xplayer.util;

public class Util {
    public static void setModelList() {
    }
}
