package app.game.table;

import common.util.helper.ByteUtils;

import java.util.Vector;

public class GameState
{
    public int[] extra;
    public int flags;
    public int[][] groupTiles;
    public int id;
    public int[] handTiles;
    public int[] discards;
    public int seat;
    public int score;
    public int turn;
    public HandInfo handInfo;
    public Meld[] melds;
    public Score result;

    public void setGroups(Vector<Integer>[] groups)
    {
        groupTiles = new int[groups.length][];
        for (int i = 0; i < groupTiles.length; ++i)
        {
            groupTiles[i] = ByteUtils.toIntArray(groups[i]);
        }
    }
}
