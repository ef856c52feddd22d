/*
 * Shared socket client holding the data streams, the connection flags, an XOR key with separate
 * read and write positions, and a bounded queue of sent packets kept for replay after a reconnect.
 * connect starts a connect thread, send hands each packet to messageLog and queues non-control
 * ones, and writeCommand frames packets and optionally encrypts them on the wire. checkTimeout
 * watches for idle links and schedules either a resuming reconnect or a fresh session.
 * closeConnection resets per-connection state but keeps the session and queue.
 */
package game4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SocketClient extends SocketBase implements Connection {
	private static SocketClient instance;
	private DataOutputStream output;
	public DataInputStream input;
	public ConnectionListener listener;
	private HeartbeatTimer heartbeat;
	
	public boolean connected;
	public boolean connecting;
	private final MessageLog messageLog = new MessageLog(this);
	private Thread connectThread;
	public Thread readerThread;
	public int bytesSent;
	public int bytesReceived;
	
	boolean encrypted;
	//trang thai o dang gui server hay khong
	boolean sendable = true;
	public byte[] key = null;
	/**
	 * Read and write positions in key advance independently per byte and wrap at its length;
	 * closeConnection sets both back to 0 for the next connection.
	 */
	private byte readKeyIndex=0;
    private byte writeKeyIndex=0;
    boolean resumed;
    //kiem tra trang thai bat dau gui tin hieu de ket noi
    boolean started = true;
    long lastErrorTime;
    public String statusText = "";
    public int receivedCount;
    public int sentCount;
    
    int retryCount=0;
    private int port;
    private String host;
    public static boolean cancelled;
    /**
     * Up to 200 sent non-control packets, oldest first, for replay by resendFrom.
     */
    public Vector pendingMessages = new Vector();
    public String session;
    boolean resyncing;
    boolean synced = true;
    public long connectTime = System.currentTimeMillis();
    public long lastActivityTime = System.currentTimeMillis();
    public long lastPingTime = System.currentTimeMillis();
    public long lastCheckTime = System.currentTimeMillis();
    
    public int idleSeconds = 0;
    
    public int elapsedSeconds;
    //Kiem tra dang dong socket
    public static boolean closing;
    public SocketClient()
    {
    	new Thread(new ReconnectLoop(this)).start();	
    }
    
    static {
    	// Runs at class load and creates the shared instance, whose constructor also starts a
    	// reconnect thread.
    	Static.regClass(62);
    	SocketClient.cinitclone();
    };
	public static void cinitclone() {
		SocketClient.instance = new SocketClient();
	}
	public static SocketClient getInstance() {
		return SocketClient.instance;
	}

	public final void connect(String host, int port) {
		System.out.println("connect to "+host+" port "+port);
		// A call while connected or connecting is ignored, so host and port keep their earlier
		// values.
		if (this.connected || this.connecting) {
			return;
		}
		System.out.println("connecting");
		this.connectThread = new Thread(new ConnectTask(this, host, port));
		this.connectThread.start();
		this.host = host;
		this.port = port;
		
	}

	static boolean isControlCommand(Packet cmd) {
		// These commands stay out of the pending queue and out of receivedCount.
		if(cmd.command==-27||cmd.command==-127||cmd.command==-102)
			return true;
		return false;
	}
	public final void send(Packet cmd) {
		Debug.trace();
		messageLog.add(cmd);
		if(pendingMessages.size()<200)
		{
			if(!isControlCommand(cmd))
			{
				pendingMessages.addElement(cmd);
			}
		}
		else
		{
			// Once 200 are held, the oldest is dropped first, even when the new packet is a
			// control command that is not added.
			pendingMessages.removeElementAt(0);
			if(!isControlCommand(cmd))
			{
				pendingMessages.addElement(cmd);
			}
		}
	}
	/**
	 * Writes every queued packet from begin to the end, then sends status 2, and empties the queue
	 * even if a write threw.
	 */
	public final void resendFrom(int begin)
	{
		try
		{
			for(int i=begin;i<pendingMessages.size();i++)
			{
				writeCommand((Packet)pendingMessages.elementAt(i));
			}
			sendSession((byte) 2);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		pendingMessages.removeAllElements();
	}
	public final void sendSession(byte status)
	{
		System.out.println("sendSession"+this.session);
		// Without a session there is nothing to resume, so sending and encryption are switched on
		// and nothing is written.
		if(this.session == null)
		{	
			this.sendable = true;
			this.encrypted = true;
			return;
		}
		Packet p;
		try {
			p = new Packet((byte) -127);
			p.writer().write(status);
			// Only status 0 writes a packet, carrying the session followed by sentCount and
			// receivedCount.
			if(status == 0)
			{
				p.writer().writeUTF(this.session);
				//so luong goi tin gui
				p.writer().writeInt(this.sentCount);
				//so luong goi tin nhan
				p.writer().writeInt(this.receivedCount);
				this.writeCommand(p);
			}
			System.out.println("gui len server da send= "+this.receivedCount+" da nhan = "+this.sentCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Writes a command byte, a 2-byte length and the payload, with every byte passing through
	 * encrypt in that order when encryption is on. A null payload goes out as length 0.
	 * Synchronized so frames from different threads do not interleave.
	 */
	private synchronized void writeCommand(Packet cmd) {
		byte[] buffer = cmd.getData();
		if (output == null) {
			return;
		}
		try {
			if (this.encrypted) {
				byte r = cmd.command;
				r = encrypt(r);
				output.writeByte(r);
			} else {
				output.writeByte(cmd.command);
			}
			if (buffer != null) {
				int bufferLen = buffer.length;
				byte r1;
				if (this.encrypted) {
					 // High byte, then low byte, matching the reader's order; e.g. a length of 300
					 // is sent as 0x01, 0x2C before encryption.
					 r1 = encrypt((byte) (bufferLen >> 8));
					output.writeByte(r1);
					r1 = encrypt((byte) bufferLen);
					output.writeByte(r1);
				} else {
					output.writeShort(bufferLen);
				}
				if (this.encrypted) {
					for (int i = 0; i < buffer.length; i++) {
						buffer[i] = encrypt(buffer[i]);
					}
				}
				output.write(buffer);
				bytesSent += 5 + buffer.length;
			} else {
				if (this.encrypted) {
					output.writeByte(encrypt((byte) 0));
					output.writeByte(encrypt((byte) 0));
				} else {
					output.writeShort(0);
				}
				bytesSent += 5;
			}
			output.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	private byte encrypt(byte i) {
		// XORs with the key byte at writeKeyIndex and wraps to 0 after the last byte; e.g. a
		// 3-byte key is used at positions 0,1,2,0. Requires key to be set.
		int r = (i & 0xFF)^ (this.key[writeKeyIndex++] & 0xFF);
		if (writeKeyIndex >= key.length)
			writeKeyIndex %= key.length;
		return (byte) r;
	}

	public final void onClose() {
		System.out.println("Đóng socket");
		closeConnection();
	}
	/**
	 * Does nothing while started is true. When offline and neither connecting nor resyncing, it
	 * waits at least 5 seconds after lastPingTime before starting a resync. After four retries, or
	 * with no session, it closes, forgets the session and connects fresh; otherwise it counts a
	 * retry and reconnects to resume. When connected, more than 15 seconds since the last incoming
	 * packet stops sending and reports the loss.
	 */
	public final void checkTimeout() {
		try
		{
		if (started)
			return;
		if (!connected||connecting) {
			if (connecting) {
				return;
			} 
			// Keeping these current while offline makes the idle count start from zero once
			// connected again.
			connectTime = lastActivityTime = System.currentTimeMillis();
			if (resyncing) {
				return;
			} 
			lastCheckTime = System.currentTimeMillis();
			elapsedSeconds = (int)(lastCheckTime - lastPingTime) / 1000;
			if (elapsedSeconds < 5) {
				return;
			} 
			resyncing = true;
			elapsedSeconds = 0;
			sendable = false;
			if(retryCount>=4||this.session == null)
			{
				this.onClose();
				sendable = true;
				//xoa bo thong tin phien khong load du lieu
				this.session = null;
				resumed = false;
				resyncing = false;
				this.connect(this.host, this.port);
			}
			else if(!connected)
			{
				retryCount++;
				this.connect(this.host, this.port);
			}
		} else {
			lastActivityTime = System.currentTimeMillis();
			idleSeconds = (int)(lastActivityTime - connectTime) / 1000;
			if (idleSeconds <=15) {
				return;
			}
			sendable = false;
			if(listener!=null)
			{
			// khoong ket noi tai thoi diem hien tai
			if(System.currentTimeMillis()-lastErrorTime>500)
			{
			if(!synced)
				listener.onDisconnected();
			lastCheckTime = lastPingTime = System.currentTimeMillis();
			elapsedSeconds = 0;
			}
			else
			{
			if(!synced)
				listener.onConnectFailed();
			}
			}
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Clears everything tied to one connection: key positions, key, encryption, flags, heartbeat
	 * and streams. The session, counters and pendingMessages survive so that a later resync can
	 * replay them.
	 */
	private void closeConnection() {
		System.out.println("mat ket noi da gui len tong cong "+this.sentCount+" nhan ve tong cong "+this.receivedCount);
		readKeyIndex=0;
        writeKeyIndex=0;
        lastCheckTime = lastPingTime = System.currentTimeMillis();
		connectTime = lastActivityTime = System.currentTimeMillis();
		try
		{
		this.encrypted = false;
		this.key = null;
		this.resyncing = false;
		this.connected = false;
		this.connecting = false;
		if (this.heartbeat != null) {
			heartbeat.stop();
			heartbeat = null;
		}
		// Closing output under the lock that writeCommand holds keeps a frame from being written
		// while the stream is closed.
		synchronized (this) {
			if (output != null) {
				output.close();
				output = null;
			}
		}
		if (input != null) {
			input.close();
			input = null;
		}
		readerThread = null;
		System.gc();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public final void clearSession() {
		this.session = null;
		this.resyncing = false;
	}

	static HeartbeatTimer getHeartbeat(SocketClient instance) {
		return instance.heartbeat;
	}

	static void setHeartbeat(SocketClient instance, HeartbeatTimer heartbeat) {
		instance.heartbeat = heartbeat;
	}

	static void setOutput(SocketClient instance, DataOutputStream output) {
		instance.output = output;
	}

	static MessageLog getMessageLog(SocketClient instance) {
		return instance.messageLog;
	}

	static void writeTo(SocketClient instance, Packet cmd) {
		instance.writeCommand(cmd);
	}

	static void closeFor(SocketClient instance) {
		instance.closeConnection();
	}

	static byte decrypt(SocketClient instance, byte b) {
		// Mirror of encrypt using readKeyIndex; key must be set first, which the -27 packet does
		// before encryption is turned on.
		int r = (b & 0xFF)^ (instance.key[instance.readKeyIndex++] & 0xFF);
		if (instance.readKeyIndex >= instance.key.length)
			 instance.readKeyIndex %=  instance.key.length;
		return (byte) r;
	}

	public static void clears()
	{
		// Until an instance is created again, getInstance returns null.
		instance=null;
		cancelled = false;
		closing = false;
	}
}
