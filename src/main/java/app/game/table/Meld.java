/*
 * Describes one seat: its occupant's id, name and colour, its hand and capture counts, and whether
 * it is active.
 */
package app.game.table;

/**
 * One seat at the table: kind 1 a person, 2 the computer.
 */
public class Meld
{
    public int kind;
    public int playerId;
    public int handCount;
    public int capturedCount;
    public int color;
    public boolean active;
    public String name;
}
