/*
 * Robolectric tests that drive CardTableScene on one GameBean shared by every helper. make() seats
 * the host as player 1 and then the given remote ids, each with a session. It builds and creates
 * the scene, fixes the deck's random seed and runs the first update. sent() passes the event
 * queued for a client through the length-prefixed wire format and reads it back, so the asserts
 * see what a client would decode. The tests drive a whole round by touch, check HandAnalyzer's
 * matching, the deal and the starting seat, scoring, each seat's rotated view, remote plays, a
 * late join and a leave.
 */
package app.game.table;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.layout.ScreenScale;
import app.net.server.ClientSession;
import app.net.server.GameEvent;
import app.net.server.ListItem;
import app.net.server.RoomAnnouncer;
import app.net.server.SocketServer;
import app.util.ByteUtils;
import com.game.core.GameBean;
import game.sprite.CharacterSprite;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTableSceneTest {
    GameBean bean = new GameBean();
    /**
     * Assigned only after the handler below is built; the handler's lambda reads it only when a
     * message is run, which happens when the main looper is idled.
     */
    CardTableScene t;

    /** The bean as MainActivity builds it, the host and the given players seated, dealt. */
    void make(int... remotes) {
        // The instance is not kept; the constructor is called before ScreenLayout's statics are
        // read below.
        new ScreenLayout(RuntimeEnvironment.getApplication().getResources());
        // With scale 1, touch coordinates equal layout coordinates on the 1280x752 screen that the
        // Config qualifier sets.
        ScreenScale.scaleX = ScreenScale.scaleY = 1;
        bean.drawableCache = new DrawableCache(RuntimeEnvironment.getApplication());
        bean.textStyleFactory = new TextStyleFactory(bean);
        bean.server = new SocketServer();
        bean.playback = new Playback();
        bean.stats = new GameScore();
        bean.cardSource = ScreenLayout.valueTable;
        // Messages posted to this handler reach t.onKey with their what, and only when the main
        // looper is idled.
        bean.handler = new Handler(Looper.getMainLooper(), m -> {
            t.onKey(m.what);
            return true;
        });
        bean.service = new RoomAnnouncer("host");
        seat(1);
        for (int id : remotes) {
            seat(id);
        }
        t = new CardTableScene(bean);
        t.onCreate();
        // Seeded after onCreate and before the first onUpdate, so every run of the test deals the
        // same cards.
        t.deck.random = new Random(5);
        t.onUpdate();
    }

    void seat(int id) {
        ListItem p = new ListItem();
        p.playerId = id;
        p.name = "p" + id;
        bean.server.players.put(id, p);
        session(id);
    }

    void session(int id) {
        ClientSession c = new ClientSession();
        c.id = id;
        bean.server.clients.put(id, c);
    }

    /** The last snapshot queued for conn, through the wire format. */
    GameState sent(int conn) throws Exception {
        byte[] body = SocketServer.writeMessage(bean.server.pendingByClient.get(conn).event);
        // Removing the entry lets the next null check see only snapshots queued after this one.
        bean.server.pendingByClient.remove(conn);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body length goes first, as readMessage expects.
        out.write(ByteUtils.intToBytes(body.length));
        out.write(body);
        return bean.server.readMessage(new BufferedInputStream(new ByteArrayInputStream(out.toByteArray()))).state;
    }

    void touch(int action, int x, int y) {
        t.onTouch(x, y, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    GameEvent event(int type, int code) {
        GameEvent e = ByteUtils.newEvent(type);
        e.code = code;
        e.text = "late";
        return e;
    }

    /**
     * Returns the first entry that is not negative. Played cards are stored negated as -(card+1),
     * so -1 means the seat holds nothing still playable.
     */
    int held(int seat) {
        for (int c : t.deck.hands[seat]) {
            if (c >= 0) {
                return c;
            }
        }
        return -1;
    }

    @Test
    public void roundFromDealToResultThenAgainAndBack() throws Exception {
        make();
        // Client 9 joins with no seat, so every snapshot it gets must carry seatIndex -1.
        session(9);
        t.onMessage(event(1, 0), 9);
        HashSet<Integer> types = new HashSet<>();
        int plays = 0;
        // Capped at 3000 ticks, so a stalled round fails the assert after the loop instead of
        // hanging.
        for (int n = 0; t.state != 6 && n < 3000; n++) {
            if (t.state == 1) {
                CharacterSprite c = t.cardMap.valueAt(t.cardMap.size() - 1);
                // The host drags the last card of cardMap from 10 px inside it to the table
                // centre. Release must move the scene to state 7 at once.
                touch(MotionEvent.ACTION_DOWN, c.offsetX + 10, c.offsetY + 10);
                touch(MotionEvent.ACTION_MOVE, 640, 300);
                touch(MotionEvent.ACTION_UP, 640, 300);
                assertEquals(7, t.state);
                plays++;
            }
            t.onUpdate();
            t.onFrame(40);
            if (bean.server.pendingByClient.get(9) != null) {
                GameState g = sent(9);
                types.add(g.type);
                assertEquals(-1, g.seatIndex);
            }
        }
        assertEquals(6, t.state);
        // One drag for each of the six cards dealt to a hand.
        assertEquals(6, plays);
        assertTrue(types.containsAll(Arrays.asList(1, 6, 8, 10)));
        HandInfo b = t.scoreBoard;
        int top = 0;
        int cards = 0;
        for (int k = 0; k < 4; k++) {
            int sum = 0;
            Vector<Integer> hand = t.deck.hands[k];
            for (int i = 0; i < hand.size(); i++) {
                // Decodes a played entry: -14 gives card 13.
                int card = -(hand.get(i) + 1);
                assertEquals(card, b.tileIndices[k][i]);
                sum += ScreenLayout.valueTable[card];
            }
            cards += hand.size();
            assertEquals(sum, b.totals[k]);
            top = Math.max(top, sum);
        }
        for (int k = 0; k < 4; k++) {
            cards += t.deck.groups[k].size();
            assertEquals(b.totals[k] == top, b.winners[k]);
        }
        // Cards in the hands plus those in the groups must account for all 52.
        assertEquals(52, cards);
        // The host, seat 0, gets 3 coins on a win and 1 otherwise.
        assertEquals(b.winners[0] ? 3 : 1, bean.coins);
        assertEquals(1, bean.stats.rounds);
        assertEquals(b.totals[0], bean.stats.total);
        t.draw(new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888)));

        // A tap in the lower right starts a new round: state 2, with 24 cards again waiting to be
        // dealt.
        touch(MotionEvent.ACTION_DOWN, 1100, 600);
        t.onUpdate();
        assertEquals(2, t.state);
        assertEquals(24, t.deck.pending.size());

        t.onTick();
        // onTick's effect runs through the handler, so the looper must be idled before state 11
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, t.state);
        assertEquals(2, bean.server.pendingByClient.get(9).event.type);
        assertFalse(bean.service.announcing);
        // At most 100 frames are allowed for the scene to hand over to scene 2.
        for (int n = 0; bean.scene != 2 && n < 100; n++) {
            t.onUpdate();
            t.onFrame(40);
        }
        assertEquals(2, bean.scene);
        assertFalse(bean.service.running);
    }

    @Test
    public void matchingRules() {
        HandAnalyzer d = new HandAnalyzer(ScreenLayout.valueTable);
        // The groups are set directly, so findMatch sees exactly these face cards.
        d.groups = new Vector[] {new Vector<>(Arrays.asList(8)), new Vector<>(Arrays.asList(21)),
            new Vector<>(Arrays.asList(4, 47)), new Vector<>()};
        // A pairs with a 9: the 9 worth 9 points beats the ones worth 0, before and after it
        assertEquals(21, d.findMatch(13));
        // 1 and 10 match none of the groups and give -1.
        assertEquals(4, d.findMatch(17));
        assertEquals(-1, d.findMatch(1));
        assertEquals(-1, d.findMatch(10));
        int[] ranks = d.matchingRanks();
        assertArrayEquals(new int[] {0, 4}, ranks);
        // 26 and 30 are accepted and 8 is not, which fits comparing card % 13 with the ranks 0 and
        // 4.
        assertTrue(HandAnalyzer.containsRank(26, ranks));
        assertTrue(HandAnalyzer.containsRank(30, ranks));
        assertFalse(HandAnalyzer.containsRank(8, ranks));
        // 40 matches no group and goes to the empty group 3; 41 joins group 0 beside 8.
        d.addTile(40);
        assertEquals(Arrays.asList(40), d.groups[3]);
        d.addTile(41);
        assertEquals(Arrays.asList(8, 41), d.groups[0]);
    }

    @Test
    public void dealAndStartingSeat() {
        make(2);
        boolean tie = false;
        // Deals 200 times by putting the scene back in state 0. The flag records that a rank tie
        // came up, so the tie rule below was actually tested.
        for (int n = 0; n < 200; n++) {
            t.state = 0;
            t.onUpdate();
            int[] c = t.deck.trick;
            int best = 0;
            for (int i = 1; i < 4; i++) {
                // Lowest card % 13 leads, and on equal ranks the higher id wins. With cards 14 and
                // 1, both are rank 1, so the seat holding 14 leads.
                if (c[i] % 13 < c[best] % 13 || c[i] % 13 == c[best] % 13 && c[i] > c[best]) {
                    best = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                tie |= i != best && c[i] % 13 == c[best] % 13;
                assertEquals(6, t.deck.hands[i].size());
                assertEquals(Arrays.asList(c[i]), t.deck.groups[i]);
            }
            assertEquals(best, t.deck.turn);
            assertEquals(24, t.deck.pending.size());
            assertEquals(1, t.seatStates[0].playerId);
            assertNotEquals(-1, t.findSeatIndex(2));
        }
        assertTrue(tie);
    }

    @Test
    public void scoringTiesAndEachViewersBoard() throws Exception {
        make(2, 3);
        int two = t.findSeatIndex(2);
        int three = t.findSeatIndex(3);
        // Seats 1 to 3 sum to 6, so the seat left to the computer is what remains. With seats 1
        // and 3 taken, it is 2.
        int ai = 6 - two - three;
        for (Vector<Integer> hand : t.deck.hands) {
            hand.clear();
        }
        t.deck.hands[0].add(-14);
        t.deck.hands[two].add(-23);
        t.deck.hands[three].add(-28);
        t.deck.hands[ai].add(-1);
        t.deck.pending.clear();
        // One card per hand and nothing pending, so this resolves the round at once. The two 10s
        // tie and both win.
        t.resolveRound(1);
        assertEquals(6, t.state);
        HandInfo b = t.scoreBoard;
        assertEquals(10, b.totals[0]);
        assertEquals(10, b.totals[two]);
        assertEquals(2, b.totals[three]);
        assertEquals(0, b.totals[ai]);
        assertTrue(b.winners[0] && b.winners[two] && !b.winners[three] && !b.winners[ai]);
        assertEquals(3, bean.coins);
        assertEquals(1, bean.stats.wins);
        assertArrayEquals(b.totals, bean.stats.history.get(0));
        // On the host's board its own seat shows 126, the other winner 125 and the loser 131.
        assertEquals(126, b.colors[0]);
        assertEquals(131, b.colors[ai]);
        assertEquals(125, b.colors[two]);

        // Seat two's snapshot swaps the winners' colours, so 126 always marks the viewer's own
        // seat. The winner's bonus is 3 and the loser's is 1.
        GameState g = sent(2);
        assertEquals(10, g.type);
        assertEquals(two, g.seatIndex);
        assertEquals(3, g.scoreInfo.bonus);
        assertEquals(125, g.scoreInfo.colors[0]);
        assertEquals(126, g.scoreInfo.colors[two]);
        assertEquals(131, g.scoreInfo.colors[ai]);
        assertEquals(1, sent(3).scoreInfo.bonus);
        // Built for a client with no seat, this gives bonus 0 and no 126 colour. The host board's
        // colours stay as they were.
        HandInfo none = t.buildScoreInfo(9);
        assertEquals(0, none.bonus);
        assertEquals(125, none.colors[0]);
        assertEquals(131, none.colors[ai]);
        assertEquals(126, b.colors[0]);
    }

    @Test
    public void turnAndOrderSeenFromEachSeat() throws Exception {
        make(2, 3, 4);
        t.deck.turn = 1;
        // With turn 1, each client's id is seat 1 seen from its own seat, (5 - s) % 4; from seat 2
        // that is 3. Only seat 1 gets type 4.
        t.broadcastSeats(1);
        for (int conn = 2; conn <= 4; conn++) {
            int s = t.findSeatIndex(conn);
            GameState g = sent(conn);
            assertEquals((5 - s) % 4, g.id);
            assertEquals(s, g.seatIndex);
            assertEquals(s == 1 ? 4 : 1, g.type);
            for (int i = 0; i < 4; i++) {
                // order starts at the viewer's seat; seatHands lists the other three seats
                // clockwise from the next one.
                assertEquals(t.deck.trick[(s + i) % 4], g.order[i]);
            }
            for (int i = 0; i < 3; i++) {
                assertEquals(t.seatStates[(s + i + 1) % 4].playerId, g.seatHands[i].playerId);
            }
        }
    }

    @Test
    public void remotePlayTakenOnlyFromTheSeatToMoveForItsCard() throws Exception {
        make(2, 3);
        int s = t.findSeatIndex(2);
        t.deck.turn = s;
        t.state = 5;
        int mine = held(s);
        // A play from a seat not to move is answered with a type 1 snapshot.
        t.onMessage(event(5, held(t.findSeatIndex(3))), 3);
        assertEquals(1, sent(3).type);
        // The right seat playing a card it does not hold gets type 4 and changes nothing.
        t.onMessage(event(5, held(0)), 2);
        assertEquals(4, sent(2).type);
        assertEquals(5, t.state);
        assertEquals(6, t.deck.hands[s].size());
        t.onMessage(event(5, mine), 2);
        assertEquals(7, t.state);
        assertEquals(mine, t.deck.selected);
        assertFalse(t.deck.hands[s].contains(mine));
        // a second play while the first card is still moving is refused
        int next = held(s);
        t.onMessage(event(5, next), 2);
        assertEquals(mine, t.deck.selected);
        assertTrue(t.deck.hands[s].contains(next));
    }

    @Test
    public void lateJoinSpectatesAndLeaveWhileAwaitedLetsTheComputerPlay() throws Exception {
        make(2);
        int s = t.findSeatIndex(2);
        session(9);
        // A spectator's snapshot hides every card as -53.
        t.onMessage(event(1, 0), 9);
        GameState g = sent(9);
        assertEquals(-1, g.seatIndex);
        for (int c : g.cardIds) {
            assertEquals(-53, c);
        }
        assertEquals(1, g.type);
        t.deck.turn = s;
        t.state = 5;
        // A leave while the seat is awaited drops the player, sets the seat's kind to 2 and goes
        // back to state 4. The next update plays a card for that seat.
        t.onMessage(event(2, 0), 2);
        assertNull(bean.server.players.get(2));
        assertEquals(2, t.seatStates[s].kind);
        assertEquals(4, t.state);
        t.onUpdate();
        assertEquals(7, t.state);
        assertEquals(5, t.deck.hands[s].size());
    }
}
