/*
 * Holds a single connection's state and its outbound path. connect starts a ConnectTask thread and
 * stores the host and port for later reconnects. writeMessage frames each packet as opcode, 2-byte
 * length and body, XOR-encrypting them with a cyclic key once encryption is on. The inbound key
 * index, used by MessageReader through decryptByte, is kept separately from the outbound one.
 * Non-priority packets sent are kept in a pending list of at most 200, so that after a reconnect
 * the server's count can decide what resendFrom replays. checkConnection uses elapsed seconds to
 * detect idleness and to reconnect, dropping the session after 4 attempts. closeStreams resets the
 * key, both indices, the flags and the streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Settings extends AbstractConnection implements Connection 
{
    /**
     * Created when the class loads and cleared by clears.
     */
    private static Settings instance;
    private DataOutputStream output;
    
    public DataInputStream input;
    public MessageListener listener;
    /**
     * SocketWriter set through setSender. MessageReader resets the connection only while one is
     * present.
     */
    private SocketWriter sender;
    
    public boolean connected;
    
    public boolean connecting;
    /**
     * send puts every packet here, whether it is priority or not.
     */
    private final MessageQueue sendQueue = new MessageQueue(this);
    private Thread connectThread;
    public Thread ioThread;
    
    public int sentBytes;
    public int receivedBytes;
    
    boolean encrypted;
    boolean online = true;
    public byte[] key = null;
    /**
     * Each direction keeps its own position in the key. Both are reset to 0 by closeStreams.
     */
    private byte inKeyIndex;
    private byte outKeyIndex;
    boolean reconnecting;
    boolean paused = true;
    long lastCheck;
    public String statusText = "";
    /**
     * The received and sent counts cover only non-priority packets. sendSession reports both to
     * the server, and the sync reply compares them.
     */
    public int received;
    public int sent;
    int reconnectAttempts = 0;
    
    private int port;
    private String host;
    
    public static boolean initialized;
    /**
     * Non-priority packets sent recently, oldest first, kept for replay after a reconnect.
     */
    public Vector pending = new Vector();
    public String session;
    boolean recovering;
    boolean synced = true;
    /**
     * Idle time is measured from sessionStart, and reconnect waiting is measured from ackStart.
     */
    public long sessionStart = System.currentTimeMillis();
    public long lastActivity = System.currentTimeMillis();
    public long ackStart = System.currentTimeMillis();
    public long ackTime = System.currentTimeMillis();
    public int idleSeconds = 0;
    public int ackWaitSeconds;
    
    public static boolean stopped;

    /**
     * Creates the shared instance when the class loads.
     */
    static
    {
        Static.regClass(62);
        Settings.cinitclone();
    }

    public static void cinitclone()
    {
        Settings.instance = new Settings();
    }

    /**
     * Every construction starts a new watchdog thread that is given this instance.
     */
    public Settings()
    {
        super();
        Runnable watchdog = new ConnectionWatchdog(this);
        new Thread(watchdog).start();
        return;
    }

    public static Settings getInstance()
    {
        return Settings.instance;
    }

    /**
     * The call is ignored while connected or connecting. Otherwise a new ConnectTask thread does
     * the connecting, and the host and port are kept for reconnects from checkConnection.
     */
    public final void connect(String host, int port)
    {
        StringBuffer message = new StringBuffer("connect to ");
        System.out.println(message.append(host).append(" port ").append(port).toString());
        if (this.connected || this.connecting)
        {
            return;
        }
        
        System.out.println("connecting");
        this.connectThread = new Thread(new ConnectTask(this, host, port));
        this.connectThread.start();
        this.host = host;
        this.port = port;
        return;
    }

    /**
     * Opcodes -27, -127 and -102 count as priority. They are left out of pending and out of the
     * received count.
     */
    static boolean isPriorityCommand(final Packet msg)
    {
        return (msg.opcode != -27 && msg.opcode != -127 && msg.opcode != -102)?false:true;
    }

    /**
     * Every packet is queued. Once pending holds 200 entries, the oldest is removed on each send,
     * even when the new packet is priority and is not added. This keeps the list at 200 or fewer.
     */
    public final void send(final Packet msg)
    {
        new StringBuffer(">>>>>>>>> SEND MSG: ").append(msg.opcode);
        Debug.trace();
        this.sendQueue.enqueue(msg);
        if(this.pending.size() < 200)
        {
            if(isPriorityCommand(msg))
            {
            
            }
            else
            {
                this.pending.addElement(msg);
            }

            return;
        }

        this.pending.removeElementAt(0);
        if (!isPriorityCommand(msg))
        {
            this.pending.addElement(msg);
        }
        return;
    }

    /**
     * Writes pending entries from index to the end straight to the stream, skipping the send
     * queue. pending is cleared afterwards even if a write threw.
     */
    public final void resendFrom(final int index)
    {
        int i;
        try
        {
            i = index;
            while (i < this.pending.size())
            {
                this.writeMessage((Packet) this.pending.elementAt(i));
                ++i;
            }
            this.sendSession((byte) 2);
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        this.pending.removeAllElements();
    }

    /**
     * Without a session, encryption and online are switched on and nothing is sent. With type 0,
     * an opcode -127 packet is written holding the type byte, the UTF session, the sent count and
     * the received count, in that order.
     */
    public final void sendSession(final byte type)
    {
        System.out.println(new StringBuffer("sendSession").append(this.session).toString());
        if (this.session == null)
        {
            this.online = true;
            this.encrypted = true;
            return;
        }
        try
        {
            final Packet packet = new Packet((byte)-127);
            packet.getOutput().write(type);
            if (type == 0)
            {
                packet.getOutput().writeUTF(this.session);
                packet.getOutput().writeInt(this.sent);
                packet.getOutput().writeInt(this.received);
                this.writeMessage(packet);
            }
            System.out.println(new StringBuffer("gui len server da send= ").append(this.received).append(" da nhan = ").append(this.sent).toString());
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so that frames from different threads do not interleave and the outbound key
     * index advances in wire order. closeStreams closes output under the same lock. If output is
     * null, the packet is dropped. When encryption is on, the opcode, both length bytes and the
     * body pass through encryptByte in that order.
     */
    private synchronized void writeMessage(final Packet msg)
    {
        final byte[] payload = msg.getPayload();
        if (this.output == null)
        {
            return;
        }
        try
        {
            if (this.encrypted)
            {
                this.output.writeByte(this.encryptByte(msg.opcode));
            }
            else
            {
                this.output.writeByte(msg.opcode);
            }
            if (payload != null)
            {
                final int length = payload.length;
                if (this.encrypted)
                {
                    this.output.writeByte(this.encryptByte((byte)(length >> 8)));
                    this.output.writeByte(this.encryptByte((byte)length));
                }
                else
                {
                    this.output.writeShort(length);
                }
                if (this.encrypted)
                {
                    int index = 0;
                    while (index < payload.length)
                    {
                        // The body bytes are encrypted in place in the array returned by
                        // getPayload.
                        payload[index] = this.encryptByte(payload[index]);
                        ++index;
                    }
                }
                this.output.write(payload);
                this.sentBytes += (int) (5+(payload.length & 0xFFFFFFFF));
            }
            else
            {
                // A packet with no body still sends a zero length, encrypted when encryption is
                // on.
                if (this.encrypted)
                {
                    this.output.writeByte(this.encryptByte((byte)0));
                    this.output.writeByte(this.encryptByte((byte)0));
                }
                else
                {
                    this.output.writeShort(0);
                }
                this.sentBytes = (int) (this.sentBytes + (5 & 0xFFFFFFFF));
            }
            this.output.flush();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return;
    }

    // XORs an outgoing byte with the next byte of the cyclic key
    private byte encryptByte(final byte b)
    {
        byte result;
        byte value = b;
        result = (byte) ((this.key[this.outKeyIndex++] & 255) ^ (value & 255));
        // When the index reaches the key length, the modulo brings it back to 0. With a 3-byte
        // key, indices 0, 1 and 2 are used, then 3%3 gives 0.
        if (this.outKeyIndex >= this.key.length)
        {
            this.outKeyIndex = ((byte) (this.outKeyIndex % this.key.length));
        }
        return result;
    }

    public final void close()
    {
        System.out.println("\u0110\u00f3ng socket");
        this.closeStreams();
    }

    /**
     * Nothing happens while paused or while connecting. When disconnected, it waits 5 seconds from
     * ackStart and then starts recovery. When connected, it treats more than 15 seconds without a
     * listener message as idle, sets online to false and notifies the listener.
     */
    public final void checkConnection()
    {
        try
        {
            if (!this.paused)
            {
                if ((!this.connected || this.connecting))
                {
                    if (!this.connecting)
                    {
                        this.lastActivity = (this.sessionStart = System.currentTimeMillis());
                        if (this.recovering)
                        {
                            return;
                        }
                        this.ackTime = System.currentTimeMillis();
                        // Converts milliseconds to whole seconds. For example, 12000 ms since
                        // ackStart gives 12.
                        this.ackWaitSeconds = (int) (this.ackTime - this.ackStart) / 0x3E8;
                        if (this.ackWaitSeconds < 5)
                        {
                            return;
                        }
                        // With recovering set, the next key packet keeps the old session and
                        // triggers sendSession(0), so the server can resume instead of starting
                        // over.
                        this.recovering = true;
                        this.ackWaitSeconds = 0;
                        this.online = false;
                        // After 4 attempts, or with no session to resume, the session is dropped
                        // and a plain new connection is made.
                        if (this.reconnectAttempts >= 4 || this.session == null)
                        {
                            this.close();
                            this.online = true;
                            this.session = null;
                            this.reconnecting = false;
                            this.recovering = false;
                            this.connect(this.host, this.port);
                            return;
                        }
                        if (this.connected)
                        {
                            return;
                        }
                        ++this.reconnectAttempts;
                        this.connect(this.host, this.port);
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    this.lastActivity = System.currentTimeMillis();
                    this.idleSeconds = (int) (this.lastActivity - this.sessionStart) / 0x3E8;
                    if (this.idleSeconds > 15)
                    {
                        this.online = false;
                        if (this.listener != null)
                        {
                            // The same 500 ms split as in MessageReader decides between
                            // onDisconnected with an ack timer restart and onConnectFailed.
                            if (System.currentTimeMillis() - this.lastCheck > 500)
                            {
                                if (!this.synced)
                                {
                                    this.listener.onDisconnected();
                                }
                                this.ackStart = (this.ackTime = System.currentTimeMillis());
                                this.ackWaitSeconds = 0;
                                return;
                            }
                            if (!this.synced)
                            {
                                this.listener.onConnectFailed();
                            }
                        }
                    }
                }
                return;
            }
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Resets both key indices and restarts the ack and idle timers, so checkConnection's 5-second
     * wait counts from this close. The sender is stopped before output is closed, and output is
     * closed under the object lock so it cannot close in the middle of writeMessage. session and
     * pending are left in place for a later resume.
     */
    private void closeStreams()
    {
        System.out.println(new StringBuffer("mat ket noi da gui len tong cong ").append(this.sent).append(" nhan ve tong cong ").append(this.received).toString());
        this.outKeyIndex = (this.inKeyIndex = 0);
        this.ackStart = (this.ackTime = System.currentTimeMillis());
        this.lastActivity = (this.sessionStart = System.currentTimeMillis());
        try
        {
            this.key = null;
            this.encrypted = false;
            this.connecting = false;
            this.connected = false;
            this.recovering = false;
            if (this.sender != null)
            {
                this.sender.stop();
                this.sender = null;
            }
            synchronized (this)
            {
                if (this.output != null)
                {
                    this.output.close();
                    this.output = null;
                }
            }
            if (this.input != null)
            {
                this.input.close();
                this.input = null;
            }
            this.ioThread = null;
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return;
    }

    /**
     * After this, checkConnection's next recovery connects fresh instead of resuming.
     */
    public final void clearSession()
    {
        this.session = null;
        this.recovering = false;
    }

    /**
     * These static accessors let other classes in the package reach the private sender, output,
     * send queue, writer and reset.
     */
    static SocketWriter getSender(final Settings connection)
    {
        return connection.sender;
    }

    static void setSender(Settings connection, SocketWriter sender)
    {
        connection.sender = sender;
        return;
    }

    static void setOutput(Settings connection, DataOutputStream stream)
    {
        connection.output = stream;
        return;
    }

    static MessageQueue getSendQueue(Settings connection)
    {
        return connection.sendQueue;
    }

    static void writeDirect(Settings connection, Packet packet)
    {
        connection.writeMessage(packet);
        return;
    }

    static void resetConnection(Settings connection)
    {
        connection.closeStreams();
        return;
    }

    // XORs an incoming byte with the next byte of the cyclic key
    static byte decryptByte(Settings connection, byte b)
    {
        byte result;
        byte value = b;
        // Uses the inbound index, which moves independently of the outbound one and wraps the same
        // way. With a 3-byte key, the fourth byte received uses key[0] again.
        result = (byte) ((connection.key[connection.inKeyIndex++] & 255) ^ (value & 255));
        if (connection.inKeyIndex >= connection.key.length)
        {
            connection.inKeyIndex = ((byte) (connection.inKeyIndex % connection.key.length));
        }
        return result;
    }

    /**
     * Resets the static state. A later getInstance returns null until cinitclone runs again.
     */
    public static void clears()
    {
        Settings.instance = null;
        Settings.initialized = false;
        Settings.stopped = false;
    }
}
