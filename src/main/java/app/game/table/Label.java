/*
 * Lists the rooms that announcers send and lets the player pick one to join. onUpdate opens a
 * datagram socket on RoomAnnouncer.PORT and starts run on its own thread. run posts each
 * announcement to the main looper, where addRoom adds one row per sender address. leave closes the
 * socket, which ends the listening thread, and then waits for the panel before switching to next.
 */
package app.game.table;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import app.layout.ScreenLayout;
import app.net.server.ListItem;
import app.net.server.RoomAnnouncer;
import app.render.BaseScene;
import game.sprite.BannerSprite;
import game.sprite.IconSprite;
import game.sprite.PlayerListSprite;
import com.game.core.GameBean;

/**
 * Scene 4, the join list: the rooms heard from announcers, one row per address (the row's id).
 * A picked row sets bean.localAddress and goes to the waiting room (scene 5); back returns to
 * the menu. Listening stops on leaving.
 */
public class Label extends BaseScene implements Runnable
{
    public IconSprite backgroundView;
    public PlayerListSprite boardView;
    public BannerSprite panelView;
    public DatagramSocket socket;
    public int next;

    public Label(GameBean bean)
    {
        super(bean);
    }

    @Override
    public void onCreate()
    {
        backgroundView = new IconSprite(bean);
        boardView = new PlayerListSprite(bean);
        boardView.init(ScreenLayout.fullBoardBounds, 100);
        boardView.setFrame(1);
        panelView = new BannerSprite(bean);
        panelView.setFrame(3);
    }

    /** The listening thread: each announcement is handed to the game's thread. */
    @Override
    public void run()
    {
        // Kept in a local so the thread keeps using the socket it was started with.
        DatagramSocket listening = socket;
        // One buffer serves every packet: the name is built from it before the next receive, and a
        // datagram longer than 256 bytes is cut to its first 256.
        byte[] data = new byte[256];
        try
        {
            while (true)
            {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                listening.receive(packet);
                String address = packet.getAddress().getHostAddress();
                // Decoded with the platform default charset, the same one RoomAnnouncer uses to
                // encode.
                String name = new String(data, 0, packet.getLength());
                // Posted so that boardView is changed only on the main looper, where it is also
                // drawn.
                bean.handler.post(() -> addRoom(address, name));
            }
        }
        catch (IOException e)
        {
            // Closing the socket in leave makes receive throw here, which is how the thread ends.
            Log.v("TEST", "listen e:" + e);
        }
    }

    public void addRoom(String address, String name)
    {
        // An announcer repeats every second, so rows are matched by address and each host appears
        // only once.
        if (boardView.indexOfItem(address) == -1)
        {
            ListItem room = new ListItem();
            room.id = address;
            room.name = name;
            room.color = Color.WHITE;
            // Keys run 0, 1, 2 in arrival order because rows are never removed; the third room
            // found gets key 2.
            boardView.items.put(boardView.items.size(), room);
            boardView.updateMaxScroll();
        }
    }

    public void leave(int scene)
    {
        // Null when opening the port failed in onUpdate.
        if (socket != null)
        {
            socket.close();
        }
        next = scene;
        panelView.setFrame(1);
        state = 2;
    }

    @Override
    public void draw(Canvas canvas)
    {
        backgroundView.draw(canvas);
        boardView.draw(canvas);
        panelView.draw(canvas);
    }

    @Override
    public void onFrame(long elapsed)
    {
        panelView.update(elapsed);
    }

    @Override
    public void onUpdate()
    {
        if (state == 0)
        {
            try
            {
                socket = new DatagramSocket(RoomAnnouncer.PORT);
                new Thread(this).start();
            }
            catch (IOException e)
            {
                Log.v("TEST", "socket e:" + e);
            }
            // Reached whether or not the socket opened, so back still works after opening fails.
            state = 1;
        }
        else if (state == 2 && panelView.frame == 2)
        {
            bean.scene = next;
        }
    }

    @Override
    public void onTick()
    {
        if (state == 1)
        {
            // Back becomes message 8, which comes back through bean.handler to onKey.
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onKey(int key)
    {
        if (key == 8)
        {
            leave(2);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event)
    {
        // Every touch action goes to the board; a non-null result is the row that was picked.
        ListItem room = boardView.onTouch((int) x, (int) y, event.getAction());
        // Requiring state 1 stops a second pick from running while the scene is already leaving.
        if (room != null && state == 1)
        {
            // The row's id is the sender address that addRoom recorded, which the waiting room
            // then joins.
            bean.localAddress = room.id;
            leave(5);
        }
    }
}
