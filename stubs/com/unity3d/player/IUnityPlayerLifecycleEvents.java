package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player lifecycle listener (not the engine): the two events the
 * game activity takes.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
