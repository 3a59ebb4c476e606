/*
 * Pairs an event with the session that SyncWorker will deliver it to, by that session's address.
 */
package app.net.server;

/**
 * An event waiting to be delivered to a session.
 */
public class PendingMessage
{
    public ClientSession session;
    public GameEvent event;

    public PendingMessage(ClientSession session, GameEvent event)
    {
        this.session = session;
        this.event = event;
    }
}
