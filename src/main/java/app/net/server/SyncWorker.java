/*
 * Drains SocketServer.pendingByClient on its own thread every 5 ms and delivers each message over
 * a new TCP connection. The batch is taken while SocketServer's static lock is held, and sending
 * happens only after the lock is released.
 */
package app.net.server;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Delivers SocketServer's pending messages: one connection to the peer's port 9899 per message,
 * carrying one frame, as SocketServer.run reads them.
 */
public class SyncWorker implements Runnable
{
    public SocketServer server;
    /** On while the worker runs; SocketServer.stop turns it off. */
    public volatile boolean running = true;

    public SyncWorker(SocketServer server)
    {
        this.server = server;
    }

    @Override
    public void run()
    {
        while (running)
        {
            Vector<PendingMessage> batch = new Vector<PendingMessage>();
            // Held only while copying and clearing, so the messages taken are exactly the ones
            // cleared.
            SocketServer.lock.lock();
            try
            {
                for (int i = 0; i < server.pendingByClient.size(); ++i)
                {
                    batch.add(server.pendingByClient.valueAt(i));
                }
                server.pendingByClient.clear();
            }
            finally
            {
                SocketServer.lock.unlock();
            }
            // Sent outside the lock, so others waiting on it are not held up by a connect that can
            // take up to 3 s.
            for (PendingMessage message : batch)
            {
                deliver(message);
            }
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the worker even while running is still on.
                return;
            }
        }
    }

    public void deliver(PendingMessage message)
    {
        byte[] body = SocketServer.writeMessage(message.event);
        try (Socket socket = new Socket())
        {
            // 3000 ms connect timeout; each message opens and closes its own connection.
            socket.connect(new InetSocketAddress(message.session.address, 9899), 3000);
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            // A four-byte big-endian length goes first, then the body, so the reader knows how
            // many bytes to take.
            output.writeInt(body.length);
            output.write(body);
            output.flush();
        }
        catch (IOException e)
        {
            // A failed delivery is logged and dropped, because the message was already cleared
            // from pendingByClient.
            Log.v("TEST", "deliver e:" + e);
        }
    }
}
