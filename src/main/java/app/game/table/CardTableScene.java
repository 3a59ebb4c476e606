/*
 * Runs a four-seat card table as the host: it shuffles and deals a 52-card deck, moves each turn
 * through a tick-driven state machine in onUpdate, draws the scene and sends every connected
 * client a snapshot seen from its own seat. The int field state selects the phase: onUpdate
 * advances it once per tick, onFrame animates the sprites of that phase, onTouch lets the seat-0
 * player drag a card into dropArea, and onMessage handles joins, leaves and card plays from remote
 * seats. Seat 0 is the local player, computer seats pick a random held card, and remote seats are
 * waited on in state 5. In deck.hands a negative entry stands for card -entry - 1 and is drawn in
 * the captured frame. The round is scored in resolveRound once the draw pile is empty.
 */
package app.game.table;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.layout.ScreenLayout;
import app.net.server.GameEvent;
import app.net.server.GameListener;
import app.net.server.ListItem;
import app.net.server.SocketServer;
import app.render.BaseScene;
import app.render.PaintStyle;
import app.render.SpriteRenderer;
import game.sprite.ActionSprite;
import game.sprite.BannerSprite;
import game.sprite.CharacterSprite;
import game.sprite.DialogSprite;
import game.sprite.IconSprite;
import game.sprite.OrbitSprite;
import game.sprite.ResultSprite;
import app.util.ByteUtils;

import com.game.core.GameBean;

import java.util.Collections;
import java.util.Vector;

public class CardTableScene extends BaseScene implements GameListener
{
    /**
     * Shows how many cards remain in deck.pending; dealNextCard hides it with frame 0 once the
     * pile is empty.
     */
    public CharacterSprite pileCounter;

    public IconSprite deckSprite;
    /**
     * Holds the round state that every method here reads: the draw pile (pending), four hands,
     * four table groups, the four opening cards (trick), the seat to move (turn), the card in play
     * (selected) and its match (partner).
     */
    public HandAnalyzer deck;
    /**
     * Table cards, rebuilt by layoutHands from deck.groups; moveCard reads their positions to
     * place revealCard.
     */
    public Vector<CharacterSprite> cardSprites;
    /**
     * Copy of the held card under the finger during a drag in state 1; savedFrame keeps the frame
     * of the hidden original.
     */
    public CharacterSprite dragCard;

    public ActionSprite okButton;
    public ResultSprite infoBar;
    /**
     * Result of the last scored round; buildScoreInfo shares all of its arrays except colors with
     * each client snapshot.
     */
    public HandInfo scoreBoard;

    /**
     * revealCard shows the table card being captured, playCard the card played or drawn this turn.
     */
    public CharacterSprite revealCard;
    public SpriteRenderer dropArea;
    public CharacterSprite playCard;
    public BannerSprite resultBanner;

    public OrbitSprite footer;

    /**
     * capturedCounters, handCounters and slots are indexed alike, entry i for seat i + 1, as
     * syncSprites reads them.
     */
    public CharacterSprite[] capturedCounters;
    public CharacterSprite[] handCounters;
    public CharacterSprite[] playerCards;
    public DialogSprite[] slots;

    /**
     * Sprites of the seat-0 hand keyed by hand position, rebuilt by layoutCards after each change
     * to that hand.
     */
    public SparseArray<CharacterSprite> cardMap;
    /**
     * The same map object as room.players, keyed by connection id, so joins and leaves in
     * onMessage show up here directly.
     */
    public SparseArray<ListItem> seats;

    /**
     * One record per seat; index 0 is the local host, and a playerId with no entry in seats, such
     * as 0, marks a computer seat.
     */
    public Meld[] seatStates;
    public SocketServer room;
    /**
     * 1 while a card is being dragged in state 1, 0 otherwise.
     */
    public int dragging;
    /**
     * pauseTicks counts state 7, waitTicks states 8 and 10, idleTicks state 11; each phase moves
     * on when its counter reaches its limit.
     */
    public int pauseTicks;
    public int waitTicks;
    public int idleTicks;
    /**
     * dealIndex steps the deal in state 2, sortStep the opening display in state 3, collectStep
     * the draw animation in state 9.
     */
    public int dealIndex;
    public int sortStep;
    public int collectStep;

    public CardTableScene(GameBean context)
    {
        super(context);
    }

    @Override
    public void onCreate()
    {
        // The lengths of these layout arrays set how many sprites of each kind are built, so they
        // must agree with the indexing done elsewhere.
        int[][] seatPos = ScreenLayout.seatPositions;
        int[][] handCountPos = ScreenLayout.pileOffsets;
        int[][] capturedPos = ScreenLayout.pileOffsets2;
        int[][] slotPos = ScreenLayout.rowPositions;

        // room.players is shared, not copied, so seats sees every join and leave.
        room = bean.server;
        seats = room.players;

        // Registers this scene as the server's listener.
        room.listener = this;

        deckSprite = new IconSprite(bean);
        deckSprite.setFrame(1);

        pileCounter = new CharacterSprite(bean);
        pileCounter.setOffset(ScreenLayout.trickSize);
        deck = new HandAnalyzer(bean.cardSource);
        cardSprites = new Vector();
        dragCard = new CharacterSprite(bean);
        dropArea = new SpriteRenderer(bean);
        dropArea.setBounds(ScreenLayout.splashBounds);
        playCard = new CharacterSprite(bean);
        revealCard = new CharacterSprite(bean);

        // Indexed by seat in onUpdate, so seatPositions needs one entry for each of the four
        // seats.
        playerCards = new CharacterSprite[seatPos.length];

        for (int i = 0; i < playerCards.length; i++)
        {
            playerCards[i] = new CharacterSprite(bean);
        }

        slots = new DialogSprite[slotPos.length];

        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = new DialogSprite(bean);
            slots[i].setOffset(slotPos[i]);
        }

        handCounters = new CharacterSprite[handCountPos.length];

        for (int i = 0; i < handCountPos.length; i++)
        {
            handCounters[i] = new CharacterSprite(bean);
            handCounters[i].setOffset(handCountPos[i]);
            handCounters[i].setFrame(3);
        }

        capturedCounters = new CharacterSprite[capturedPos.length];

        for (int i = 0; i < capturedCounters.length; i++)
        {
            capturedCounters[i] = new CharacterSprite(bean);
            capturedCounters[i].setOffset(capturedPos[i]);
        }

        cardMap = new SparseArray();
        // Exactly four seats; seat indices, deck.turn and the mod-4 turn rotations all assume this
        // count.
        seatStates = new Meld[4];

        for (int i = 0; i < seatStates.length; i++)
        {
            seatStates[i] = new Meld();
        }

        infoBar = new ResultSprite(bean);
        infoBar.setOffset(ScreenLayout.labelSize);
        scoreBoard = new HandInfo();
        okButton = new ActionSprite(bean);
        okButton.setOffset(ScreenLayout.endSize);
        okButton.setBounds(ScreenLayout.shareBounds);
        footer = new OrbitSprite(bean);
        footer.setOffset(ScreenLayout.panelSize);
        resultBanner = new BannerSprite(bean);
        resultBanner.setFrame(3);
    }

    @Override
    public void onStep(int orientation)
    {
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Painting order sets stacking: table slots and cards first, then counters, the local hand
        // and opening cards, and last the moving play, reveal and drag cards, with the result
        // banner over everything.
        deckSprite.draw(canvas);
        pileCounter.draw(canvas);

        for (DialogSprite slot : slots)
        {
            slot.draw(canvas);
        }

        for (CharacterSprite spr : cardSprites)
        {
            spr.draw(canvas);
        }

        for (CharacterSprite pile : handCounters)
        {
            pile.draw(canvas);
        }

        for (CharacterSprite counter : capturedCounters)
        {
            counter.draw(canvas);
        }

        for (int i = 0; i < cardMap.size(); ++i)
        {
            CharacterSprite spr = cardMap.valueAt(i);

            spr.draw(canvas);
        }

        for (CharacterSprite sprite : playerCards)
        {
            sprite.draw(canvas);
        }

        playCard.draw(canvas);
        revealCard.draw(canvas);
        dragCard.draw(canvas);
        infoBar.draw(canvas);
        okButton.drawAction(canvas);
        footer.draw(canvas);
        resultBanner.draw(canvas);
    }

    @Override
    public void onFrame(long dt)
    {
        // Only sprites that move in the current phase are stepped: opening cards in 3, the local
        // hand in 1, played and matched cards in 8 and 10, the drawn card in 9.
        if (state == 3)
        {
            for (int i = 0; i < playerCards.length; i++)
            {
                playerCards[i].update();
            }
        }
        else if (state == 1)
        {
            for (int i = 0; i < cardMap.size(); ++i)
            {
                CharacterSprite spr = cardMap.valueAt(i);

                spr.update();
            }
        }
        else if (state == 8
                || state == 10)
        {
            playCard.update();
            revealCard.update();
        }
        else if (state == 9)
        {
            playCard.update();
        }
        footer.update();
        resultBanner.update(dt);
    }

    @Override
    public void onUpdate()
    {
        // Seats not filled by a connected player keep id 0 here and become computer seats below.
        int[] seatIds = new int[4];
        int[] frames = ScreenLayout.fontSizes;
        int[][] seatPos = ScreenLayout.seatPositions;

        // Builds a fresh round: new containers, a full 52-card pile in allCards order, then
        // shuffle and deal.
        if (state == 0)
        {
            deck.pending = new Vector<>();
            deck.hands = new Vector[4];

            for (int i = 0; i < deck.hands.length; i++)
            {
                deck.hands[i] = new Vector<>();
            }
            deck.groups = new Vector[4];

            for (int i = 0; i < deck.groups.length; i++)
            {
                deck.groups[i] = new Vector<>();
            }
            deck.trick = new int[4];
            deck.score = new Score();

            for (int i = 0; i < 52; i++)
            {
                deck.pending.add(HandAnalyzer.allCards[i]);
            }

            // shuffle the deck
            int count = deck.pending.size();

            for (int i = 0; i < count; i++)
            {
                int other = deck.random.nextInt(count);
                int card = deck.pending.get(i);

                deck.pending.set(i, deck.pending.get(other));
                deck.pending.set(other, card);
            }

            for (int i = 0; i < deck.hands.length; i++)
            {
                deck.hands[i].clear();
            }

            // six cards to every hand, one at a time
            for (int round = 0; round < 6; round++)
            {
                for (int i = 0; i < deck.hands.length; i++)
                {
                    deck.hands[i].add(deck.pending.get(0));
                    deck.pending.remove(0);
                }
            }

            // Four more cards, one per seat, go face up; they decide who starts and then become
            // the first table cards.
            for (int i = 0; i < deck.trick.length; i++)
            {
                deck.trick[i] = deck.pending.get(0);
                deck.pending.remove(0);
            }

            // the lowest rank starts; on equal rank the higher suit wins
            int best = deck.trick[0];
            deck.turn = 0;

            // For trick {14, 27, 3, 40} the ranks are 1, 1, 3, 1 and the suits 1, 2, 0, 3; 27
            // beats 14 on suit, 3 loses on rank, 40 beats 27 on suit, so seat 3 starts.
            for (int i = 1; i < deck.trick.length; i++)
            {
                int rank = deck.trick[i] % 13;
                int bestRank = best % 13;

                if (rank < bestRank)
                {
                    best = deck.trick[i];
                    deck.turn = i;
                }
                else if (deck.trick[i] % 13 == bestRank && deck.trick[i] / 13 > best / 13)
                {
                    best = deck.trick[i];
                    deck.turn = i;
                }
            }

            for (int i = 0; i < deck.trick.length; i++)
            {
                // Each opening card goes through deck.addTile, the same call used later for played
                // cards that find no match.
                deck.addTile(deck.trick[i]);
            }

            int roomSize = seats.size();

            // At most four connected players get seats; any others are left out of this round.
            if (roomSize > 4)
            {
                roomSize = 4;
            }

            for (int i = 0; i < roomSize; i++)
            {
                seatIds[i] = seats.valueAt(i).playerId;
            }

            for (int i = 0; i < 4; i++)
            {
                // Swaps each position with a random one, so the players land in random seats.
                int other = deck.random.nextInt(4);
                int id = seatIds[i];

                seatIds[i] = seatIds[other];
                seatIds[other] = id;
            }

            // the host (id 1) always takes seat 0
            int first = seatIds[0];
            seatIds[0] = 1;

            for (int i = 1; i < 4; i++)
            {
                if (seatIds[i] == 1)
                {
                    seatIds[i] = first;
                    break;
                }
            }

            // An id with no entry in seats, including 0, makes a computer seat named aiName.
            for (int i = 0; i < seatStates.length; i++)
            {
                int id = seatIds[i];
                ListItem player = seats.get(id);
                String title;
                int kind;

                if (player == null)
                {
                    title = ScreenLayout.aiName;
                    kind = 2;
                }
                else
                {
                    title = player.name;
                    kind = 1;
                }
                seatStates[i].capturedCount = 0;
                seatStates[i].name = title;
                seatStates[i].playerId = id;
                seatStates[i].handCount = 0;
                seatStates[i].kind = kind;
                seatStates[i].active = false;
            }

            // Sends type-2 snapshots with the new seating; dealIndex restarts the deal animation
            // of state 2.
            syncSprites();
            broadcastSeats(2);
            infoBar.setFrame(0);
            okButton.setFrame(0);
            dealIndex = 0;
            state = 2;
        }
        else if (state == 2)
        {
            // One tick per fontSizes entry. On tick n the local hand shows its first n cards and
            // the pile counter shows fontSizes[n].
            if (dealIndex < frames.length)
            {
                pileCounter.setValue(frames[dealIndex]);
                pileCounter.setFrame(10);

                for (int i = 0; i < handCounters.length; i++)
                {
                    // The opponents' counters count up in step with the local hand.
                    handCounters[i].setValue(dealIndex);
                    handCounters[i].setFrame(3);
                }

                Vector<Integer> hand = deck.hands[0];
                Vector<Integer> dealt = new Vector<>();

                for (int i = 0; i < dealIndex; i++)
                {
                    dealt.add(hand.get(i));
                }

                layoutCards(dealt);
                dealIndex++;
            }
            else
            {
                // Deal finished: hands are sorted by card id, the local hand is laid out, and the
                // opening cards move from the table center to their seats, the starting seat's
                // card in frame 6.
                for (int i = 0; i < deck.hands.length; i++)
                {
                    Collections.sort(deck.hands[i]);
                }
                layoutCards(deck.hands[0]);

                for (int i = 0; i < playerCards.length; i++)
                {
                    playerCards[i].index = deck.trick[i];

                    if (i == deck.turn)
                    {
                        playerCards[i].setFrame(6);
                    }
                    else
                    {
                        playerCards[i].setFrame(1);
                    }

                    playerCards[i].setOffset(ScreenLayout.tableCenter);
                    playerCards[i].setTarget(seatPos[i]);
                }

                // The pile counter now shows 24, what is left after the deal.
                pileCounter.setValue(deck.pending.size());
                refreshSeats();
                // Type-3 snapshots announce the finished deal; state 3 then shows the opening
                // cards for ten ticks.
                broadcastSeats(3);
                sortStep = 0;
                state = 3;
            }
        }
        else if (state == 3)
        {
            // After ten ticks the opening cards are hidden, the table groups are drawn and the
            // starting seat's turn begins.
            if (sortStep != 10)
            {
                sortStep++;
            }
            else
            {
                for (int i = 0; i < playerCards.length; i++)
                {
                    playerCards[i].setFrame(0);
                }
                layoutHands(deck.groups);
                resolveRound(deck.turn);
            }
        }
        else if (state == 7)
        {
            // The played card rests for five ticks before it is matched against the table.
            if (pauseTicks != 5)
            {
                pauseTicks++;
            }
            else
            {
                int chosen = deck.selected;
                // findMatch gives -1 when no table card matches; otherwise the match is captured
                // together with the played card.
                int match = deck.findMatch(chosen);

                deck.partner = match;

                if (match != -1)
                {
                    moveCard(chosen, match);
                    state = 8;
                }
                else
                {
                    // No match: the played card joins the table and the next pile card is drawn in
                    // state 9.
                    deck.addTile(deck.selected);
                    layoutHands(deck.groups);
                    dealNextCard();
                    state = 9;
                }
            }
        }
        else if (state == 8)
        {
            if (waitTicks != 10)
            {
                waitTicks++;
            }
            else
            {
                revealCard.setFrame(0);
                // After ten ticks both the partner and the played card go to the seat to move
                // through takeCard; the turn then goes on with a pile draw.
                deck.takeCard(deck.partner, deck.turn);
                deck.takeCard(deck.selected, deck.turn);
                // Redrawn because the capture changes seat counts and, when seat 0 is to move, the
                // local hand.
                layoutCards(deck.hands[0]);
                refreshSeats();
                syncSprites();
                dealNextCard();
                state = 9;
            }
        }
        else if (state == 9)
        {
            if (collectStep != 7)
            {
                // Step 0 shows the drawn card at deckSize and step 1 sends it toward the seat to
                // move; steps 2 to 6 only let it travel.
                if (collectStep == 0)
                {
                    playCard.setOffset(ScreenLayout.deckSize);
                    playCard.setFrame(13);
                }
                else if (collectStep == 1)
                {
                    playCard.setTarget(seatPos[deck.turn]);
                    playCard.setFrame(1);
                }
                collectStep++;
            }
            else
            {
                // The drawn card is matched like a played one; without a match it stays on the
                // table and the turn passes.
                int chosen = deck.selected;
                int match = deck.findMatch(chosen);

                deck.partner = match;

                if (match != -1)
                {
                    moveCard(chosen, match);
                    state = 10;
                }
                else
                {
                    playCard.setFrame(0);
                    deck.addTile(deck.selected);
                    layoutHands(deck.groups);

                    // The turn passes in seat order 0, 1, 2, 3, then back to 0.
                    if (++deck.turn > 3)
                    {
                        deck.turn = 0;
                    }
                    resolveRound(deck.turn);
                }
            }
        }
        else if (state == 10)
        {
            if (waitTicks != 10)
            {
                // Captures the drawn card's match after ten ticks and passes the turn, like state
                // 8 but with no further draw.
                waitTicks++;
            }
            else
            {
                playCard.setFrame(0);
                revealCard.setFrame(0);
                deck.takeCard(deck.partner, deck.turn);
                deck.takeCard(deck.selected, deck.turn);
                layoutCards(deck.hands[0]);

                if (++deck.turn > 3)
                {
                    deck.turn = 0;
                }
                resolveRound(deck.turn);
            }
        }
        else if (state == 4)
        {
            // a computer seat plays a random card from its hand
            int seat = deck.turn;
            Vector<Integer> options = new Vector<>();

            // Negative entries are captured cards and cannot be played, so only ids of 0 or more
            // are candidates.
            for (int i = 0; i < deck.hands[seat].size(); i++)
            {
                int cardId = deck.hands[seat].get(i);

                if (cardId >= 0)
                {
                    options.add(cardId);
                }
            }
            deck.selected = options.get(deck.random.nextInt(options.size()));
            // removeFromHand plays the card from deck.turn's hand and itself resets pauseTicks and
            // sets state 7.
            removeFromHand(deck.selected);
            state = 7;
        }
        else if (state == 6)
        {
            // Round over: the info bar blinks until a tap on okButton starts a new round in state
            // 0.
            infoBar.blink();
        }
        else if (state == 11)
        {
            // Waits five ticks before starting the result banner.
            if (idleTicks < 5)
            {
                idleTicks++;
            }
            else
            {
                resultBanner.setFrame(1);
                state = 12;
            }
        }
        else if (state == 12)
        {
            // Once the banner reaches frame 2 the service and the server are stopped and
            // bean.scene switches to scene 2.
            if (resultBanner.frame == 2)
            {
                bean.service.shutdown();
                room.stop();
                bean.scene = 2;
            }
        }
    }

    @Override
    public void onTick()
    {
        // Message 8 goes to bean.handler on every tick except in the closing states 11 and 12.
        if (state != 11 && state != 12)
        {
            bean.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onTouch(float tx, float ty, MotionEvent motion)
    {
        // Action codes are MotionEvent's: 0 down, 2 move, 1 up. Drag positions are stored relative
        // to menuPos.
        int[] menuPos = ScreenLayout.menuPos;
        int x = (int) tx;
        int y = (int) ty;

        if (motion.getAction() == 0)
        {
            if (state == 1)
            {
                // Searches from the last sprite so the card drawn on top wins. Frame 2 marks a
                // captured card, which cannot be picked up. The sprite's frame is kept in
                // dragCard.savedFrame while the sprite is hidden.
                for (int i = cardMap.size() - 1; i >= 0; i--)
                {
                    CharacterSprite spr = cardMap.valueAt(i);

                    if (spr.contains(x, y))
                    {
                        if (spr.frame != 2)
                        {
                            dragCard.savedFrame = spr.frame;
                            spr.setFrame(0);
                            dragCard.index = spr.index;
                            dragCard.offsetX = x - menuPos[0];
                            dragCard.offsetY = y - menuPos[1];
                            dragCard.setFrame(1);
                            dragging = 1;
                            break;
                        }
                    }
                }
            }
            else if (state == 6)
            {
                // On the result screen a tap on okButton restarts the round from state 0.
                if (okButton.contains(x, y))
                {
                    state = 0;
                }
            }
        }
        else if (motion.getAction() == 2)
        {
            if (state == 1)
            {
                if (dragging == 1)
                {
                    dragCard.offsetX = x - menuPos[0];
                    dragCard.offsetY = y - menuPos[1];
                }
            }
        }
        else if (motion.getAction() == 1)
        {
            if (state == 1)
            {
                if (dragging == 1)
                {
                    // A release outside dropArea cancels the drag by restoring the hidden sprite's
                    // frame; a release inside plays the card for deck.turn, which is seat 0 in
                    // state 1.
                    if (!dropArea.contains(x, y))
                    {
                        for (int i = 0; i < cardMap.size(); i++)
                        {
                            CharacterSprite spr = cardMap.valueAt(i);

                            if (spr.index == dragCard.index)
                            {
                                spr.setFrame(dragCard.savedFrame);
                                break;
                            }
                        }
                    }
                    else
                    {
                        removeFromHand(dragCard.index);
                    }
                    dragCard.setFrame(0);
                    dragging = 0;
                }
            }
        }
    }

    @Override
    public void onKey(int message)
    {
        // Message 8 ends the session: the footer animates, every client gets event 2, the service
        // handler gets message 3, and the closing states 11 and 12 follow.
        if (message == 8)
        {
            footer.setFrame(1);
            room.broadcast(ByteUtils.newEvent(2));
            bean.service.handler.sendEmptyMessage(3);
            state = 11;
        }
    }

    @Override
    public void onMessage(GameEvent packet, int conn)
    {
        int packetType = packet.type;
        // Connection ids key room.players; a connection without an entry may only send type 1,
        // which registers it with the packet's value as color and its text as name.
        boolean valid = room.players.get(conn) != null;

        if (!valid)
        {
            if (packetType != 1)
            {
                return;
            }
            ListItem player = new ListItem();
            player.playerId = conn;
            player.color = packet.value;
            player.name = packet.text;
            room.players.put(conn, player);

            // During state 0 the newcomer gets no snapshot; otherwise it falls through to
            // sendUpdate.
            if (state == 0)
            {
                return;
            }
        }
        else if (packetType == 2)
        {
            // Type 2 from a known player: its seat reverts to a computer seat, and if the table
            // was waiting on that seat in state 5, state 4 lets the computer play for it.
            int seatIndex = findSeatIndex(conn);

            if (seatIndex != -1)
            {
                clearSeat(seatIndex);
            }
            if (seatIndex == deck.turn && state == 5)
            {
                state = 4;
            }
            room.players.remove(conn);
            // clients and pendingByClient are changed only while holding SocketServer.lock, which
            // finally releases even if a removal throws.
            SocketServer.lock.lock();
            try
            {
                room.clients.remove(conn);
                room.pendingByClient.remove(conn);
            }
            finally
            {
                SocketServer.lock.unlock();
            }
            syncSprites();
            return;
        }
        else if (packetType == 5)
        {
            int seatIndex = findSeatIndex(conn);
            int cardIndex = packet.code;
            boolean accepted;

            // A play is accepted only from the seat to move, only while the table waits on it
            // (state 5), and only for a card still held in that seat's hand. A rejected play falls
            // through to sendUpdate so the client can resync.
            if (seatIndex != deck.turn || seatIndex == -1 || cardIndex < 0 || state != 5)
            {
                accepted = false;
            }
            else
            {
                accepted = deck.hands[seatIndex].contains(cardIndex);
            }

            if (accepted)
            {
                // Accepted plays get no direct reply here; removeFromHand sends snapshots to every
                // seat.
                removeFromHand(cardIndex);
                state = 7;
                return;
            }
        }
        else if (packetType != 1)
        {
            // Any other type from a known player is ignored.
            return;
        }

        // Reached by a new join outside state 0, a rejected play, or a repeated type 1 from a
        // known player.
        sendUpdate(conn);
    }

    /**
     * Builds the score view for one connection: arrays are shared with scoreBoard except colors,
     * which is cloned, and bonus is 3 for a winning seat, 1 for a losing one and 0 without a seat.
     */
    public final HandInfo buildScoreInfo(int conn)
    {
        HandInfo result = new HandInfo();

        result.tileIndices = scoreBoard.tileIndices;
        result.names = scoreBoard.names;
        result.totals = scoreBoard.totals;
        result.winners = scoreBoard.winners;
        result.colors = scoreBoard.colors.clone();
        result.setSeat(findSeatIndex(conn));

        int seatIndex = findSeatIndex(conn);
        result.bonus = seatIndex == -1 ? 0 : scoreBoard.winners[seatIndex] ? 3 : 1;

        return result;
    }

    /**
     * Enqueues one event-4 snapshot per entry in seats, each built for that player. mode 1 gives
     * type 5 on the result screen, 4 to the player whose turn it is and 1 to the rest; 2 and 3
     * pass through; 7, 8, 9 and 6 become 6, 7, 8 and 10; other modes set no type here.
     */
    public final void broadcastSeats(int mode)
    {
        for (int i = 0; i < seats.size(); i++)
        {
            int conn = seats.valueAt(i).playerId;
            GameState snap = new GameState();
            snap.setGroups(deck.groups);
            snap.matchingRanks = deck.matchingRanks();
            snap.cardIds = getSeatCardIds(conn);
            snap.seatHands = buildSeatHands(conn);
            int seenTurn = deck.turn;
            // Subtracts the seat index mod 4: turn 1 seen from seat 3 steps 1, 0, 3, 2, so that
            // player sees turn 2. A seat of -1 skips the loop and sees the raw turn.
            int seatIndex = findSeatIndex(conn);

            // turn as seen from this player's seat
            for (int s = 0; s < seatIndex; s++)
            {
                seenTurn = (seenTurn == 0 ? 3 : seenTurn - 1);
            }

            snap.id = seenTurn;
            snap.selected = deck.selected;
            snap.order = getRotatedOrder(conn);
            snap.pendingCount = deck.pending.size();
            snap.scoreInfo = buildScoreInfo(conn);
            snap.score = deck.score;
            snap.seatIndex = findSeatIndex(conn);

            if (mode == 1)
            {
                int turn = deck.turn;

                if (state == 6)
                {
                    snap.type = 5;
                }
                else if (seatStates[turn].playerId == conn)
                {
                    snap.type = 4;
                }
                else
                {
                    snap.type = 1;
                }
            }
            else if (mode == 2)
            {
                snap.type = 2;
            }
            else if (mode == 3)
            {
                snap.type = 3;
            }
            else if (mode == 7)
            {
                snap.type = 6;
            }
            else if (mode == 8)
            {
                snap.type = 7;
            }
            else if (mode == 9)
            {
                snap.type = 8;
            }
            else if (mode == 6)
            {
                snap.type = 10;
            }
            GameEvent shot = ByteUtils.newEvent(4);
            shot.players = room.players;
            shot.state = snap;
            shot.clientId = conn;
            room.enqueue(shot);
        }
    }

    /**
     * Rotates the opening cards so the caller's seat comes first: for seat 2 the result is
     * trick[2], trick[3], trick[0], trick[1]. A connection without a seat gets deck.trick itself,
     * not a copy.
     */
    public final int[] getRotatedOrder(int conn)
    {
        int[] originalOrder = deck.trick;
        int[] newOrder = new int[originalOrder.length];
        int seatIndex = findSeatIndex(conn);

        if (seatIndex == -1)
        {
            return originalOrder;
        }

        for (int i = 0; i < newOrder.length; i++)
        {
            newOrder[i] = originalOrder[seatIndex];
            seatIndex++;

            if (seatIndex >= newOrder.length)
            {
                seatIndex = 0;
            }
        }

        return newOrder;
    }

    /**
     * Returns the first seat whose playerId equals conn, or -1; a seat freed by clearSeat carries
     * id 0.
     */
    public final int findSeatIndex(int conn)
    {
        for (int i = 0; i < seatStates.length; i++)
        {
            if (seatStates[i].playerId == conn)
            {
                return i;
            }
        }

        return -1;
    }

    public final int[] getSeatCardIds(int conn)
    {
        int seatIndex = findSeatIndex(conn);

        if (seatIndex == -1)
        {
            // without a seat only the backs of the first hand are shown
            Vector<Integer> hand = deck.hands[0];
            int size = hand.size();
            int[] ids = new int[size];

            for (int i = 0; i < size; i++)
            {
                if (hand.get(i) < 0)
                {
                    // The constants -54 and -53 keep the length and the captured or held split of
                    // hand 0 without sending its card ids.
                    ids[i] = -54;
                }
                else
                {
                    ids[i] = -53;
                }
            }

            return ids;
        }

        // A seated player receives its own hand, negative captured entries included.
        return ByteUtils.toIntArray(deck.hands[seatIndex]);
    }

    /**
     * Builds the same seat-relative snapshot as broadcastSeats for one connection, with the type
     * taken from the state: 5 on the result screen, 4 for the seat to move while waiting in state
     * 5, otherwise 1.
     */
    public final void sendUpdate(int conn)
    {
        GameState snap = new GameState();
        snap.setGroups(deck.groups);
        snap.matchingRanks = deck.matchingRanks();
        snap.cardIds = getSeatCardIds(conn);
        snap.seatHands = buildSeatHands(conn);
        int seenTurn = deck.turn;
        int seatIndex = findSeatIndex(conn);

        for (int s = 0; s < seatIndex; s++)
        {
            seenTurn = (seenTurn == 0 ? 3 : seenTurn - 1);
        }

        snap.id = seenTurn;
        snap.selected = deck.selected;
        snap.order = getRotatedOrder(conn);
        snap.pendingCount = deck.pending.size();
        snap.scoreInfo = buildScoreInfo(conn);
        snap.score = deck.score;
        snap.seatIndex = findSeatIndex(conn);

        if (state == 6)
        {
            snap.type = 5;
        }
        else if (state == 5)
        {
            int turn = deck.turn;

            if (seatStates[turn].playerId == conn)
            {
                snap.type = 4;
            }
            else
            {
                snap.type = 1;
            }
        }
        else
        {
            snap.type = 1;
        }
        GameEvent shot = ByteUtils.newEvent(4);
        shot.players = room.players;
        shot.state = snap;
        shot.clientId = conn;
        room.enqueue(shot);
    }

    /**
     * Returns the three other seats in turn order after the caller's, so seat 2 gets seats 3, 0,
     * 1; without a seat it gets seats 1 to 3. The entries are the same Meld objects held in
     * seatStates.
     */
    public final Meld[] buildSeatHands(int conn)
    {
        int seatIndex = findSeatIndex(conn);
        Meld[] seatHands = new Meld[3];

        if (seatIndex == -1)
        {
            for (int i = 0; i < seatHands.length; i++)
            {
                seatHands[i] = seatStates[i + 1];
            }
        }
        else
        {
            for (int i = 0; i < seatHands.length; i++)
            {
                seatIndex++;

                if (seatIndex >= seatStates.length)
                {
                    seatIndex = 0;
                }
                seatHands[i] = seatStates[seatIndex];
            }
        }

        return seatHands;
    }

    public final void dealNextCard()
    {
        // Takes the top pile card as deck.selected. The pile is non-empty here because
        // resolveRound scores the round instead of starting a turn once it is empty, and each turn
        // draws once.
        deck.selected = deck.pending.get(0);
        deck.pending.remove(0);

        playCard.index = deck.selected;
        playCard.setOffset(ScreenLayout.discardSize);
        playCard.setFrame(12);

        int remaining = deck.pending.size();

        if (remaining == 0)
        {
            pileCounter.setFrame(0);
        }
        else
        {
            pileCounter.setValue(remaining);
            pileCounter.setFrame(10);
        }
        // Type-8 snapshots announce the draw; collectStep restarts the state 9 animation.
        broadcastSeats(9);
        collectStep = 0;
    }

    /**
     * Turns a seat into a computer seat: id 0, color -1, aiName, and kind 2, which resolveRound
     * answers with state 4.
     */
    public final void clearSeat(int seat)
    {
        seatStates[seat].playerId = 0;
        seatStates[seat].color = -1;
        seatStates[seat].name = ScreenLayout.aiName;
        seatStates[seat].kind = 2;
    }

    public final void moveCard(int selectedCard, int partnerCard)
    {
        // revealCard is placed where the partner's table sprite sits; if no visible sprite has
        // that id, the position stored in deck.score earlier is reused.
        Score points = deck.score;

        for (CharacterSprite sprite : cardSprites)
        {
            if (sprite.frame == 1)
            {
                if (sprite.index == partnerCard)
                {
                    points.x = sprite.offsetX;
                    points.y = sprite.offsetY;
                    break;
                }
            }
        }
        revealCard.index = partnerCard;
        points.partner = partnerCard;
        revealCard.offsetX = points.x;
        revealCard.offsetY = points.y;
        revealCard.setValue(points.partnerValue = deck.values[partnerCard]);
        revealCard.setFrame(11);
        points.selectedValue = deck.values[selectedCard];
        playCard.setValue(deck.values[selectedCard]);
        playCard.setFrame(11);
        // The partner leaves the first table group that holds it before the table is redrawn.
        for (int g = 0; g < deck.groups.length; g++)
        {
            for (int i = 0; i < deck.groups[g].size(); i++)
            {
                if (deck.groups[g].get(i) == partnerCard)
                {
                    deck.groups[g].remove(i);
                    break;
                }
            }
        }
        layoutHands(deck.groups);
        // Type-7 snapshots carry the capture, and waitTicks restarts the ten-tick wait of states 8
        // and 10.
        broadcastSeats(8);
        waitTicks = 0;
    }

    /**
     * Copies seatStates into the opponent slot sprites and their counters; seat 0 has no slot
     * here.
     */
    public final void syncSprites()
    {
        // Slot i shows seat i + 1, so slots has at most three entries, and handCounters and
        // capturedCounters need one per slot. A captured counter is hidden while its seat has
        // captured nothing.
        for (int i = 0; i < slots.length; i++)
        {
            Meld info = seatStates[i + 1];
            slots[i].confirmed = info.active;
            slots[i].setFrame(info.kind);
            slots[i].title = info.name;
            slots[i].background = new PaintStyle(info.color);
            handCounters[i].setValue(info.handCount);
            capturedCounters[i].setValue(info.capturedCount);
            if (info.capturedCount == 0)
            {
                capturedCounters[i].setFrame(0);
            }
            else
            {
                capturedCounters[i].setFrame(4);
            }
        }
    }

    /**
     * Rebuilds each seat record from deck: active marks deck.turn, handCount counts ids of 0 or
     * more and capturedCount negative ids, so a hand {3, -8, 12} gives 2 and 1. A seat whose id is
     * no longer in seats reverts through clearSeat; otherwise name and color are copied and kind
     * set to 1.
     */
    public final void refreshSeats()
    {
        int activeIndex = deck.turn;

        for (int r = 0; r < seatStates.length; r++)
        {
            Meld slot = seatStates[r];
            ListItem player;

            if (r == activeIndex)
            {
                slot.active = true;
            }
            else
            {
                slot.active = false;
            }

            int count = 0;
            Vector<Integer> hand = deck.hands[r];

            for (int s = 0; s < hand.size(); s++)
            {
                int cardId = hand.get(s);

                if (cardId >= 0)
                {
                    count += 1;
                }
            }
            slot.handCount = count;

            count = 0;

            for (int s = 0; s < hand.size(); s++)
            {
                int cardId = hand.get(s);

                if (cardId < 0)
                {
                    count += 1;
                }
            }
            slot.capturedCount = count;

            int playerId = slot.playerId;

            player = seats.get(playerId);

            if (player == null)
            {
                clearSeat(r);
            }
            else
            {
                seatStates[r].playerId = playerId;
                seatStates[r].color = player.color;
                seatStates[r].name = player.name;

                seatStates[r].kind = 1;
            }
        }
    }

    /**
     * Table piles fan downward over at most 120 units. n > 1 cards are 120 / (n - 1) apart, e.g. 4
     * cards at 0, 40, 80, 120. A single card sits at 60. Sprites are rebuilt on every
     * call.
     */
    public final void layoutHands(Vector<Integer>[] groups)
    {
        int[][] slotCoords = ScreenLayout.slotPositions;

        cardSprites.clear();

        for (int s = 0; s < groups.length; s++)
        {
            int height = groups[s].size();
            int yStep = height == 1 ? 60 : (height <= 1 ? 0 : 120 / (height - 1));

            for (int y = 0; y < height; y++)
            {
                // Group s is drawn at slotPositions[s], so that table needs one row per group.
                CharacterSprite sprite = new CharacterSprite(bean);
                sprite.offsetX = slotCoords[s][0];
                sprite.offsetY = slotCoords[s][1] + yStep * (height == 1 ? 1 : y);
                sprite.index = groups[s].get(y);
                sprite.setFrame(1);
                cardSprites.add(sprite);
            }
        }
    }

    /**
     * Spreads hand 0 over bounds[2] units from bounds[0]: spacing is bounds[2] / (n - 1), or half
     * the span for one card, capped at bounds[4], and when capped held cards are centered. With
     * span 300, cap 50 and four cards, 100 is capped to 50 and inset is (300 - 150) / 2 = 75;
     * negative entries skip the inset.
     */
    public final void layoutCards(Vector<Integer> hand)
    {
        int[] bounds = ScreenLayout.rankBounds;
        int spacing = hand.size() > 1 ? bounds[2] / (hand.size() - 1) : bounds[2] / 2;
        int capSize = bounds[4];
        int inset = 0;

        if (spacing > capSize)
        {
            spacing = capSize;
            inset = (bounds[2] - (hand.size() - 1) * spacing) / 2;
        }

        // cardMap is keyed by hand position, so its keys run from 0 to n - 1.
        cardMap.clear();

        for (int i = 0; i < hand.size(); i++)
        {
            int index = hand.get(i);
            CharacterSprite sprite = new CharacterSprite(bean);

            if (index < 0)
            {
                sprite.offsetX = bounds[0] + spacing * i;
                sprite.offsetY = bounds[1];
            }
            else
            {
                sprite.offsetX = (bounds[0] + inset) + i * spacing;
                sprite.offsetY = bounds[1];
            }
            sprite.setBounds(ScreenLayout.frameBounds);

            if (index >= 0)
            {
                sprite.index = index;
                sprite.setFrame(1);
            }
            else
            {
                // A negative entry stands for card -entry - 1, so -5 shows card 4, in the captured
                // frame 2.
                sprite.index = -index - 1;
                sprite.setFrame(2);
            }
            cardMap.put(i, sprite);
        }
    }

    public final void removeFromHand(int cardId)
    {
        // Removes the first copy of cardId from the hand of deck.turn, which may be any seat; hand
        // 0 is redrawn in every case since only the local hand has sprites.
        int seat = deck.turn;

        for (int i = 0; i < deck.hands[seat].size(); i++)
        {
            if (deck.hands[seat].get(i) == cardId)
            {
                deck.hands[seat].remove(i);
                break;
            }
        }

        layoutCards(deck.hands[0]);
        deck.selected = cardId;
        playCard.index = cardId;
        // The played card appears at its seat; type-6 snapshots follow and the five-tick pause of
        // state 7 starts.
        playCard.setOffset(ScreenLayout.seatPositions[deck.turn]);
        playCard.setFrame(1);
        refreshSeats();
        syncSprites();
        broadcastSeats(7);
        pauseTicks = 0;
        state = 7;
    }

    /**
     * Scores the round when the pile is empty, or else starts the turn of leaderIndex; both paths
     * end by refreshing the seat records and their sprites.
     */
    public final void resolveRound(int leaderIndex)
    {
        if (deck.pending.size() == 0)
        {
            Vector<Integer>[] hands = deck.hands;

            int[][] captured = scoreBoard.tileIndices;
            int[] totals = scoreBoard.totals;
            boolean[] winners = scoreBoard.winners;
            String[] names = scoreBoard.names;
            int[] colors = scoreBoard.colors;
            int winnerScore = 0;

            for (int i = 0; i < totals.length; i++)
            {
                totals[i] = 0;
            }
            for (int i = 0; i < winners.length; i++)
            {
                winners[i] = false;
            }

            for (int k = 0; k < hands.length; k++)
            {
                captured[k] = new int[hands[k].size()];

                for (int i = 0; i < hands[k].size(); i++)
                {
                    // Each entry left in a hand is decoded as a captured card, -(entry + 1), so -8
                    // is card 7, and its value from deck.values is added to that seat's total.
                    int card = -(hands[k].get(i) + 1);

                    captured[k][i] = card;
                    totals[k] += deck.values[card];
                }
            }

            winnerScore = totals[0];

            for (int g = 0; g < totals.length; g++)
            {
                if (winnerScore < totals[g])
                {
                    winnerScore = totals[g];
                }
            }

            for (int i = 0; i < totals.length; i++)
            {
                // All seats tied at the top score count as winners.
                if (totals[i] == winnerScore)
                {
                    winners[i] = true;
                }
            }

            for (int g = 0; g < names.length; g++)
            {
                names[g] = seatStates[g].name;
            }

            for (int g = 0; g < colors.length; g++)
            {
                // Computer seats and player seats get different color codes on the score board.
                if (seatStates[g].kind == 2)
                {
                    colors[g] = 0x83;
                }
                else
                {
                    colors[g] = 0x7d;
                }
            }

            // Only seat 0's result is credited locally: 3 coins and a win when it is among the
            // winners, 1 coin otherwise.
            if (winners[0])
            {
                scoreBoard.bonus = 3;
            }
            else
            {
                scoreBoard.bonus = 1;
            }
            bean.coins += scoreBoard.bonus;
            scoreBoard.setSeat(0);
            infoBar.load(scoreBoard);
            GameScore stats = bean.stats;
            stats.rounds += 1;

            if (scoreBoard.winners[0])
            {
                stats.wins += 1;
            }
            stats.total += scoreBoard.totals[0];
            stats.record(scoreBoard.totals.clone());
            infoBar.setFrame(1);
            okButton.setFrame(11);
            // Type-10 snapshots carry the result; state 6 waits for okButton.
            broadcastSeats(6);
            state = 6;
        }
        else
        {
            // Seat 0 plays by touch: its held cards are raised and marked, then state 1 waits for
            // a drag.
            if (leaderIndex == 0)
            {
                int[] ranks = deck.matchingRanks();
                int[] bounds = ScreenLayout.rankBounds;

                for (int i = 0; i < cardMap.size(); ++i)
                {
                    CharacterSprite spr = cardMap.valueAt(i);
                    int cardId = spr.index;

                    // Held cards are raised to bounds[3]. They get frame 6 when their rank is in
                    // deck.matchingRanks(), frame 7 otherwise.
                    if (spr.frame != 2)
                    {
                        if (HandAnalyzer.containsRank(cardId, ranks))
                        {
                            spr.setFrame(6);
                            spr.offsetY = bounds[3];
                        }
                        else
                        {
                            spr.setFrame(7);
                            spr.offsetY = bounds[3];
                        }
                    }
                }
                broadcastSeats(1);
                state = 1;
            }
            else
            {
                // Computer seats play in state 4; player seats are waited on in state 5 until
                // their type-5 packet arrives.
                if (seatStates[leaderIndex].kind == 2)
                {
                    broadcastSeats(1);
                    state = 4;
                }
                else if (seatStates[leaderIndex].kind == 1)
                {
                    broadcastSeats(1);
                    state = 5;
                }
            }
        }
        refreshSeats();
        syncSprites();
    }
}
