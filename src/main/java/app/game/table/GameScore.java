/*
 * Keeps the session's running totals and a list of every round's score array.
 */
package app.game.table;

import java.util.Vector;

/**
 * The player's rounds, wins and points over the session.
 */
public class GameScore
{
    public int rounds;
    public int wins;
    public int total;
    /**
     * record adds the array itself, so later changes to a passed array also show here.
     */
    public Vector<int[]> history = new Vector<int[]>();

    /** Keeps one round's scores, the player's own first. */
    public void record(int[] scores)
    {
        history.add(scores);
    }
}
