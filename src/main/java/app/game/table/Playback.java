/*
 * Holds the host's table snapshots keyed by index; stepCount and current are indexes into steps.
 */
package app.game.table;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's snapshots in arrival order. They arrive on the server thread and are replayed on the
 * game's; lock 1 holds the replay at the current one.
 */
public class Playback
{
    public ConcurrentHashMap<Integer, GameState> steps = new ConcurrentHashMap<Integer, GameState>();
    public int stepCount;
    public int current;
    public int lock;

    public GameState current()
    {
        // Returns null while no snapshot is stored under current, for example before the first one
        // arrives.
        return steps.get(current);
    }
}
