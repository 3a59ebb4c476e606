/*
 * Round-trips GameEvent frames through SocketServer and its SyncWorker over loopback sockets on
 * port 9899. sample builds a fully populated event of each type, frame puts a length in front of a
 * body, and assertFieldsEqual compares two events field by field through reflection. The server
 * tests start the accept thread, send frames from chosen local addresses and collect what the
 * listener hands over in received. The worker test instead lets the worker connect out to sockets
 * listening at each client's address. stop runs in finally so that port 9899 is free for the next
 * test.
 */
package app.net.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.SparseArray;

import app.game.table.GameState;
import app.game.table.HandInfo;
import app.game.table.Meld;
import app.game.table.Score;
import app.render.PacketBuffer;
import app.util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest
{
    /**
     * The listener thread adds {event, clientId} pairs here, and tests poll with a timeout, so a
     * frame that never arrives fails instead of hanging.
     */
    final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

    /** An event of each type (1..5) with every field its kind carries set to its own value. */
    static GameEvent sample(int type)
    {
        // The test below expects newEvent to set kind from type as 1→1, 2→0, 3→2, 4→3, 5→4.
        GameEvent e = ByteUtils.newEvent(type);
        e.clientId = 7;
        if (type == 1 || type == 5)
        {
            e.text = "Ann" + type;
            e.value = 0xFF1122 + type;
            // code stays 0 for type 1, so a nonzero code is checked only on type 5.
            e.code = type == 5 ? 33 : 0;
        }
        if (type == 3 || type == 4)
        {
            e.players = new SparseArray<ListItem>();
            for (int id = 1; id <= 2; ++id)
            {
                ListItem p = new ListItem();
                p.playerId = id;
                p.name = "P" + id;
                p.color = 0xFF0000 + id;
                e.players.put(id, p);
            }
        }
        if (type == 4)
        {
            GameState s = new GameState();
            s.type = 4; s.id = 2; s.seatIndex = 3; s.selected = 44; s.pendingCount = 30;
            // Negative entries, empty inner arrays and rows of differing length check that signs
            // and lengths survive encoding, not just plain positive values.
            s.cardIds = new int[] {1, -2, 3};
            s.matchingRanks = new int[] {0, 1, 2, 3};
            s.groupTiles = new int[][] {{5, 6}, {}, {7}};
            s.order = new int[] {-1, 8, 9, 10};
            s.seatHands = new Meld[2];
            for (int i = 0; i < 2; ++i)
            {
                Meld m = s.seatHands[i] = new Meld();
                m.kind = 1 + i; m.playerId = 3 + i; m.handCount = 5 + i; m.capturedCount = 7 + i;
                m.color = 0x123456 + i; m.active = i == 0; m.name = "S" + i;
            }
            // scoreInfo and score are reached through public fields, so the reflection branch of
            // assertFieldsEqual walks into them.
            HandInfo h = s.scoreInfo = new HandInfo();
            h.tileIndices = new int[][] {{11}, {12, 13}, {}, {14}};
            h.totals = new int[] {15, 16, 17, 18};
            h.winners = new boolean[] {true, false, true, false};
            h.names = new String[] {"a", "b", "c", "d"};
            h.colors = new int[] {125, 126, 131, 132};
            h.bonus = 3;
            Score c = s.score = new Score();
            c.x = 19; c.y = 20; c.partner = 21; c.partnerValue = 22; c.selectedValue = 23;
            e.state = s;
        }
        return e;
    }

    /**
     * The body goes in as a raw chunk after the length, so size is raised by body.length by hand
     * to stay in step with the chunks.
     */
    static byte[] frame(byte[] body)
    {
        PacketBuffer w = new PacketBuffer();
        w.writeInt(body.length);
        w.chunks.add(body);
        w.size += body.length;
        return w.toBytes();
    }

    static GameEvent read(byte[] frame) throws IOException
    {
        // A server that was never started is enough here, since readMessage works only on the
        // stream it is given.
        return new SocketServer().readMessage(new BufferedInputStream(new ByteArrayInputStream(frame)));
    }

    /** Every public field equal, through arrays, SparseArrays and the table classes. */
    static void assertFieldsEqual(String path, Object a, Object b) throws Exception
    {
        // java.lang values such as String and boxed numbers, and any null, compare by equals; a
        // null on one side only fails here instead of throwing further down.
        if (a == null || b == null || a.getClass().getName().startsWith("java.lang."))
        {
            assertEquals(path, a, b);
        }
        else if (a.getClass().isArray())
        {
            // Lengths must match before elements are compared, and the recursion covers nested
            // int[][] and Meld[].
            assertEquals(path, Array.getLength(a), Array.getLength(b));
            for (int i = 0; i < Array.getLength(a); ++i)
            {
                assertFieldsEqual(path + "[" + i + "]", Array.get(a, i), Array.get(b, i));
            }
        }
        else if (a instanceof SparseArray)
        {
            SparseArray<?> x = (SparseArray<?>) a, y = (SparseArray<?>) b;
            assertEquals(path, x.size(), y.size());
            for (int i = 0; i < x.size(); ++i)
            {
                // Keys are compared at the same index, so both SparseArrays must hold the same
                // keys in the same sorted order.
                assertEquals(path, x.keyAt(i), y.keyAt(i));
                assertFieldsEqual(path + "@" + x.keyAt(i), x.valueAt(i), y.valueAt(i));
            }
        }
        else
        {
            // Only public fields are walked, inherited ones included; static ones are skipped.
            for (Field f : a.getClass().getFields())
            {
                if (!Modifier.isStatic(f.getModifiers()))
                {
                    assertFieldsEqual(path + "." + f.getName(), f.get(a), f.get(b));
                }
            }
        }
    }

    @Test
    public void everyKindReadsBackAsWritten() throws Exception
    {
        // Expected kind for types 1 to 5, indexed by type - 1.
        int[] kinds = {1, 0, 2, 3, 4};
        for (int type = 1; type <= 5; ++type)
        {
            GameEvent sent = sample(type);
            assertEquals(kinds[type - 1], sent.kind);
            // writeMessage gives only the body; frame adds the length that readMessage reads
            // first.
            assertFieldsEqual("type" + type, sent, read(frame(SocketServer.writeMessage(sent))));
        }
        // a frame that arrives a byte at a time, its length too
        InputStream trickle = new ByteArrayInputStream(frame(SocketServer.writeMessage(sample(5))))
        {
            // Hands over at most one byte per call, and with available() at 0 BufferedInputStream
            // stops after that byte, so readMessage passes only if it keeps reading until the
            // whole length and body have arrived.
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 1));
            }

            public synchronized int available()
            {
                return 0;
            }
        };
        assertFieldsEqual("trickled", sample(5), new SocketServer().readMessage(new BufferedInputStream(trickle)));
    }

    /** A frame cut 3 bytes short of its length, and one with -1 melds. */
    static byte[][] badFrames()
    {
        // The complete type 4 frame; its length prefix counts 3 bytes that the cut copy lacks.
        byte[] whole = frame(SocketServer.writeMessage(sample(4)));
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        PacketBuffer bad = new PacketBuffer();
        // type 4, client 7, kind 3, no players, five ints, four empty arrays, then -1 melds
        for (int v : new int[] {4, 7, 3, 0, 1, 2, 3, 4, 5, 0, 0, 0, 0, -1})
        {
            bad.writeInt(v);
        }
        // Indexed by sender in the server test: entries 0 and 2 are the cut frame, entry 1 the one
        // with -1 melds.
        return new byte[][] {cut, frame(bad.toBytes()), cut};
    }

    SocketServer startServer() throws Exception
    {
        SocketServer server = new SocketServer();
        server.listener = new GameListener()
        {
            public void onMessage(GameEvent event, int clientId)
            {
                received.add(new Object[] {event, clientId});
            }

            public void onStep(int step)
            {
            }
        };
        server.start();
        // Polls up to 500 times at 10 ms, about 5 s, for serverSocket to appear; if it never does
        // the server is still returned and the later connects fail.
        for (int i = 0; i < 500 && server.serverSocket == null; ++i)
        {
            Thread.sleep(10);
        }
        return server;
    }

    static void connect(String from, byte[] frame) throws Exception
    {
        try (Socket s = new Socket())
        {
            // Binding to the given loopback address with port 0 makes the server see that address
            // as the sender, and closing after the write ends the stream right behind the frame.
            s.bind(new InetSocketAddress(from, 0));
            s.connect(new InetSocketAddress("127.0.0.1", 9899));
            s.getOutputStream().write(frame);
        }
    }

    @Test
    public void serverHandsFramesToListenerWithSenderId() throws Exception
    {
        SocketServer server = startServer();
        try
        {
            String[] from = {"127.0.0.1", "127.0.0.2", "127.0.0.1"};
            int[] ids = {2, 3, 2};
            for (int i = 0; i < 3; ++i)
            {
                // a rejected frame is not handed on and the next one still is
                connect(from[i], badFrames()[i]);
                connect(from[i], frame(SocketServer.writeMessage(sample(1 + 2 * i))));
                // Had the bad frame been handed on, it would be polled here first and fail the
                // comparison; a timeout gives null and fails on got[0].
                Object[] got = received.poll(5, TimeUnit.SECONDS);
                assertFieldsEqual("from " + from[i], sample(1 + 2 * i), got[0]);
                assertEquals(ids[i], got[1]);
            }
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void workerDeliversQueueAndBroadcastOneFramePerConnection() throws Exception
    {
        SocketServer server = new SocketServer();
        ServerSocket[] peers = new ServerSocket[3];
        try
        {
            // Player 1 gets no ClientSession, so only players 2 and 3 have an address to be sent
            // to.
            for (int id = 1; id <= 3; ++id)
            {
                ListItem p = new ListItem();
                p.playerId = id;
                server.players.put(id, p);
                if (id > 1)
                {
                    ClientSession c = new ClientSession();
                    c.id = id;
                    c.address = "127.0.0." + id;
                    server.clients.put(id, c);
                    // Listens at the client's own address on port 9899 with a backlog of 5; accept
                    // gives up after 5 s.
                    peers[id - 1] = new ServerSocket(9899, 5, InetAddress.getByName(c.address));
                    peers[id - 1].setSoTimeout(5000);
                }
            }
            server.worker = new SyncWorker(server);
            new Thread(server.worker).start();
            // clientId 2 sends the queued event to client 2 alone, so it is read from peers[1].
            GameEvent shot = sample(4);
            shot.clientId = 2;
            server.enqueue(shot);
            assertFieldsEqual("queued", shot, receive(server, peers[1]));
            // A type 2 event must reach both sessions, each over its own connection read by
            // receive.
            server.broadcast(ByteUtils.newEvent(2));
            for (int id = 2; id <= 3; ++id)
            {
                assertEquals(2, receive(server, peers[id - 1]).type);
            }
        }
        finally
        {
            server.stop();
            for (ServerSocket p : peers)
            {
                if (p != null)
                {
                    p.close();
                }
            }
        }
    }

    static GameEvent receive(SocketServer server, ServerSocket peer) throws Exception
    {
        try (Socket s = peer.accept())
        {
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            GameEvent e = server.readMessage(in);
            // The sender must close after one message, so the next read is end of stream and a
            // second frame on the connection fails here.
            assertEquals(-1, in.read());
            return e;
        }
    }

    @Test
    public void stopEndsBothThreadsAndClearsMaps() throws Exception
    {
        SocketServer server = startServer();
        server.players.put(1, new ListItem());
        server.stop();
        // The accept thread must end within 5 s of stop.
        server.serverThread.join(5000);
        assertFalse(server.serverThread.isAlive());
        // Binding 9899 again succeeds only if the server let go of the port.
        new ServerSocket(9899).close();
        assertEquals(0, server.players.size() + server.clients.size() + server.pendingByClient.size());
        Thread.sleep(100);
        ClientSession c = new ClientSession();
        c.address = "127.0.0.1";
        server.clients.put(2, c);
        // An entry added after stop must still be in pendingByClient 200 ms later, which shows the
        // worker no longer drains it; the message is what a failing run reports.
        server.pendingByClient.put(2, new PendingMessage(c, sample(2)));
        Thread.sleep(200);
        assertEquals("the worker still takes the queue", 1, server.pendingByClient.size());
    }
}
