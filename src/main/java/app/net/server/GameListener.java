package app.net.server;

/**
 * Who SocketServer hands what it receives to, on its own thread.
 */
public interface GameListener
{
    /** One event, with the id of the client that sent it (1 is the host). */
    void onMessage(GameEvent event, int clientId);

    /** 0: the server could not listen. */
    void onStep(int step);
}
