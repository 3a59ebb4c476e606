/*
 * Runs a host CardTableScene and a joiner's GameScene and BattleScreen in one process, each on its
 * own bean. host() moves the host one step, passes the snapshot queued for client 2 through the
 * wire format and hands it to the joiner's listener. The two pic() methods render each side's
 * visible state as text, from the joiner's seat. The main test requires the host's pictures, one
 * per snapshot, to equal the joiner's pictures, one per replayed step. The second test uses a real
 * server socket to cover the waiting room and the host leaving.
 */
package app.game.table;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.layout.ScreenScale;
import app.net.server.*;
import app.render.BaseScene;
import app.util.ByteUtils;
import com.game.core.GameBean;
import game.sprite.CharacterSprite;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinTest {
    GameBean hb = bean("H"), jb = bean("J");
    /**
     * Field initializers run in order, so hb already exists when the host scene is built.
     */
    CardTableScene h = new CardTableScene(hb);
    List<String> hp = new ArrayList<>(), jp = new ArrayList<>();
    /**
     * Counts the snapshots forwarded. The first one adds no host picture, because the joiner's
     * list also starts only once its playback advances.
     */
    int sent;

    static GameBean bean(String name) {
        new ScreenLayout(RuntimeEnvironment.getApplication().getResources());
        ScreenScale.scaleX = ScreenScale.scaleY = 1;
        GameBean b = new GameBean();
        b.drawableCache = new DrawableCache(RuntimeEnvironment.getApplication());
        b.textStyleFactory = new TextStyleFactory(b);
        b.server = new SocketServer();
        b.playback = new Playback();
        b.stats = new GameScore();
        b.cardSource = ScreenLayout.valueTable;
        b.playerName = name;
        // Checked later as the value carried by the join event.
        b.playerValue = 0xff8080ff;
        return b;
    }

    static ClientSession session(SocketServer s, int id) {
        ClientSession c = new ClientSession();
        c.address = "127.0.0.1";
        c.id = id;
        s.clients.put(id, c);
        return c;
    }

    static ListItem item(int id, String name) {
        ListItem i = new ListItem();
        i.playerId = id;
        i.name = name;
        return i;
    }

    /** One frame as SyncWorker writes it and SocketServer.run reads it. */
    static GameEvent trip(GameEvent e) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] body = SocketServer.writeMessage(e);
        new DataOutputStream(o).writeInt(body.length);
        o.write(body);
        // A fresh server reads the frame, so no state of either bean's server takes part.
        return new SocketServer().readMessage(new BufferedInputStream(new ByteArrayInputStream(o.toByteArray())));
    }

    static void touch(BaseScene s, int action, int x, int y) {
        s.onTouch(x, y, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        // Polls for up to about 5 s and then asserts, so a timeout fails the test instead of
        // passing.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(c.getAsBoolean());
    }

    static String m(CharacterSprite c) {
        // Frame 3 at index 7 gives " 3/7"; only frame 11 appends the value.
        return c.frame == 0 ? " -" : " " + c.frame + "/" + c.index + (c.frame == 11 ? "/" + c.value : "");
    }

    static String piles(Vector<CharacterSprite> v) {
        String s = "";
        for (CharacterSprite c : v) {
            // Hidden sprites, at frame 0, add nothing, so both sides list only what is shown.
            s += c.frame == 0 ? "" : m(c) + "@" + c.offsetX + "," + c.offsetY;
        }
        return s;
    }

    /** What the host's table shows, for the joiner's seat. */
    String pic(CardTableScene h) {
        int s = h.findSeatIndex(2);
        String r = piles(h.cardSprites) + " |" + m(h.pileCounter) + h.pileCounter.text;
        for (int i = 0; i < 4; i++) {
            // Listed from the joiner's seat onward, to match the joiner's own-first order.
            r += m(h.playerCards[(s + i) % 4]);
        }
        for (int i = 1; i < 4; i++) {
            int q = (s + i) % 4;
            // The host's seat 0 is left out here and in the BattleScreen picture.
            if (q == 0) {
                continue;
            }
            // the host syncs its labels only after the trick display (reported to the lead)
            Meld e = h.seatStates[q];
            boolean on = h.state == 3 ? e.active : h.slots[q - 1].confirmed;
            int col = h.state == 3 ? e.color : h.slots[q - 1].background.getColor();
            r += " |" + h.slots[q - 1].title + h.slots[q - 1].frame + on + col
                    + h.handCounters[q - 1].value + m(h.capturedCounters[q - 1])
                    + h.capturedCounters[q - 1].value;
        }
        Vector<Integer> hand = h.deck.hands[s];
        // In state 2 only the cards already placed in cardMap count, so a deal in progress reads
        // the same on both sides.
        return r + " |" + hand.subList(0, h.state == 2 ? h.cardMap.size() : hand.size()) + m(h.playCard) + m(h.revealCard);
    }

    String pic(BattleScreen b, int s) {
        String r = piles(b.tiles) + " |" + m(b.pileCounter) + b.pileCounter.text;
        for (CharacterSprite c : b.playerCards) {
            r += m(c);
        }
        for (int i = 0; i < 3; i++) {
            r += (s + 1 + i) % 4 == 0 ? "" : " |" + b.slots[i].title + b.slots[i].frame
                    + b.slots[i].confirmed + b.slots[i].background.getColor() + b.handCounters[i].value
                    + m(b.capturedCounters[i]) + b.capturedCounters[i].value;
        }
        List<Integer> hand = new ArrayList<>();
        for (int i = 0; i < b.cells.size(); i++) {
            CharacterSprite c = b.cells.valueAt(i);
            // Face-down cells, at frame 2, are written as -1 - index, the same form as the host's
            // played entries.
            hand.add(c.frame == 2 ? -1 - c.index : c.index);
        }
        return r + " |" + hand + m(b.playCard) + m(b.revealCard);
    }

    /** One move of the host; the snapshot it writes for the joiner goes to the joiner's listener. */
    void host(GameEvent play) throws IOException {
        // No picture before the first deal, when the host is still in state 0.
        String pre = h.state == 0 ? "" : pic(h);
        if (play != null) {
            h.onMessage(trip(play), 2);
        } else if (h.state == 1) {
            int i = 0;
            // Skips played entries and plays the host's first card still in hand.
            while (h.deck.hands[0].get(i) < 0) {
                i++;
            }
            h.removeFromHand(h.deck.hands[0].get(i));
        } else {
            h.onUpdate();
            h.onFrame(40);
        }
        PendingMessage p = hb.server.pendingByClient.get(2);
        // Clearing every entry leaves the next call to see only its own snapshot.
        hb.server.pendingByClient.clear();
        if (p != null) {
            if (sent++ > 0) {
                hp.add(pre);
            }
            // The joiner knows the host as client 1.
            jb.server.listener.onMessage(trip(p.event), 1);
        }
    }

    @Test
    public void joinerReplaysHostRoundAndPlaysByDrag() throws Exception {
        hb.server.players.put(1, item(1, "H"));
        hb.server.players.put(2, item(2, "J"));
        session(hb.server, 2);
        h.onCreate();
        session(jb.server, 1);
        GameScene g = new GameScene(jb);
        g.onCreate();
        // Put straight into the state that takes the host's snapshots, without a real join.
        g.state = 1;
        jb.server.listener = g;
        BattleScreen b = new BattleScreen(jb);
        Playback pb = jb.playback;
        BaseScene cur = g;
        // shown follows jb.scene. When a snapshot changes the scene, the test switches to a
        // freshly created BattleScreen.
        int shown = jb.scene = 5, drags = 0;
        // Ends when the host shows the result, the joiner is in state 5 and playback is on its
        // last step, or after 9000 ticks.
        for (int t = 0; t < 9000 && !(h.state == 6 && b.state == 5 && pb.current == pb.stepCount - 1); t++) {
            int s = h.findSeatIndex(2);
            String pre = cur == b ? pic(b, s) : "";
            if (cur == b && b.state == 4) {
                CharacterSprite c = null;
                for (int i = 0; i < b.cells.size(); i++) {
                    // Keeps the last cell not at frame 2 as the card to play.
                    c = b.cells.valueAt(i).frame == 2 ? c : b.cells.valueAt(i);
                }
                int x = c.offsetX + 20, f = c.frame;
                touch(b, 0, x, 600);
                // Released low at y 700, the drag must leave the card's frame as it was and queue
                // nothing.
                touch(b, 2, 640, 700);
                touch(b, 1, 640, 700);
                assertEquals(f, c.frame);
                assertEquals(0, jb.server.pendingByClient.size());
                touch(b, 0, x, 600);
                // Released at y 250, the drag queues one type 5 play naming the card's index.
                touch(b, 2, 640, 250);
                touch(b, 1, 640, 250);
                assertEquals(1, jb.server.pendingByClient.size());
                GameEvent play = jb.server.pendingByClient.get(1).event;
                jb.server.pendingByClient.clear();
                assertEquals(5, play.type);
                assertEquals(c.index, play.code);
                drags++;
                host(play);
            }
            host(null);
            if (jb.scene != shown) {
                shown = jb.scene;
                cur = b;
                b.state = 0;
                b.onCreate();
            }
            int at = pb.current;
            cur.onUpdate();
            cur.onFrame(40);
            // A joiner picture is recorded only when a playback step was applied.
            if (cur == b && pb.current != at) {
                jp.add(pre);
            }
        }
        assertEquals(7, shown);
        assertEquals(6, drags);
        // Each forwarded snapshot must become exactly one playback step.
        assertEquals(sent, pb.stepCount);
        int s = h.findSeatIndex(2);
        hp.add(pic(h));
        jp.add(pic(b, s));
        assertEquals(String.join("\n", hp), String.join("\n", jp));

        assertEquals(1, b.infoBar.frame);
        assertEquals(Arrays.deepToString(h.infoBar.grid), Arrays.deepToString(b.infoBar.grid));
        assertArrayEquals(h.infoBar.values, b.infoBar.values);
        assertArrayEquals(h.infoBar.labels, b.infoBar.labels);
        assertArrayEquals(h.infoBar.flags, b.infoBar.flags);
        b.draw(new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)));
        // shown again (the scene is entered anew): counted once
        b.state = 0;
        // Entering the scene again must not count the round a second time.
        b.onUpdate();
        HandInfo r = h.scoreBoard;
        GameScore st = jb.stats;
        assertEquals(1, st.rounds);
        assertEquals(r.winners[s] ? 1 : 0, st.wins);
        assertEquals(r.totals[s], st.total);
        assertEquals(1, st.history.size());
        assertEquals(r.totals[s], st.history.get(0)[0]);
        assertEquals(r.winners[s] ? 3 : 1, jb.coins);
    }

    @Test
    public void waitingRoomJoinsListsAndHostLeavesBothScenes() throws Exception {
        jb.localAddress = "127.0.0.1";
        GameScene g = new GameScene(jb);
        g.onCreate();
        Field f = SocketServer.class.getDeclaredField("lock");
        f.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) f.get(null);
        // The join is read from pendingByClient while SocketServer's static lock is held. The
        // unlock in finally lets the server go on.
        lock.lock();
        try {
            g.onUpdate();
            GameEvent join = jb.server.pendingByClient.get(1).event;
            jb.server.pendingByClient.clear();
            assertEquals("127.0.0.1", jb.server.clients.get(1).address);
            assertEquals(1, join.type);
            assertEquals("J", join.text);
            assertEquals(0xff8080ff, join.value);
        } finally {
            lock.unlock();
        }
        try {
            until(() -> jb.server.serverSocket != null && jb.server.serverSocket.isBound());
            // from here the server writes to itself: its frames come back from client 1
            GameEvent list = ByteUtils.newEvent(3);
            list.players = new android.util.SparseArray<>();
            list.players.put(1, item(1, "H"));
            // The list goes out and comes back as from client 1, which moves the scene to state 2.
            jb.server.send(list);
            until(() -> g.state == 2);
            assertEquals("H", g.boardView.items.get(1).name);
            jb.server.send(ByteUtils.newEvent(2));
            // The host's leave, type 2, brings state 3 and stops the server.
            until(() -> g.state == 3);
            assertFalse(jb.server.running);
        } finally {
            jb.server.stop();
        }
        touch(g, 0, 600, 300);
        // A 400 ms frame, then an update, lets the scene act on the touch; it ends back in scene
        // 2.
        g.onFrame(400);
        g.onUpdate();
        assertEquals(2, jb.scene);

        BattleScreen b = new BattleScreen(jb);
        b.onCreate();
        jb.scene = 7;
        GameState q = new GameState();
        q.type = 1;
        q.cardIds = new int[0];
        q.groupTiles = new int[0][];
        q.seatHands = new Meld[0];
        for (int i = 0; i < 3; i++) {
            // Three stub type 1 snapshots with empty arrays give playback something to replay.
            jb.playback.steps.put(i, q);
        }
        b.onUpdate();
        b.onMessage(ByteUtils.newEvent(2), 1);
        // a snapshot still queued does not take the quit panel away
        b.onUpdate();
        // The quit panel is state 11.
        assertEquals(11, b.state);
        touch(b, 0, 600, 300);
        b.onFrame(400);
        b.onUpdate();
        assertEquals(2, jb.scene);
    }
}
