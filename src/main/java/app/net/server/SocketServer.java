/*
 * Accepts one message per TCP connection on port 9899 on a background thread, decodes it and hands
 * it to the listener with the sender's client id. clientFor identifies clients by remote address,
 * giving new ones the lowest free id from 2 upward. Outgoing events are only queued: enqueue keeps
 * one PendingMessage per client id for the SyncWorker started with the accept thread. The static
 * lock guards clients and pendingByClient across threads, and readMessage and writeMessage share
 * one field order per event kind.
 */
package app.net.server;

import android.util.Log;
import android.util.SparseArray;

import app.render.PacketBuffer;
import app.game.table.GameState;
import app.game.table.HandInfo;
import app.game.table.Meld;
import app.game.table.Score;
import app.util.ByteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class SocketServer implements Runnable
{
    /**
     * Static, so every SocketServer instance shares this one lock.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Set by start and cleared by stop. The accept loop rechecks it after each connection.
     */
    public boolean running;
    public SyncWorker worker;
    public ServerSocket serverSocket;
    public Thread serverThread;
    public GameListener listener;
    public SparseArray<ListItem> players;
    public SparseArray<ClientSession> clients;
    /**
     * Holds only the latest message per client id: a second enqueue for the same id replaces the
     * first if it is still stored.
     */
    public SparseArray<PendingMessage> pendingByClient;

    public SocketServer()
    {
        players = new SparseArray<ListItem>();
        clients = new SparseArray<ClientSession>();
        pendingByClient = new SparseArray<PendingMessage>();
    }
    
    public void send(GameEvent e)
    {
        // Fixes the recipient to client 1, the session that GameScene registers for the local
        // host.
        e.clientId = 1;
        enqueue(e);
    }

    public void enqueue(GameEvent event) {
        lock.lock();
        try
        {
            int key = event.clientId;
            ClientSession session = clients.get(key);
            // Events for ids that have no session are dropped without error.
            if (session != null)
            {
                PendingMessage msg = new PendingMessage(session, event);
                pendingByClient.put(key, msg);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void broadcast(GameEvent e)
    {
        // Enqueues one event per entry in players, rewriting clientId on the same event object for
        // each one.
        for (int i = 0; i < players.size(); ++i)
        {
            ListItem p = players.valueAt(i);
            e.clientId = p.playerId;
            enqueue(e);
        }
    }

    public final ClientSession clientFor(java.net.Socket socket) {
        // Identity is the remote IP address only, so every connection from one address shares a
        // session whatever its source port.
        String address = socket.getInetAddress().getHostAddress();
        lock.lock();
        try
        {
            for (int i = 0; i < clients.size(); ++i)
            {
                ClientSession existing = clients.valueAt(i);
                if (existing.address.equals(address))
                {
                    return existing;
                }
            }

            ClientSession created = new ClientSession();
            created.address = address;
            int assignedId;
            // first free id, starting at 2
            for (assignedId = 2; assignedId >= 0 && clients.get(assignedId) != null; ++assignedId)
            {
            }
            // With ids 2 and 3 taken and 4 free, the empty loop above stops at 4. Id 1 is never
            // assigned here.
            created.id = assignedId;
            clients.put(assignedId, created);
            return created;
        }
        finally
        {
            lock.unlock();
        }
    }

    // Reads exactly length bytes, growing the buffer only as data arrives.
    private static byte[] readFrame(BufferedInputStream input, int length) throws IOException
    {
        // The chunk is capped at 8192 bytes, so a large claimed length is not allocated up front.
        // For 20000 bytes, each read asks for at most 8192, 8192 and then 3616 bytes.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
            // read returns -1 at end of stream, so a short frame becomes an EOFException rather
            // than a partial array.
            if (n < 0)
            {
                throw new EOFException("frame truncated");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private static int checkCount(int count, int limit) throws IOException
    {
        // Callers pass the frame's byte length as the limit. A negative count, or one larger than
        // the whole frame, is rejected before an array of that size is allocated.
        if (count < 0 || count > limit)
        {
            throw new IOException("invalid element count: " + count);
        }
        return count;
    }

    // Reads one frame: a 4-byte length followed by the payload.
    public final GameEvent readMessage(BufferedInputStream input) throws IOException
    {
        GameEvent event = new GameEvent();
        byte[] lengthBuffer = readFrame(input, 4);
        int length = ByteUtils.bytesToInt(lengthBuffer, 0);
        // A length of zero or less reads no payload and yields an event with type 0 and its other
        // fields left at their defaults.
        if (length > 0)
            {
                byte[] frame = readFrame(input, length);
                PacketBuffer reader = new PacketBuffer(frame);
                event.type = reader.readInt();
                event.clientId = reader.readInt();
                event.kind = reader.readInt();
                // kind selects the body layout. Unknown kinds keep only the three header ints, and
                // any remaining bytes are ignored.
                if (event.kind == 1)
                {
                    event.text = reader.readString();
                    event.value = reader.readInt();
                }
                else if (event.kind == 2)
                {
                    event.readPayload(reader);
                }
                else if (event.kind == 3)
                {
                    event.readPayload(reader);
                    // This order must match writeMessage field for field, since any change on one
                    // side shifts every later read.
                    event.state = new GameState();
                    event.state.type = reader.readInt();
                    event.state.id = reader.readInt();
                    event.state.seatIndex = reader.readInt();
                    event.state.selected = reader.readInt();
                    event.state.pendingCount = reader.readInt();
                    event.state.cardIds = reader.readIntArray();
                    event.state.matchingRanks = reader.readIntArray();
                    event.state.groupTiles = reader.readIntArray2D();
                    event.state.order = reader.readIntArray();
                    int meldCount = checkCount(reader.readInt(), frame.length);
                    Meld[] melds = new Meld[meldCount];
                    for (int i = 0; i < meldCount; ++i)
                    {
                        Meld meld = new Meld();
                        meld.kind = reader.readInt();
                        meld.handCount = reader.readInt();
                        meld.color = reader.readInt();
                        meld.capturedCount = reader.readInt();
                        meld.playerId = reader.readInt();
                        meld.active = reader.readBoolean();
                        meld.name = reader.readString();
                        melds[i] = meld;
                    }
                    event.state.seatHands = melds;

                    HandInfo info = new HandInfo();
                    info.tileIndices = reader.readIntArray2D();
                    info.totals = reader.readIntArray();
                    int flagsLength = checkCount(reader.readInt(), frame.length);
                    boolean[] flags = new boolean[flagsLength];
                    for (int i = 0; i < flagsLength; ++i)
                    {
                        flags[i] = reader.readBoolean();
                    }
                    info.winners = flags;
                    int nameCount = checkCount(reader.readInt(), frame.length);
                    String[] names = new String[nameCount];
                    for (int i = 0; i < nameCount; ++i)
                    {
                        names[i] = reader.readString();
                    }
                    info.names = names;
                    info.colors = reader.readIntArray();
                    info.bonus = reader.readInt();
                    event.state.scoreInfo = info;

                    Score score = new Score();
                    score.x = reader.readInt();
                    score.y = reader.readInt();
                    score.partner = reader.readInt();
                    score.partnerValue = reader.readInt();
                    score.selectedValue = reader.readInt();
                    event.state.score = score;
                }
                else if (event.kind == 4)
                {
                    event.code = reader.readInt();
                    event.value = reader.readInt();
                    event.text = reader.readString();
                }

            } else
            {
                event.type = 0;
            }

        return event;
    }

    // Writes the body of one frame, field for field as readMessage reads it; the 4-byte length
    // goes before it.
    public static byte[] writeMessage(GameEvent event)
    {
        PacketBuffer writer = new PacketBuffer();
        writer.writeInt(event.type);
        writer.writeInt(event.clientId);
        writer.writeInt(event.kind);
        if (event.kind == 1)
        {
            writer.writeString(event.text);
            writer.writeInt(event.value);
        }
        else if (event.kind == 2)
        {
            event.writePayload(writer);
        }
        else if (event.kind == 3)
        {
            // Kind 3 writes state, its seatHands, scoreInfo (including winners and names) and
            // score directly, so none of them may be null. Null strings are written as empty.
            event.writePayload(writer);
            GameState state = event.state;
            writer.writeInt(state.type);
            writer.writeInt(state.id);
            writer.writeInt(state.seatIndex);
            writer.writeInt(state.selected);
            writer.writeInt(state.pendingCount);
            writer.writeIntArray(state.cardIds);
            writer.writeIntArray(state.matchingRanks);
            writer.writeIntArray2D(state.groupTiles);
            writer.writeIntArray(state.order);
            writer.writeInt(state.seatHands.length);
            for (Meld meld : state.seatHands)
            {
                writer.writeInt(meld.kind);
                writer.writeInt(meld.handCount);
                writer.writeInt(meld.color);
                writer.writeInt(meld.capturedCount);
                writer.writeInt(meld.playerId);
                writer.writeBoolean(meld.active);
                // Null names become empty strings, so they read back as "" rather than null.
                writer.writeString(Objects.toString(meld.name, ""));
            }
            HandInfo info = state.scoreInfo;
            writer.writeIntArray2D(info.tileIndices);
            writer.writeIntArray(info.totals);
            writer.writeInt(info.winners.length);
            for (boolean winner : info.winners)
            {
                writer.writeBoolean(winner);
            }
            writer.writeInt(info.names.length);
            for (String name : info.names)
            {
                writer.writeString(Objects.toString(name, ""));
            }
            writer.writeIntArray(info.colors);
            writer.writeInt(info.bonus);
            Score score = state.score;
            writer.writeInt(score.x);
            writer.writeInt(score.y);
            writer.writeInt(score.partner);
            writer.writeInt(score.partnerValue);
            writer.writeInt(score.selectedValue);
        }
        else if (event.kind == 4)
        {
            writer.writeInt(event.code);
            writer.writeInt(event.value);
            writer.writeString(Objects.toString(event.text, ""));
        }
        return writer.toBytes();
    }

    public void stop()
    {
        // Closing serverSocket makes a blocked accept throw an IOException. The accept loop
        // catches it, then sees running false and exits.
        if (running)
        {
            running = false;
            try
            {
                if (serverSocket != null)
                {
                    serverSocket.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.v("TEST", "stop e:" + e);
            }


        }
        // The worker flag is cleared, and players, clients and pending messages are emptied, even
        // when running was already false. This also removes the host's client-1 session.
        if (worker != null)
        {
            worker.running = false;
        }
        players.clear();
        lock.lock();
        try
        {
            clients.clear();
            pendingByClient.clear();
        }
        finally
        {
            lock.unlock();
        }

    }

    @Override
    public void run()
    {
        serverSocket = null;
        try
        {
            // If binding fails, serverSocket stays null, the listener gets onStep(0), and the loop
            // below breaks at once.
            serverSocket = new ServerSocket(9899);
        }
        catch (IOException e)
        {
            Log.v("TEST", "serverSocket e:" + e.toString());
            listener.onStep(0);
        }

        while (running)
        {
            Socket socket = null;
            DataOutputStream output = null;
            BufferedInputStream input = null;
            try
            {
                if (serverSocket == null) break;
                // Each connection carries exactly one message: it is read and delivered on this
                // thread, then the finally block closes the streams and socket before the next
                // accept.
                socket = serverSocket.accept();
                input = new BufferedInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());

                // The session is looked up before reading, so a connection whose frame fails still
                // registers its address.
                ClientSession session = clientFor(socket);
                GameEvent received = readMessage(input);
                listener.onMessage(received, session.id);
                continue;

            }
            catch (IOException e)
            {
                // An accept or read failure only skips that connection, and the loop goes on while
                // running is true.
                e.printStackTrace();
                Log.v("TEST", "run e:" + e.toString());
                continue;
            }
            finally
            {
                try
                {

                    if (input != null)
                    {
                        input.close();
                    }

                    if (output != null)
                    {
                        output.close();
                    }

                    if (socket != null)
                    {
                        socket.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void start()
    {
        // running must be true before the thread starts, or run would skip its loop entirely.
        running = true;
        serverThread = new Thread(this);
        serverThread.start();

        // The worker is handed this server, and stop later clears its running flag.
        worker = new SyncWorker(this);
        Thread t = new Thread(worker);
        t.start();

    }
}
