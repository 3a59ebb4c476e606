/*
 * Holds one list row's name, colour and paint, identified by playerId or by id.
 */
package app.net.server;

import app.render.PaintStyle;

/**
 * A player in a room list, or a room in the join list (id is then its address).
 */
public class ListItem
{
    public int playerId;
    public String name;
    public int color;
    public PaintStyle paint;
    public String id;
}
