/*
 * Tests the menu, the room and the join list on one GameBean. The @After method stops any server
 * or room announcer a test started, so sockets do not outlive the test. The helpers build
 * length-prefixed TCP frames and UDP announcements from chosen local addresses, so one machine can
 * stand in for several clients. close() gives a scene one long frame and the update that acts on
 * it.
 */
package app.game.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.game.core.GameBean;
import app.net.server.GameEvent;
import app.net.server.GameListener;
import app.net.server.ListItem;
import app.net.server.RoomAnnouncer;
import app.net.server.SocketServer;
import app.render.BaseScene;
import app.util.ByteUtils;
import game.sprite.ActionSprite;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest
{
    GameBean bean = new GameBean();

    @After
    public void stop()
    {
        if (bean.server != null)
        {
            bean.server.stop();
        }
        if (bean.service != null)
        {
            bean.service.shutdown();
        }
    }

    static void touch(BaseScene scene, int x, int y, int action)
    {
        scene.onTouch(x, y, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Plays the closing curtain to its end and the tick that leaves. */
    static void close(BaseScene scene)
    {
        // 400 is more than BannerSprite.DURATION of 300.
        scene.onFrame(400);
        scene.onUpdate();
    }

    @Test
    public void menuLeadsToRoomJoinListAndRules()
    {
        Background menu = new Background(bean);
        // Each pair is the button's frame and the scene it must lead to.
        int[][] ways = {{7, 3}, {9, 4}, {10, 8}};
        for (int[] way : ways)
        {
            bean.scene = 2;
            menu.state = 0;
            menu.onCreate();
            // A tap away from the buttons only dismisses what shows first; the scene stays 2.
            touch(menu, 1, 1, MotionEvent.ACTION_DOWN);
            close(menu);
            assertEquals(2, bean.scene);
            for (ActionSprite button : menu.buttons)
            {
                if (button.frame == way[0])
                {
                    // Taps 115 and 50 px inside the button's offset.
                    touch(menu, button.offsetX + 115, button.offsetY + 50, MotionEvent.ACTION_DOWN);
                }
            }
            close(menu);
            assertEquals(way[1], bean.scene);
        }
    }

    static void send(String from, GameEvent event) throws Exception
    {
        try (Socket socket = new Socket())
        {
            socket.bind(new InetSocketAddress(from, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", 9899));
            byte[] body = SocketServer.writeMessage(event);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(body.length);
            out.write(body);
        }
    }

    static GameEvent join(String name)
    {
        GameEvent event = ByteUtils.newEvent(1);
        event.text = name;
        return event;
    }

    static String names(SparseArray<ListItem> players)
    {
        String text = "";
        for (int i = 0; i < players.size(); i++)
        {
            // Key and then name, e.g. "1Host 2Ann ".
            text += players.keyAt(i) + players.valueAt(i).name + " ";
        }
        return text;
    }

    @Test
    public void roomAnswersJoinAndLeaveWithTheList() throws Exception
    {
        bean.server = new SocketServer();
        bean.playerName = "Host";
        Button room = new Button(bean);
        room.onCreate();
        room.onUpdate();
        // Every address here is this machine's: the room's lists come back to its own server.
        BlockingQueue<SparseArray<ListItem>> lists = new LinkedBlockingQueue<>();
        // Lists, type 3, go to the queue, and every other event goes to the room scene.
        bean.server.listener = new GameListener()
        {
            public void onMessage(GameEvent event, int clientId)
            {
                if (event.type == 3)
                {
                    lists.add(event.players);
                }
                else
                {
                    room.onMessage(event, clientId);
                }
            }

            public void onStep(int step)
            {
            }
        };
        while (bean.server.serverSocket == null)
        {
            Thread.sleep(10);
        }
        send("127.0.0.1", join("Ann"));
        // Ann, the first joiner, gets id 2 after the host's 1.
        assertEquals("1Host 2Ann ", names(lists.poll(5, TimeUnit.SECONDS)));
        send("127.0.0.2", join("Bob"));
        assertEquals("1Host 2Ann 3Bob ", names(lists.poll(5, TimeUnit.SECONDS)));
        // After Bob joins, the same list is read a second time.
        assertEquals("1Host 2Ann 3Bob ", names(lists.poll(5, TimeUnit.SECONDS)));
        send("127.0.0.1", ByteUtils.newEvent(2));
        assertEquals("1Host 3Bob ", names(lists.poll(5, TimeUnit.SECONDS)));
        assertEquals("1Host 3Bob ", names(room.boardView.items));
    }

    static void announce(String from, String name) throws Exception
    {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0)))
        {
            byte[] data = name.getBytes();
            // The payload is just the room name, sent to the announcer's port on this machine.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), RoomAnnouncer.PORT));
        }
    }

    static void waitRows(Label list, int rows) throws Exception
    {
        // Waits up to 100 × 50 ms, idling the main looper so rows posted to it are added. It does
        // not assert; the callers check the rows.
        for (int i = 0; i < 100 && list.boardView.items.size() < rows; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void joinListKeepsOneRowPerRoomAndPicksOne() throws Exception
    {
        bean.handler = new Handler(Looper.getMainLooper());
        Label list = new Label(bean);
        list.onCreate();
        list.onUpdate();
        // The first tap and close reach state 1 without picking any address.
        touch(list, 100, 50, MotionEvent.ACTION_DOWN);
        touch(list, 100, 50, MotionEvent.ACTION_UP);
        close(list);
        assertEquals(1, list.state);
        assertNull(bean.localAddress);

        bean.service = new RoomAnnouncer("Ann");
        bean.service.start();
        waitRows(list, 1);
        announce("127.0.0.1", "Ann");
        announce("127.0.0.2", "Bob");
        waitRows(list, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0Ann 1Bob ", names(list.boardView.items));

        // The second row, at y 150, is Bob's. Picking it stores that room's address and moves to
        // scene 5.
        touch(list, 100, 150, MotionEvent.ACTION_DOWN);
        touch(list, 100, 150, MotionEvent.ACTION_UP);
        close(list);
        assertEquals("127.0.0.2", bean.localAddress);
        assertEquals(5, bean.scene);
    }
}
