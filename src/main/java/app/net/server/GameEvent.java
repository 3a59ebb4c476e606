/*
 * Carries one message between devices. kind selects which fields a frame holds, and readPayload
 * and writePayload serialise the player list in the same field order.
 */
package app.net.server;

import android.util.SparseArray;

import app.game.table.GameState;
import app.render.PacketBuffer;

/**
 * One message between devices. type: 1 join, 2 leave, 3 room list, 4 table snapshot, 5 play a
 * card. kind says what the frame carries: 1 text and value, 2 the players, 3 the players and a
 * snapshot, 4 code, value and text.
 */
public class GameEvent
{
    public int type;
    public int clientId;
    public int kind;
    public String text;
    public int value;
    public int code;
    public GameState state;
    public SparseArray<ListItem> players;
    public int limit;
    public int total;

    public void readPayload(PacketBuffer reader)
    {
        // Reads a count, then each player's id, name and colour, in the order writePayload writes
        // them.
        int count = reader.readInt();
        players = new SparseArray<ListItem>();
        for (int i = 0; i < count; ++i)
        {
            ListItem item = new ListItem();
            item.playerId = reader.readInt();
            item.name = reader.readString();
            item.color = reader.readInt();
            // Keyed by id, so an id repeated within one frame keeps only its last entry.
            players.put(item.playerId, item);
        }
    }

    public void writePayload(PacketBuffer writer)
    {
        // players must be set. SparseArray returns values in ascending key order, so players are
        // written by increasing id.
        writer.writeInt(players.size());
        for (int i = 0; i < players.size(); ++i)
        {
            ListItem item = players.valueAt(i);
            writer.writeInt(item.playerId);
            writer.writeString(item.name);
            writer.writeInt(item.color);
        }
    }
}
