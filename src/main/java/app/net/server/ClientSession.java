/*
 * Pairs a peer's network address with the id the server assigned to it.
 */
package app.net.server;

/**
 * A peer by its address, under the id that the server gave it.
 */
public class ClientSession
{
    public String address;
    public int id;
}
