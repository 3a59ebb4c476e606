/*
 * Holds one decoded table snapshot as SocketServer.readMessage fills it field by field. setGroups
 * turns the per-group vectors into rows of groupTiles in the same group order.
 */
package app.game.table;

import app.util.ByteUtils;

import java.util.Vector;

public class GameState
{
    public int[] order;
    public int pendingCount;
    public int[][] groupTiles;
    public int id;
    public int[] cardIds;
    public int[] matchingRanks;
    public int seatIndex;
    public int type;
    public int selected;
    public HandInfo scoreInfo;
    public Meld[] seatHands;
    public Score score;

    public void setGroups(Vector<Integer>[] groups)
    {
        groupTiles = new int[groups.length][];
        for (int i = 0; i < groupTiles.length; ++i)
        {
            groupTiles[i] = ByteUtils.toIntArray(groups[i]);
        }
    }
}
