/*
 * Holds one round's per-seat results in arrays of four, indexed by seat, plus the viewer's reward.
 */
package app.game.table;

/**
 * A round's result for four seats: each seat's captured cards, points, whether it won, its name
 * and its icon image, and the viewer's reward.
 */
public class HandInfo
{
    /**
     * Each seat starts with an empty card list.
     */
    public int[][] tileIndices = new int[4][0];
    public int[] totals = new int[4];
    public boolean[] winners = new boolean[4];
    public String[] names = new String[4];
    public int[] colors = new int[4];
    public int bonus;

    /**
     * Lights the viewer's own seat icon (126 for a person, 132 for the computer) and shows the
     * others plain (125, 131); -1 lights none.
     */
    public void setSeat(int seat)
    {
        for (int i = 0; i < colors.length; ++i)
        {
            // Values of 131 or more count as the computer's pair, whether lit or plain, so calling
            // again with another seat reselects: 132 on a seat that is not chosen becomes 131.
            int plain = colors[i] >= 131 ? 131 : 125;
            colors[i] = i == seat ? plain + 1 : plain;
        }
    }
}
