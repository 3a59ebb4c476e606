/*
 * Holds the position, the partner and the two point values of the most recent match.
 */
package app.game.table;

/**
 * The last match: where the matched table card lay, which card it was, and both cards' points.
 */
public class Score
{
    public int x;
    public int y;
    public int partner;
    public int partnerValue;
    public int selectedValue;
}
