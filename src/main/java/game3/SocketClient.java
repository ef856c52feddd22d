/*
 * Singleton TCP client that frames Packets as a command byte, a 2-byte length and a body,
 * optionally XORed with a rotating key. It keeps enough state to resume a session after a drop.
 * writeMessage writes frames under the instance lock, while ReaderTask consumes input and calls
 * decrypt. Sent non-control packets are kept in sendBuffer so resend can replay what the server
 * missed. When called periodically, checkTimeout tracks idleness and, after five seconds
 * disconnected, reconnects; once retryCount reaches 4 it drops the session.
 */
package game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SocketClient extends SocketBase implements Connection {
	private static SocketClient instance;
	private KeepAliveTimer keepAlive;
	private DataOutputStream output;
	public DataInputStream input;
	public ConnectionListener listener;
	public boolean connected;
	public boolean cancelled;
	private final MessageSender writer = new MessageSender(this);
	private Thread connectThread;
	public Thread worker;
	public int bytesSent;
	public int bytesReceived;
	boolean encrypted;
	boolean ready = true;
	public byte[] key = null;
	/**
	 * The inbound and outbound cipher streams keep separate positions in key; disconnect resets
	 * both to 0.
	 */
	private byte readKeyPos;
	private byte writeKeyPos;
	boolean reconnecting;
	boolean idle = true;
	long lastConnectTime;
	public String speedText = "";
	public int receivedCount;
	public int sentCount;
	int retryCount = 0;
	private int port;
	private String host;
	public static boolean cancelRequested;
	/**
	 * Holds sent non-control Packets, oldest first, at most 200.
	 */
	public Vector sendBuffer = new Vector();
	public String session;
	boolean syncing;
	boolean synced = true;
	public long lastActivityTime = System.currentTimeMillis();
	public long lastInputTime = System.currentTimeMillis();
	public long lastSyncTime = System.currentTimeMillis();
	public long lastTickTime = System.currentTimeMillis();
	public int idleSeconds = 0;
	public int elapsedSeconds;

	public static boolean stopped;

	public static void cinitclone() {
		SocketClient.instance = new SocketClient();
	}

	public SocketClient() {
		// Each construction starts its own HeartbeatTask thread.
		new Thread(new HeartbeatTask(this)).start();
	}

	public static SocketClient getInstance() {
		return SocketClient.instance;
	}

	@Override
	public final void connect(final String address, final int portNumber) {
		System.out.println(new StringBuffer("connect to ").append(address)
				.append(" port ").append(portNumber).toString());
		// The call is ignored while connected or while a cancel is pending. host and port are kept
		// for checkTimeout's reconnects.
		if (!this.connected && !this.cancelled) {
			System.out.println("connecting");
			(this.connectThread = new Thread(new ConnectTask(this, address, portNumber))).start();
			this.host = address;
			this.port = portNumber;
		}
	}

	static boolean isControlMessage(final Packet packet) {
		return packet.command == -27 || packet.command == -127 || packet.command == -102;
	}

	@Override
	public final void send(final Packet packet) {
		new StringBuffer(">>>>>>>>> SEND MSG: ").append(packet.command);
		Debug.trace();
		this.writer.send(packet);
		// At 200 entries the oldest is dropped even when the new packet is a control one that is
		// not added.
		if (this.sendBuffer.size() < 200) {
			if (!isControlMessage(packet)) {
				this.sendBuffer.addElement(packet);
			}
		} else {
			this.sendBuffer.removeElementAt(0);
			if (!isControlMessage(packet)) {
				this.sendBuffer.addElement(packet);
			}
		}
	}

	/**
	 * Buffered packets are written directly from index from onward. The buffer is emptied
	 * afterwards whether or not writing threw.
	 */
	public final void resend(final int from) {
		try {
			for (int i = from; i < this.sendBuffer.size(); ++i) {
				this.writeMessage((Packet) this.sendBuffer.elementAt(i));
			}
			this.sendSessionRequest((byte) 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.sendBuffer.removeAllElements();
	}

	public final void sendSessionRequest(final byte mode) {
		System.out.println("sendSession");
		// With no session nothing is sent; only ready and encrypted are set.
		if (this.session == null) {
			this.ready = true;
			this.encrypted = true;
			return;
		}
		try {
			final Packet packet = new Packet((byte) (-127));
			packet.getWriter().write(mode);
			// Only mode 0 writes a packet. It carries the session plus sentCount and receivedCount
			// for the server to compare with its own totals.
			if (mode == 0) {
				packet.getWriter().writeUTF(this.session);
				packet.getWriter().writeInt(this.sentCount);
				packet.getWriter().writeInt(this.receivedCount);
				this.writeMessage(packet);
			}
			System.out.println(new StringBuffer("gui len server da send= ")
					.append(this.receivedCount).append(" da nhan = ")
					.append(this.sentCount).toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one frame: command, 2-byte big-endian length, body. Holding the lock keeps frames
	 * from different threads from interleaving and keeps writeKeyPos in order. A null output, as
	 * after disconnect, makes the call a no-op.
	 */
	private synchronized void writeMessage(final Packet packet) {
		final byte[] data = packet.getData();
		if (this.output == null) {
			return;
		}
		try {
			if (this.encrypted) {
				final byte encrypt = this.encrypt(packet.command);
				this.output.writeByte(encrypt);
			} else {
				this.output.writeByte(packet.command);
			}
			if (data != null) {
				final int length = data.length;
				if (this.encrypted) {
					this.output.writeByte(this.encrypt((byte) (length >> 8)));
					this.output.writeByte(this.encrypt((byte) length));
				} else {
					this.output.writeShort(length);
				}
				if (this.encrypted) {
					for (int i = 0; i < data.length; ++i) {
						data[i] = this.encrypt(data[i]);
					}
				}
				this.output.write(data);
				// Five header bytes plus body, the same figure ReaderTask counts on receipt.
				this.bytesSent += 5 + data.length;
			} else {
				if (this.encrypted) {
					// A body-less packet still sends a zero length, passed through the cipher so
					// both sides' key positions stay in step.
					this.output.writeByte(this.encrypt((byte) 0));
					this.output.writeByte(this.encrypt((byte) 0));
				} else {
					this.output.writeShort(0);
				}
				this.bytesSent += 5;
			}
			this.output.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * XORs with key[writeKeyPos] and advances, wrapping at the key's end: a 3-byte key uses
	 * positions 0, 1, 2, 0, and so on. key must be set.
	 */
	private byte encrypt(final byte b) {
		final byte result = (byte) ((0xFF & this.key[this.writeKeyPos++]) ^ (0xFF & b));
		if (this.writeKeyPos >= this.key.length) {
			this.writeKeyPos %= this.key.length;
		}
		return result;
	}

	public final void onClosed() {
		System.out.println("Đóng socket");
		this.disconnect();
	}

	public final void checkTimeout() {
		try {
			// While idle is true no timing is done.
			if (this.idle) {
				return;
			}
			if (!this.connected || this.cancelled) {
				if (this.cancelled) {
					return;
				}
				this.lastInputTime = (this.lastActivityTime = System
						.currentTimeMillis());
				if (!this.syncing) {
					this.lastTickTime = System.currentTimeMillis();
					// Whole seconds since lastSyncTime: 5200 ms gives 5, which is enough to start
					// the attempt below.
					int elapsed = (int) (this.lastTickTime - this.lastSyncTime);
					elapsed /= 1000;
					this.elapsedSeconds = elapsed;
					if (this.elapsedSeconds >= 5) {
						this.syncing = true;
						this.elapsedSeconds = 0;
						this.ready = false;
						// Once retryCount has reached 4, or with no session to resume, the
						// connection is closed and a fresh one opened without a session.
						if (this.retryCount >= 4 || this.session == null) {
							this.onClosed();
							this.ready = true;
							this.session = null;
							this.reconnecting = false;
							this.syncing = false;
							this.connect(host, port);
						} else if (!this.connected) {
							this.retryCount += 1;
							this.connect(this.host, this.port);
						}
					}
				}
				return;
			} else {
				this.lastInputTime = System.currentTimeMillis();
				// More than 15 s without input marks the client not ready and applies the same 500
				// ms rule as ReaderTask.
				this.idleSeconds = (int) (this.lastInputTime - this.lastActivityTime) / 1000;
				if (this.idleSeconds > 15) {
					this.ready = false;
					if (this.listener != null) {
						if (System.currentTimeMillis() - lastConnectTime > 500L) {
							if (!this.synced) {
								this.listener.onDisconnected();
							}
							this.lastSyncTime = (this.lastTickTime = System.currentTimeMillis());
							this.elapsedSeconds = 0;
						} else if (!this.synced) {
							this.listener.onConnectFailed();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets cipher positions, key, flags and timers, stops the keep-alive timer and closes both
	 * streams.
	 */
	private void disconnect() {
		System.out
				.println(new StringBuffer("mat ket noi da gui len tong cong ")
						.append(this.sentCount).append(" nhan ve tong cong ")
						.append(this.receivedCount).toString());
		final byte readKeyPos = 0;
		this.readKeyPos = readKeyPos;
		this.writeKeyPos = readKeyPos;
		this.lastSyncTime = (this.lastTickTime = System.currentTimeMillis());
		this.lastActivityTime = (this.lastInputTime = System.currentTimeMillis());
		try {
			this.encrypted = false;
			this.key = null;
			this.syncing = false;
			this.connected = false;
			this.cancelled = false;
			if (this.keepAlive != null) {
				this.keepAlive.stop();
				this.keepAlive = null;
			}
			// Taking the writeMessage lock means output is not closed in the middle of a frame.
			synchronized (this) {
				if (this.output != null) {
					this.output.close();
					this.output = null;
				}
			}
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
			this.worker = null;
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void clearSession() {
		this.session = null;
		this.syncing = false;
	}

	/**
	 * These static accessors give other classes in the package reach into private members.
	 */
	static KeepAliveTimer getKeepAlive(final SocketClient socketClient) {
		return socketClient.keepAlive;
	}

	static void setKeepAlive(final SocketClient socketClient, final KeepAliveTimer timer) {
		socketClient.keepAlive = timer;
	}

	static void setOutput(final SocketClient socketClient, final DataOutputStream stream) {
		socketClient.output = stream;
	}

	static MessageSender getSender(final SocketClient socketClient) {
		return socketClient.writer;
	}

	static void writeDirect(final SocketClient socketClient, final Packet packet) {
		socketClient.writeMessage(packet);
	}

	static void closeConnection(final SocketClient socketClient) {
		socketClient.disconnect();
	}

	/**
	 * Mirrors encrypt on the read side using readKeyPos. Because XOR undoes itself, one key serves
	 * both directions.
	 */
	static byte decrypt(final SocketClient socketClient, final byte b) {
		final byte result = (byte) ((0xFF & socketClient.key[socketClient.readKeyPos++]) ^ (0xFF & b));
		if (socketClient.readKeyPos >= socketClient.key.length) {
			socketClient.readKeyPos %= socketClient.key.length;
		}
		return result;
	}

	/**
	 * getInstance returns null from here until cinitclone runs again.
	 */
	public static void clears() {
		SocketClient.instance = null;
		SocketClient.cancelRequested = false;
		SocketClient.stopped = false;
	}

	static {
		Static.regClass(62);
		// Creating the instance here starts its heartbeat thread as soon as the class loads.
		SocketClient.cinitclone();
	}
}
