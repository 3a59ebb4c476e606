/*
 * Sends the host's name as a datagram once a second from its own thread until shutdown. Two
 * volatile flags control the loop. announcing only pauses sending and is turned off by message 3
 * on handler. running ends the thread after its current sleep, and the socket is then closed.
 */
package app.net.server;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The host's room announcer: while it announces, it sends a datagram with the host's name to
 * ADDRESS on PORT once a second; join lists listen there. The address is the system property
 * pickred.announce, by default the network's broadcast.
 */
public class RoomAnnouncer implements Runnable
{
    public static final int PORT = 9898;
    /**
     * Read once, when the class loads; later changes to the property are not seen.
     */
    public static final String ADDRESS = System.getProperty("pickred.announce", "255.255.255.255");

    public String name;
    public volatile boolean announcing = true;
    public volatile boolean running = true;
    /** Message 3 stops announcing. */
    public Handler handler;

    public RoomAnnouncer(String name)
    {
        this.name = name;
        // Bound to the main looper, so the flag is written on that thread and read by the
        // announcing thread through volatile.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 3)
            {
                announcing = false;
            }
            return true;
        });
    }

    public void start()
    {
        new Thread(this).start();
    }

    /** Ends the announcer. */
    public void shutdown()
    {
        running = false;
    }

    @Override
    public void run()
    {
        try (DatagramSocket socket = new DatagramSocket())
        {
            // Needed to send to the broadcast address that is the default target.
            socket.setBroadcast(true);
            InetAddress target = InetAddress.getByName(ADDRESS);
            // Encoded with the platform default charset, the one Label uses to decode it.
            byte[] data = name.getBytes();
            while (running)
            {
                if (announcing)
                {
                    socket.send(new DatagramPacket(data, data.length, target, PORT));
                }
                // Sleeps after every pass, so shutdown takes effect up to a second later.
                Thread.sleep(1000);
            }
        }
        catch (IOException | InterruptedException e)
        {
            // A send failure ends the thread, and nothing here restarts it.
            Log.v("TEST", "announce e:" + e);
        }
    }
}
