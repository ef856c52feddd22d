/*
 * Runs one framed socket connection and keeps enough state to resume it. Outgoing packets are
 * written as a command byte, a two-byte length and a payload, each byte XORed with a rolling key
 * once encryption is on. Sent non-control packets are kept in pendingMessages so they can be
 * replayed after a resync. A shared instance is built in the static initializer, and its
 * constructor starts a KeepAliveTask thread. connect starts a ConnectTask thread, checkConnection
 * retries on timers, and resetConnection clears the key, the positions and the streams that
 * MessageReader shares through decryptByte.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChatConnection extends SocketBase         implements Connection
{

    /**
     * Does nothing while connected or connecting. host and port are stored so that checkConnection
     * can later retry against the same address.
     */
    public void connect(String s, int i)
    {
        System.out.println("connect to " + s + " port " + i);
        if(connected || connecting)
        {
            return;
        } else
        {
            System.out.println("connecting");
            connectThread = new Thread(new ConnectTask(this, s, i));
            connectThread.start();
            host = s;
            port = i;
            return;
        }
    }

    /**
     * These three commands count as control traffic: MessageReader does not count them in
     * receivedCount, and send does not keep them for replay.
     */
    static boolean isControlMessage(Packet message)
    {
        if(message.command == -27 || message.command == -127 || message.command == -102)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Hands the packet to the MessageQueue for delivery and records it for a possible resend after
     * a resync.
     */
    public void send(Packet message)
    {
        new StringBuffer(">>>>>>>>> SEND MSG: ").append(message.command);
        DebugLog.trace();

        queue.addMessage(message);

        // The backlog is capped at 200 and the oldest entry is dropped before the control check
        // runs, so a control message still evicts one entry even though it is not stored.
        if (pendingMessages.size() >= 200)
        {
            pendingMessages.removeElementAt(0);
        }
        if (ChatConnection.isControlMessage(message))
            return;
        pendingMessages.addElement(message);
        return;
    }

    /**
     * Writes the backlog from startIndex directly, bypassing the queue; a startIndex at or past
     * the size resends nothing. The backlog is cleared after the catch, so it is emptied even when
     * a write throws.
     */
    public void resendFrom(int startIndex)
    {
        try
        {
            for (int i = startIndex; i < pendingMessages.size(); i++)
            {
                Packet message = (Packet)pendingMessages.elementAt(i);
                writePacket(message);
            }

            sendSessionRequest((byte)2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        pendingMessages.removeAllElements();
    }

    /**
     * Without a session id it only marks the connection active and encrypted. With one, it builds
     * a -127 packet led by result, but only result 0 adds the session id and both counters and
     * writes the packet.
     */
    public void sendSessionRequest(byte result)
    {
        System.out.println("sendSession" + sessionId);
        if (sessionId == null)
        {
            active = true;
            encrypted = true;
            return;
        }
        try
        {
            Packet message = new Packet((byte)-127);
            message.writer().write(result);
            if (result == 0)
            {
                message.writer().writeUTF(sessionId);
                message.writer().writeInt(sentCount);
                message.writer().writeInt(receivedCount);
                writePacket(message);
            }
            System.out.println("gui len server da send= " + receivedCount + " da nhan = " + sentCount);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so frames from different threads do not interleave, and so resetConnection,
     * which closes dos under the same lock, cannot close it mid-write. When encrypted, the
     * command, both length bytes and each payload byte consume key positions in that order, so the
     * peer must decrypt in the same order. A 300-byte payload gets the length bytes 0x01 and 0x2C.
     */
    private synchronized void writePacket(Packet message)
    {
        byte buffer[] = message.getData();
        if (dos == null)
        {
            return;
        }
        try
        {
            if (encrypted)
            {
                byte cmd = encryptByte(message.command);
                dos.writeByte(cmd);
            } else
            {
                dos.writeByte(message.command);
            }
            if (buffer != null)
            {
                int msglen = buffer.length;
                if (encrypted)
                {
                    byte key2 = encryptByte((byte)(msglen >> 8));
                    dos.writeByte(key2);
                    byte key3 = encryptByte((byte)msglen);
                    dos.writeByte(key3);
                } else
                {
                    dos.writeShort(msglen);
                }
                if (encrypted)
                {
                    for (int i = 0; i < buffer.length; i++)
                    {
                        // Encrypts in place, overwriting the array that getData returned.
                        buffer[i] = encryptByte(buffer[i]);
                    }

                }
                dos.write(buffer);
                // Counts 5 bytes of overhead per packet on top of the payload length.
                bytesSent += 5 + buffer.length;
            } else
            {
                if (encrypted)
                {
                    dos.writeByte(encryptByte((byte)0));
                    dos.writeByte(encryptByte((byte)0));
                } else
                {
                    dos.writeShort(0);
                }
                bytesSent += 5;
            }
            dos.flush();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    // XOR with the rolling session key, using the outgoing key position
    private byte encryptByte(byte inByte)
    {
        // The position wraps once it reaches key.length: with a 4-byte key, positions run 0, 1, 2,
        // 3, 0. key must already be set by a key message.
        byte keyValue = (byte)(key[writeKeyPos++] & 255 ^ inByte & 255);
        if (writeKeyPos >= key.length)
        {
            writeKeyPos %= key.length;
        }
        return keyValue;
    }

    /**
     * Only resets the connection state; no listener is notified here.
     */
    public void disconnect()
    {
        System.out.println("\u0110\u00f3ng socket");
        resetConnection();
    }

    public void checkConnection()
    {
        try
        {
            // disabled starts true in the instance initializer, and while it holds the whole check
            // is skipped.
            if (disabled)
            {
                return;
            }
            // Connected: once more than 15 seconds pass since startTime, the connection is marked
            // inactive. The listener then gets onDisconnected if the last event is over 500 ms
            // old, or onConnectionFailed otherwise, and either call happens only when not synced.
            if (connected && !connecting)
            {
                lastActivityTime = System.currentTimeMillis();
                // If startTime is 20,000 ms old, this gives 20, which exceeds 15.
                idleSeconds = (int)(lastActivityTime - startTime) / 1000;
                if (idleSeconds > 15)
                {
                    active = false;
                    if (listener != null)
                    {
                        if (System.currentTimeMillis() - lastEventTime > 500L)
                        {
                            if (!synced)
                            {
                                listener.onDisconnected();
                            }
                            lastSyncTime = lastCheckTime = System.currentTimeMillis();
                            syncWaitSeconds = 0;
                            return;
                        }
                        if (!synced)
                        {
                            listener.onConnectionFailed();
                        }
                    }
                }
            } else
            if (connecting)
            {
                return;
            } else
            {
                // While not connected, startTime is refreshed on every call, so the idle timer
                // starts fresh after a reconnect.
                lastActivityTime = startTime = System.currentTimeMillis();
                if (reconnecting)
                {
                    return;
                }
                lastCheckTime = System.currentTimeMillis();
                syncWaitSeconds = (int)(lastCheckTime - lastSyncTime) / 1000;
                // Retries once 5 seconds have passed since lastSyncTime, which resetConnection
                // sets when the socket drops.
                if (syncWaitSeconds >= 5)
                {
                    reconnecting = true;
                    syncWaitSeconds = 0;
                    active = false;
                    // After 4 retries, or with no session to resume, it gives up on resuming and
                    // does a full reset and a fresh connect with reconnecting cleared.
                    if (retryCount >= 4 || sessionId == null)
                    {
                        disconnect();
                        active = true;
                        sessionId = null;
                        reconnectPending = false;
                        reconnecting = false;
                        connect(host, port);
                        return;
                    }
                    if (connected)
                    {
                        return;
                    }
                    String host = this.host;
                    int port = this.port;
                    // Otherwise reconnecting stays true, so handleKeyMessage keeps the old session
                    // id and answers with a resume request.
                    retryCount++;
                    connect(host, port);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes both key positions and drops the key, so the next key message starts both directions
     * at position 0. It resets the timers so checkConnection waits 5 seconds before retrying.
     * Clearing msgReader drops only the reference; the reader loop ends when connected is false or
     * a read fails.
     */
    private void resetConnection()
    {
        System.out.println("mat ket noi da gui len tong cong " + sentCount + " nhan ve tong cong " + receivedCount);

        readKeyPos = 0;
        writeKeyPos = 0;
        lastSyncTime = lastCheckTime = System.currentTimeMillis();
        startTime = lastActivityTime = System.currentTimeMillis();
        try
        {
            encrypted = false;
            key = null;
            reconnecting = false;
            connected = false;
            connecting = false;
            if (sender != null)
            {
                sender.close();
                sender = null;
            }
            synchronized (this)
            {
                if (dos != null)
                {
                    dos.close();
                    dos = null;
                }
            }
            if (dis != null)
            {
                dis.close();
                dis = null;
            }
            msgReader = null;
            System.gc();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With sessionId null, the next retry in checkConnection performs a fresh connect instead of a
     * resume.
     */
    public void clearSession()
    {
        sessionId = null;
        reconnecting = false;
    }

    // XOR with the rolling session key, using the incoming key position
    static byte decryptByte(ChatConnection conn, byte inByte)
    {
        // Uses readKeyPos, which is separate from writeKeyPos, so incoming and outgoing bytes
        // advance through the key independently.
        byte keyValue = (byte)(conn.key[conn.readKeyPos++] & 255 ^ inByte & 255);
        if (conn.readKeyPos >= conn.key.length)
        {
            conn.readKeyPos %= conn.key.length;
        }
        return keyValue;
    }

    public static ChatConnection getInstance()
    {
        return instance;
    }

    /**
     * Writes at once on the caller's thread, skipping the MessageQueue and pendingMessages, so the
     * packet is neither queued nor kept for replay.
     */
    static void sendRaw(ChatConnection chatconnection, Packet message)
    {
        chatconnection.writePacket(message);
    }

    static void reset(ChatConnection chatconnection)
    {
        chatconnection.resetConnection();
    }

    /**
     * After this, getInstance returns null until cinitclone creates a new instance.
     */
    public static void clears()
    {
        instance = null;
        ChatConnection.isVerbose = false;
        ChatConnection.initialized = false;
    }

    static void setOutputStream(ChatConnection chatconnection, DataOutputStream dataoutputstream)
    {
        chatconnection.dos = dataoutputstream;
    }

    static StreamHandler getSender(ChatConnection chatconnection)
    {
        return chatconnection.sender;
    }

    static void setSender(ChatConnection chatconnection, StreamHandler streamhandler)
    {
        chatconnection.sender = streamhandler;
    }

    static MessageQueue getQueue(ChatConnection chatconnection)
    {
        return chatconnection.queue;
    }

    private final MessageQueue queue;
    private Thread connectThread;
    public Thread msgReader;
    private StreamHandler sender;
    public DataInputStream dis;
    private DataOutputStream dos;
    public int bytesSent;
    public int bytesReceived;
    public boolean connected;
    boolean reconnecting;
    boolean active;
    /**
     * The XOR key, chained by handleKeyMessage. It is null until a key message arrives and again
     * after resetConnection.
     */
    public byte key[];
    /**
     * Positions into key for incoming and outgoing bytes. Each must stay in step with the peer's,
     * so every encrypted byte has to pass through exactly once.
     */
    private byte readKeyPos;
    private byte writeKeyPos;
    public String sessionId;
    boolean reconnectPending;
    boolean disabled;
    public int receivedCount;
    public int sentCount;
    int retryCount;
    private int port;
    private String host;
    /**
     * Sent non-control packets, oldest first, at most 200. resendFrom replays them from an index,
     * and sync result 2 clears them.
     */
    public Vector pendingMessages;
    boolean encrypted;
    public boolean connecting;
    private static ChatConnection instance;
    public MessageListener listener;

    boolean synced ;
    public long lastSyncTime ;
    public long lastActivityTime ;
    public int idleSeconds ;
    public long lastCheckTime ;
    public int syncWaitSeconds ;
    long lastEventTime;
    public static boolean isVerbose;
    public String status;
    public long startTime ;
    public static boolean initialized ;
    {
        queue = new MessageQueue(this);
        retryCount = 0;
        pendingMessages = new Vector();
        synced = true;
        active = true;
        key = null;
        disabled = true;
        status = "";
        startTime = System.currentTimeMillis();
        lastActivityTime = System.currentTimeMillis();
        lastSyncTime = System.currentTimeMillis();
        lastCheckTime = System.currentTimeMillis();
        idleSeconds = 0;
    }

    /**
     * Creates the shared instance at class load, so getInstance is non-null unless clears has run.
     */
    static
    {
        Static.regClass(62);
        cinitclone();
    }

    public static void cinitclone()
    {
        instance = new ChatConnection();
    }

    /**
     * Every construction starts its own KeepAliveTask thread, including the one cinitclone makes.
     */
    public ChatConnection()
    {
        KeepAliveTask kat = new KeepAliveTask(this);
        (new Thread(kat)).start();
    }
}
