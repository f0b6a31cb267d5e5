/*
 * Single interface combining every IPlayer callback, so one object can be registered with each of
 * the player's listener setters.
 */
package com.elrinix.biubiu.base.video.player;

public interface IPlayerListener extends
        IPlayer.OnPreparedListener,
        IPlayer.OnErrorListener,
        IPlayer.OnInfoListener,
        IPlayer.OnCompletionListener,
        IPlayer.OnBufferingUpdateListener,
        IPlayer.OnPlayStateChangeListener,
        IPlayer.OnScreenChangeListener,
        IPlayer.OnDestroyListener,
        IPlayer.OnPosChangeListener {
}
