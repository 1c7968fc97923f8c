// Plain stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which the game that loads
// this plug-in provides. It is not the engine: it holds the current activity and keeps each message
// sent to a game object, in order, for the example to print and the tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as "gameObject.method(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * This only records the message; the engine delivers it to the game object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(gameObject + "." + method + "(" + message + ")");
    }
}
