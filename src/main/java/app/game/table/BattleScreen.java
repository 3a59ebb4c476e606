/*
 * Replays game snapshots sent by a socket server and lets the player drag a card from the hand
 * onto a drop area to play it. onMessage stores each type-4 event's state in playback.steps under
 * an arrival counter. onUpdate moves playback.current to the next stored step whenever
 * playback.lock is not 1, and loadStep applies that step: it sets state from the snapshot type
 * and, for animated states, locks playback until the matching onUpdate branch has counted its
 * ticks. A type-2 event or key message 8 starts the exit states 11 to 13, which end by stopping
 * the server and setting bean.scene to 2. draw paints every sprite in a fixed order, while onFrame
 * advances only the sprites that move in the current state.
 */
package app.game.table;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.util.ByteUtils;
import app.layout.ScreenLayout;
import app.net.server.GameEvent;
import app.net.server.GameListener;
import app.net.server.SocketServer;
import app.render.BaseScene;
import app.render.PaintStyle;
import app.render.SpriteRenderer;
import com.game.core.GameBean;
import game.sprite.BannerSprite;
import game.sprite.CharacterSprite;
import game.sprite.DialogSprite;
import game.sprite.IconSprite;
import game.sprite.OrbitSprite;
import game.sprite.ResultSprite;

import java.util.Vector;

public class BattleScreen extends BaseScene implements GameListener {

    /**
     * Number of onUpdate calls that state 12 counts before it shows the result panel: animTicks
     * goes 0 to 5, and the panel appears on the sixth call.
     */
    private static final int ANIM_FRAMES = 5;

    /**
     * Taken from bean in onCreate. This scene registers as its listener, sends play (type 5) and
     * quit (type 2) events through it, and stops it when the game ends.
     */
    public SocketServer controller;
    /**
     * Shared with bean: steps holds snapshots by arrival number, current is the step on screen,
     * and lock set to 1 blocks onUpdate from loading the next step.
     */
    public Playback playback;

    public IconSprite header;
    public CharacterSprite pileCounter;
    public Vector<CharacterSprite> tiles;
    /**
     * One card per seat position, indexed the same way as snap.order. In state 3 these cards fly
     * from the table centre to their seats.
     */
    public CharacterSprite[] playerCards;
    public CharacterSprite[] handCounters;
    public CharacterSprite[] capturedCounters;
    /**
     * Hand cards keyed by position 0 to n-1, rebuilt by layoutCards on every step. Cards in frame
     * 2 cannot be dragged or ranked.
     */
    public SparseArray<CharacterSprite> cells;
    public DialogSprite[] slots;
    public CharacterSprite playCard;
    public CharacterSprite revealCard;
    /**
     * Follows the finger during a drag. Its index names the picked card and savedFrame holds that
     * card's frame so it can be restored.
     */
    public CharacterSprite dragSprite;
    public ResultSprite infoBar;

    public SpriteRenderer dropArea;
    public OrbitSprite effectSprite;
    public BannerSprite resultPanel;

    /**
     * Tick counters, one per animated state: timerTicks for state 7, stepIndex for state 2,
     * waitTicks for state 3, phaseIndex for state 8, pauseTicks for state 6 and animTicks for
     * state 12. loadStep resets all of them except animTicks.
     */
    public int timerTicks;
    public int stepIndex;
    public int waitTicks;
    public int phaseIndex;
    public int pauseTicks;
    public int animTicks;
    /**
     * 1 while a hand card is being dragged in state 4, otherwise 0.
     */
    public int dragState;

    public BattleScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public void onStep(int action) {

    }

    @Override
    public void onMessage(GameEvent e, int source) {

        int what = e.type;
        boolean ok = source == 1;
        // Only events from source 1 count; steps are keyed by arrival order so onUpdate finds
        // the next one at current + 1.
        if (ok && what == 4) {
            controller.players = e.players;
            // record the incoming step for later playback
            playback.steps.put(playback.stepCount, e.state);
            playback.stepCount++;
        } else if (ok && what == 2) {
            effectSprite.setFrame(2);
            controller.stop();
            state = 11;
        }
    }

    @Override
    public void onCreate() {

        // These layout tables set the array lengths. loadStep indexes slots, capturedCounters and
        // handCounters by seat number, so each table needs at least one entry per seat.
        int[][] slotPos = ScreenLayout.rowPositions;
        int[][] capturedPos = ScreenLayout.pileOffsets2;
        int[][] handCountPos = ScreenLayout.pileOffsets;

        controller = bean.server;
        controller.listener = this;

        header = new IconSprite(bean);
        header.setFrame(1);

        pileCounter = new CharacterSprite(bean);
        pileCounter.setOffset(ScreenLayout.trickSize);

        tiles = new Vector<CharacterSprite>();

        // Sized to seatPositions so that loadStep can index both arrays by the same seat number.
        playerCards = new CharacterSprite[ScreenLayout.seatPositions.length];
        for (int i = 0; i < playerCards.length; i++) {
            playerCards[i] = new CharacterSprite(bean);
        }

        handCounters = new CharacterSprite[handCountPos.length];
        for (int i = 0; i < handCountPos.length; i++) {
            handCounters[i] = new CharacterSprite(bean);
            handCounters[i].setOffset(handCountPos[i]);
            handCounters[i].setFrame(3);
        }

        capturedCounters = new CharacterSprite[capturedPos.length];
        for (int i = 0; i < capturedCounters.length; i++) {
            capturedCounters[i] = new CharacterSprite(bean);
            capturedCounters[i].setOffset(capturedPos[i]);
        }

        cells = new SparseArray<CharacterSprite>();
        slots = new DialogSprite[slotPos.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new DialogSprite(bean);
            slots[i].setOffset(slotPos[i]);
        }

        playCard = new CharacterSprite(bean);
        revealCard = new CharacterSprite(bean);
        dragSprite = new CharacterSprite(bean);

        dropArea = new SpriteRenderer(bean);
        dropArea.setBounds(ScreenLayout.splashBounds);

        infoBar = new ResultSprite(bean);
        infoBar.setOffset(ScreenLayout.labelSize);

        effectSprite = new OrbitSprite(bean);
        effectSprite.setOffset(ScreenLayout.panelSize);

        playback = bean.playback;
        resultPanel = new BannerSprite(bean);
        // onUpdate leaves state 13 only when this panel reports frame 2.
        resultPanel.setFrame(3);
    }

    @Override
    public void onTick() {

        // State 11 is set by a server type-2 event and jumps straight to the result panel; states
        // 12 and 13 are already exiting.
        if (state == 11) {
            resultPanel.setFrame(1);
            state = 13;
        } else if (state != 12 && state != 13) {
            // Every other state asks the handler for message 8, which onKey turns into the
            // exit sequence (state 12).
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onTouch(float mx, float my, MotionEvent e) {

        int[] menuOrigin = ScreenLayout.menuPos;

        int tx = (int) mx;
        int ty = (int) my;

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (state == 4) {
                // Scans from last to first because later cells are drawn on top, so the card
                // visible under the finger wins when cards overlap.
                for (int i = cells.size() - 1; i >= 0; i--) {
                    CharacterSprite s = cells.valueAt(i);
                    if (s.contains(tx, ty) && s.frame != 2) {
                        // Keeps the card's frame so a drop outside the drop area can restore it.
                        dragSprite.savedFrame = s.frame;
                        s.setFrame(0);
                        dragSprite.index = s.index;
                        // Drag offsets are stored relative to menuPos, not in raw screen
                        // coordinates.
                        dragSprite.offsetX = tx - menuOrigin[0];
                        dragSprite.offsetY = ty - menuOrigin[1];
                        dragSprite.setFrame(1);
                        dragState = 1;
                        return;
                    }
                }
            } else if (state == 11) {
                resultPanel.setFrame(1);
                state = 13;
            }

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (state == 4 && dragState == 1) {
                dragSprite.offsetX = tx - menuOrigin[0];
                dragSprite.offsetY = ty - menuOrigin[1];
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {

            if (state == 4 && dragState == 1) {
                // Dropping on the drop area plays the card and waits in state 9 for the
                // server.
                if (dropArea.contains(tx, ty)) {
                    // Shows the card at seat 0 right away. State 9 has no onUpdate branch, so the
                    // screen waits until the next recorded snapshot changes the state.
                    int pick = dragSprite.index;
                    placeHint(pick, 0);
                    GameEvent req = ByteUtils.newEvent(5);
                    req.code = pick;
                    req.limit = bean.limit;
                    req.total = bean.total;
                    controller.send(req);
                    state = 9;
                } else {
                    // dropped outside the drop area: restore the original card frame
                    for (int i = 0; i < cells.size(); i++) {
                        CharacterSprite s = cells.valueAt(i);
                        if (s.index == dragSprite.index) {
                            s.setFrame(dragSprite.savedFrame);
                            break;
                        }
                    }
                }
                // Every release in a drag clears the drag sprite, whether or not the card was
                // played.
                dragSprite.setFrame(0);
                dragState = 0;
            }
        }
    }

    @Override
    public void onKey(int what) {

        // Sends the quit event to the server, and state 12 then counts ANIM_FRAMES updates before
        // showing the result panel.
        if (what == 8) {
            effectSprite.setFrame(1);
            controller.send(ByteUtils.newEvent(2));
            state = 12;
        }
    }

    @Override
    public void onUpdate() {

        // State 0 applies the current snapshot once more on every update.
        if (state == 0) {
            loadStep(playback.current());
        } else if (state == 2) {
            // Each call deals one more card. With fontSizes of length 3, calls with stepIndex 0, 1
            // and 2 show 0, 1 and 2 cards, and the fourth call unlocks. cardIds must hold at least
            // fontSizes.length - 1 entries.
            if (stepIndex < ScreenLayout.fontSizes.length) {
                pileCounter.setValue(ScreenLayout.fontSizes[stepIndex]);
                pileCounter.setFrame(10);
                // This loop uses pileOffsets.length, which is also the length of handCounters.
                for (int i = 0; i < ScreenLayout.pileOffsets.length; i++) {
                    handCounters[i].setValue(stepIndex);
                    handCounters[i].setFrame(3);
                }
                int[] hand = playback.current().cardIds;
                Vector<Integer> dealt = new Vector<Integer>();
                for (int j = 0; j < stepIndex; j++) {
                    dealt.add(hand[j]);
                }
                layoutCards(ByteUtils.toIntArray(dealt));
                stepIndex++;
            } else {
                // Releasing the lock lets onUpdate move to the next recorded step.
                state = 1;
                playback.lock = 0;
            }
        } else if (state == 3) {
            // waitTicks rises from 0 to 10, so the seat cards stay in flight for ten calls and the
            // eleventh call replaces them with the tiles.
            if (waitTicks != 10) {
                waitTicks++;
            } else {
                int[][] grid = playback.current().groupTiles;
                for (CharacterSprite h : playerCards) {
                    h.setFrame(0);
                }
                // The rebuilt tiles start in frame 1, which makes visible the tiles that loadStep
                // hid.
                layoutTiles(grid);
                state = 1;
                playback.lock = 0;
            }
        } else if (state == 6) {
            // Checked before the increment, so the played card stays for 6 ticks.
            if (pauseTicks == 5) {
                playCard.setFrame(0);
                state = 1;
                playback.lock = 0;
            }
            pauseTicks++;
        } else if (state == 7) {
            // Unlocks on the eleventh call after loadStep set timerTicks to 0.
            if (timerTicks == 10) {
                state = 1;
                playback.lock = 0;
            }
            timerTicks++;
        } else if (state == 8) {
            // Tick 0 shows the drawn card at the deck, tick 1 sends it toward the acting seat,
            // tick 7 releases the lock.
            if (phaseIndex == 7) {
                state = 1;
                playback.lock = 0;
            } else if (phaseIndex == 0) {
                playCard.setOffset(ScreenLayout.deckSize);
                playCard.setFrame(13);
            } else if (phaseIndex == 1) {
                int seat = playback.current().id;
                playCard.setTarget(ScreenLayout.seatPositions[seat]);
                playCard.setFrame(1);
            }
            phaseIndex++;
        } else if (state == 5) {
            // The info bar blinks on each update for as long as the results are shown.
            infoBar.blink();
        } else if (state == 12) {
            if (animTicks < ANIM_FRAMES) {
                animTicks++;
            } else {
                resultPanel.setFrame(1);
                state = 13;
            }
        } else if (state == 13 && resultPanel.frame == 2) {
            controller.stop();
            bean.scene = 2;
        }

        // move on to the next recorded step unless playback is locked
        if (playback.lock != 1 && playback.steps.get(playback.current + 1) != null) {
            // At most one step is loaded per update, so snapshots that arrive in a burst play out
            // in order.
            playback.current++;
            loadStep(playback.current());
        }
    }

    /**
     * Spreads the hand across a width of rankSlots[2], starting at x = rankSlots[0] with y =
     * rankSlots[1]. The gap is the width divided by (n - 1), capped at rankSlots[4], and a capped
     * hand is centred.
     */
    public final void layoutCards(int[] values) {

        int[] rankSlots = ScreenLayout.rankBounds;

        int delta;
        if (values.length > 1) {
            delta = rankSlots[2] / (values.length - 1);
        } else {
            delta = rankSlots[2] / 2;
        }
        int startOffset = 0;
        // Example: width 400 with 5 cards gives a gap of 100. If rankSlots[4] is 60, the gap
        // becomes 60 and startOffset is (400 - 240) / 2 = 80. A single capped card gets an offset
        // of 200, which centres it. An empty array only clears cells.
        if (delta > rankSlots[4]) {
            delta = rankSlots[4];
            startOffset = (rankSlots[2] - delta * (values.length - 1)) / 2;
        }

        cells.clear();
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            CharacterSprite s = new CharacterSprite(bean);
            // Negative values skip startOffset, so they line up from rankSlots[0] even when the
            // hand is centred.
            if (v < 0) {
                s.offsetX = delta * i + rankSlots[0];
                s.offsetY = rankSlots[1];
            } else {
                s.offsetX = delta * i + (rankSlots[0] + startOffset);
                s.offsetY = rankSlots[1];
            }
            s.setBounds(ScreenLayout.frameBounds);
            if (v >= 0) {
                s.index = v;
                s.setFrame(1);
            } else {
                // negative values mark special cards
                if (v == -53) {
                    s.setFrame(8);
                } else if (v == -54) {
                    s.setFrame(9);
                } else {
                    // Decodes the negative form: -1 becomes index 0 and -2 becomes index 1. These
                    // cards get frame 2, which blocks dragging.
                    s.index = -1 - v;
                    s.setFrame(2);
                }
            }
            // Keys are positions, not card values, which is why onTouch and loadStep search by the
            // sprite's index.
            cells.put(i, s);
        }
    }

    /**
     * Stacks each row vertically under slotPositions[r], over a 120-pixel span. rows must have no
     * more entries than slotPositions.
     */
    public final void layoutTiles(int[][] rows) {

        tiles.clear();

        for (int r = 0; r < rows.length; r++) {
            int inner = 120;
            int n = rows[r].length;
            int step = 0;
            // A single tile sits at 60, the middle of the span. With 4 tiles the step is 40,
            // giving offsets 0, 40, 80 and 120. With 7 tiles, integer division gives a step of 20.
            if (n == 1) {
                step = 60;
            } else if (n > 1) {
                step = inner / (n - 1);
            }
            for (int k = 0; k < n; k++) {
                CharacterSprite s = new CharacterSprite(bean);
                s.offsetX = ScreenLayout.slotPositions[r][0];
                s.offsetY = ScreenLayout.slotPositions[r][1] + (n == 1 ? step : k * step);
                s.index = rows[r][k];
                s.setFrame(1);
                tiles.add(s);
            }
        }
    }

    public final void placeHint(int value, int seat) {

        // Uses the same negative encoding as layoutCards: -3 gives index 2 in frame 2.
        if (value >= 0) {
            playCard.index = value;
            playCard.setFrame(1);
        } else {
            playCard.index = -1 - value;
            playCard.setFrame(2);
        }
        playCard.setOffset(ScreenLayout.seatPositions[seat]);
    }

    /**
     * Applies one recorded snapshot; every state that animates sets playback.lock so no later step
     * is loaded until onUpdate releases it.
     */
    public final void loadStep(GameState snap) {

        int[][] seatPos = ScreenLayout.seatPositions;

        // States 11 to 13 are the exit; a late snapshot must not pull the screen back into play.
        if (state < 11) {
            state = snap.type;
        }

        // Hides the transient sprites from the previous step before the new state draws its own.
        revealCard.setFrame(0);
        playCard.setFrame(0);
        dragSprite.setFrame(0);
        infoBar.setFrame(0);

        // Rebuilding cells here also throws away any half-finished drag.
        layoutCards(snap.cardIds);
        if (snap.pendingCount > 0) {
            pileCounter.setValue(snap.pendingCount);
            pileCounter.setFrame(10);
        } else {
            pileCounter.setFrame(0);
        }

        layoutTiles(snap.groupTiles);

        // Tiles and cards are hidden here because onUpdate reveals them card by card.
        if (state == 2) {
            for (CharacterSprite t : tiles) {
                t.setFrame(0);
            }
            playback.lock = 1;
            for (int i = 0; i < cells.size(); i++) {
                cells.valueAt(i).setFrame(0);
            }
            // The deal in onUpdate starts from zero revealed cards.
            stepIndex = 0;

        } else if (state == 3) {
            playback.lock = 1;
            for (CharacterSprite t : tiles) {
                t.setFrame(0);
            }
            for (int i = 0; i < playerCards.length; i++) {
                playerCards[i].index = snap.order[i];
                // The acting seat's card gets a different frame; all of them fly from the table
                // centre to their seats.
                if (i == snap.id) {
                    playerCards[i].setFrame(6);
                } else {
                    playerCards[i].setFrame(1);
                }
                playerCards[i].setOffset(ScreenLayout.tableCenter);
                playerCards[i].setTarget(seatPos[i]);
            }
            // Each seat card starts at the table centre and targets its seat; onFrame moves them
            // while state stays 3.
            waitTicks = 0;

        } else if (state == 6) {
            // Shows the played card at the acting seat for the pause counted in onUpdate.
            playback.lock = 1;
            placeHint(snap.selected, snap.id);
            pauseTicks = 0;

        } else if (state == 7) {
            // The played card and its match both appear in frame 11, the match at its own score
            // coordinates, and onFrame moves both while the state is 7.
            playback.lock = 1;
            int pick = snap.selected;
            int seat = snap.id;
            Score match = snap.score;
            playCard.index = pick;
            playCard.setValue(match.selectedValue);
            playCard.setOffset(seatPos[seat]);
            playCard.setFrame(11);
            revealCard.index = match.partner;
            revealCard.setValue(match.partnerValue);
            revealCard.offsetX = match.x;
            revealCard.offsetY = match.y;
            revealCard.setFrame(11);
            timerTicks = 0;

        } else if (state == 8) {
            playback.lock = 1;
            int pick = snap.selected;
            int pileCount = snap.pendingCount;
            playCard.index = pick;
            // The card first appears at the discard pile. The first onUpdate call of state 8 moves
            // it to the deck and the second sends it to the acting seat.
            playCard.setOffset(ScreenLayout.discardSize);
            playCard.setFrame(12);
            if (pileCount == 0) {
                pileCounter.setFrame(0);
            } else {
                pileCounter.setValue(pileCount);
                pileCounter.setFrame(10);
            }
            phaseIndex = 0;

        } else if (state == 4) {
            // The player's turn. It does not set the lock. Cards that can still be dragged are
            // raised to rankSlots[3], in frame 6 when their rank is in matchingRanks and frame 7
            // otherwise.
            int[] ranks = snap.matchingRanks;
            int[] rankSlots = ScreenLayout.rankBounds;
            for (int i = 0; i < cells.size(); i++) {
                CharacterSprite s = cells.valueAt(i);
                if (s.frame == 2) {
                    continue;
                }
                if (HandAnalyzer.containsRank(s.index, ranks)) {
                    s.setFrame(6);
                    s.offsetY = rankSlots[3];
                } else {
                    s.setFrame(7);
                    s.offsetY = rankSlots[3];
                }
            }

        } else if (state == 5) {
            // Shows the results without touching the statistics.
            infoBar.load(snap.scoreInfo);
            infoBar.setFrame(1);

        } else if (state == 10) {
            HandInfo info = snap.scoreInfo;
            int seat = snap.seatIndex;
            // A seatIndex of -1 shows the results without updating the statistics.
            if (seat != -1) {
                GameScore stats = bean.stats;
                stats.rounds++;
                if (info.winners[seat]) {
                    stats.wins++;
                }
                int[] scores = info.totals;
                stats.total += scores[seat];
                // the seat's score goes first
                int[] ranked = scores.clone();
                ranked[0] = scores[seat];
                ranked[seat] = scores[0];
                stats.record(ranked);
            }
            infoBar.load(snap.scoreInfo);
            infoBar.setFrame(1);
            // Rewriting snap.type to 5 means a later loadStep of this same snapshot shows the
            // results again without counting the round or adding the reward a second time.
            snap.type = 5;
            bean.coins += snap.scoreInfo.bonus;
            state = 5;
        }

        // snap.seatHands must be no longer than slots, capturedCounters or handCounters.
        for (int i = 0; i < snap.seatHands.length; i++) {
            Meld seat = snap.seatHands[i];
            // Each seat's slot takes its name, colour, active flag and frame kind from the
            // snapshot.
            slots[i].title = seat.name;
            slots[i].background = new PaintStyle(seat.color);
            slots[i].confirmed = seat.active;
            slots[i].setFrame(seat.kind);
            capturedCounters[i].setValue(seat.capturedCount);
            // Reads the value back after setting it, so the counter is shown only when the
            // captured count is above zero.
            if (capturedCounters[i].value > 0) {
                capturedCounters[i].setFrame(4);
            } else {
                capturedCounters[i].setFrame(0);
            }

            handCounters[i].setValue(seat.handCount);
        }
    }

    /**
     * Draw order sets stacking: dragged card and matched card sit above the hand, the result panel
     * above everything.
     */
    @Override
    public void draw(Canvas canvas) {

        header.draw(canvas);
        pileCounter.draw(canvas);

        for (int i = 0; i < slots.length; i++) {
            slots[i].draw(canvas);
        }

        for (CharacterSprite s : tiles) {
            s.draw(canvas);
        }

        for (int i = 0; i < handCounters.length; i++) {
            handCounters[i].draw(canvas);
        }

        for (int i = 0; i < capturedCounters.length; i++) {
            capturedCounters[i].draw(canvas);
        }

        for (int i = 0; i < cells.size(); i++) {
            cells.valueAt(i).draw(canvas);
        }

        for (CharacterSprite s : playerCards) {
            s.draw(canvas);
        }

        playCard.draw(canvas);
        dragSprite.draw(canvas);
        revealCard.draw(canvas);

        infoBar.draw(canvas);

        effectSprite.draw(canvas);
        resultPanel.draw(canvas);
    }

    @Override
    public void onFrame(long elapsed) {

        // Only the sprites that move in the current state are advanced. The effect sprite and the
        // result panel are updated on every frame, and the panel also gets the elapsed time.
        if (state == 3) {
            for (CharacterSprite s : playerCards) {
                s.update();
            }
        } else if (state == 4) {
            for (int i = 0; i < cells.size(); i++) {
                cells.valueAt(i).update();
            }
        } else if (state == 7) {
            playCard.update();
            revealCard.update();
        } else if (state == 8) {
            playCard.update();
        }

        effectSprite.update();
        resultPanel.update(elapsed);
    }
}
