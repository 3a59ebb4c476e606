/*
 * Holds the state that every scene and sprite reaches through one shared instance, filled in by
 * MainActivity before the game view starts.
 */
package com.game.core;

import android.os.Handler;

import app.game.table.GameScore;
import app.game.table.Playback;
import app.net.server.RoomAnnouncer;
import app.net.server.SocketServer;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

/**
 * What every scene and sprite shares: the caches, the server, the player and the scene to show.
 */
public class GameBean {
    /** The card face set: true for the c_ images, false for the b_ images. */
    public boolean cFaces;
    public DrawableCache drawableCache;
    public TextStyleFactory textStyleFactory;
    /**
     * One server for the app's lifetime: the host room starts it and stops it again when leaving.
     */
    public SocketServer server;
    public Playback playback;
    /** Messages to the current scene's onKey; message 8 leaves it. */
    public Handler handler;
    /** The host to join. */
    public String localAddress;
    public String playerName;
    /** The player's ARGB colour. */
    public int playerValue;
    /** The scene to show; the game view switches to it on its next tick. */
    public int scene;
    public int spriteSource;
    /** Card points, indexed by card. */
    public int[] cardSource;
    /**
     * Set by the host room when it starts announcing and shut down by it on leave.
     */
    public RoomAnnouncer service;
    public GameScore stats;
    public int coins;
    public int limit;
    public int total;
}
