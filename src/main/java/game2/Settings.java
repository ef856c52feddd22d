/*
 * Holds a single shared client connection: socket streams, connection flags, traffic counters and
 * the XOR key. It also frames outgoing messages as a command byte, a 2-byte length and a body.
 * Outgoing packets are queued in SendQueue, and up to 200 non-control packets are kept in
 * pendingMessages so they can be replayed after a resync. Separate read and write key positions
 * step through the same key, which MessageReader installs, and both are reset to 0 whenever the
 * connection is torn down. checkConnection runs the reconnect policy: after 5 seconds disconnected
 * it retries with the saved session up to 4 times, then starts a fresh session.
 */
package game2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Settings extends BaseClient
  implements Connection
{
  private static Settings instance;
  private DataOutputStream output;
  public DataInputStream input;
  public ConnectionListener listener;
  private SocketWorker worker;
  public boolean connected;
  public boolean closing;
  private Thread connectThread;
  public Thread thread;
  public int bytesSent;
  public int bytesReceived;
  boolean encrypted;
  public boolean active = true;
  public byte[] key = null;
  private byte readKeyPos;
  private byte writeKeyPos;
  boolean pendingReset;
  public boolean idle = true;
  public long lastSendTime;
  public String memoryUsage = "";
  public int receivedCount;
  public int sentCount;
  public int retryCount = 0;
  private int port;
  private String host;
  public static boolean cancelled;
  public Vector pendingMessages = new Vector();
  public String sessionId;
  public boolean reconnecting;
  public boolean synced = true;
  public long sessionStartTime = System.currentTimeMillis();
  public long lastActivityTime = System.currentTimeMillis();
  public long lastSyncTime = System.currentTimeMillis();
  public long lastTickTime = System.currentTimeMillis();
  public int idleSeconds = 0;
  public int waitSeconds;
  public static boolean shutdown;
  private final SendQueue sendQueue = new SendQueue(this);

  static
  {
    Static.regClass(62);
    cinitclone();
  }

  public static void cinitclone()
  {
    instance = new Settings();
  }

  /**
   * Each construction starts a ConnectionLoop thread, including the singleton built in the static
   * initializer.
   */
  public Settings()
  {
    new Thread(new ConnectionLoop(this)).start();
  }

  public static Settings getInstance()
  {
    return instance;
  }

  /**
   * Ignored while connected or closing. The host and port are saved for the retries in
   * checkConnection.
   */
  public final void connect(String serverHost, int serverPort)
  {
    System.out.println(new StringBuffer().append("connect to ").append(serverHost).append(" port ").append(serverPort).toString());
    if ((this.connected) || (this.closing)) {
      return;
    }
    System.out.println("connecting");
    this.connectThread = new Thread(new ConnectTask(this, serverHost, serverPort));
    this.connectThread.start();
    this.host = serverHost;
    this.port = serverPort;
  }

  static boolean isControlMessage(Packet packet)
  {
    if ((packet.command == -27) || (packet.command == -127) || (packet.command == -102)) {
      return true;
    }
    return false;
  }

  /**
   * Once 200 packets are retained, the oldest is dropped, so a resync can replay at most the last
   * 200 non-control packets.
   */
  public final void send(Packet packet)
  {
    new StringBuffer().append(">>>>>>>>> SEND MSG: ").append(packet.command);
    Debug.log();
    this.sendQueue.enqueue(packet);
    if (!isControlMessage(packet))
    {
      if (this.pendingMessages.size() >= 200)
        this.pendingMessages.removeElementAt(0);
      this.pendingMessages.addElement(packet);
    }
  }

  /**
   * Writes directly, bypassing the send queue. The retained list is cleared afterwards even if a
   * write failed.
   */
  public final void resendFrom(int startIndex)
  {
    try
    {
      for (int i = startIndex; i < this.pendingMessages.size(); i++) {
        writeMessage((Packet)this.pendingMessages.elementAt(i));
      }
      sendSync((byte)2);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.pendingMessages.removeAllElements();
  }

  public final void sendSync(byte mode)
  {
    System.out.println(new StringBuffer().append("sendSession").append(this.sessionId).toString());
    // Without a session id there is nothing to restore, so the client is marked active and
    // encrypted and nothing is sent.
    if (this.sessionId == null)
    {
      this.active = true;
      this.encrypted = true;
      return;
    }
    try
    {
      Packet packet;
      (packet = new Packet((byte)-127)).writer().write(mode);
      if (mode == 0)
      {
        packet.writer().writeUTF(this.sessionId);
        packet.writer().writeInt(this.sentCount);
        packet.writer().writeInt(this.receivedCount);
        writeMessage(packet);
      }
      System.out.println(new StringBuffer().append("gui len server da send= ").append(this.receivedCount).append(" da nhan = ").append(this.sentCount).toString());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized so frames from different threads never interleave and writeKeyPos advances in
   * frame order. When output is null, the packet is dropped silently.
   */
  private synchronized void writeMessage(Packet packet)
  {
    byte[] data = packet.getData();
    if (this.output == null) {
      return;
    }
    try
    {
      if (this.encrypted)
      {
        int cmd = encryptByte(packet.command);
        this.output.writeByte(cmd);
      }
      else {
        this.output.writeByte(packet.command);
      }

      if (data != null)
      {
        int length = data.length;
        int lengthByte;
        if (this.encrypted)
        {
          // The length goes out big-endian. For example, 300 is sent as 0x01 then 0x2C.
          // MessageReader reads it as unsigned 16-bit, so a body must stay under 65536 bytes.
          lengthByte = encryptByte((byte)(length >> 8));
          this.output.writeByte(lengthByte);
          lengthByte = encryptByte((byte)length);
          this.output.writeByte(lengthByte);
        }
        else {
          this.output.writeShort(length);
        }

        int i;
        if (this.encrypted)
          for (i = 0; i < data.length; i++) {
            data[i] = encryptByte(data[i]);
          }

        this.output.write(data);

        this.bytesSent += 5 + data.length;
      }
      else
      {
        if (this.encrypted)
        {
          this.output.writeByte(encryptByte((byte)0));
          this.output.writeByte(encryptByte((byte)0));
        }
        else {
          this.output.writeShort(0);
        }

        this.bytesSent += 5;
      }

      this.output.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * XORs with the key byte at writeKeyPos, which wraps modulo the key length. For example, with a
   * 3-byte key, positions run 0, 1, 2, 0. Because XOR is its own inverse, decryptByte at the same
   * position restores the byte.
   */
  private byte encryptByte(byte value)
  {
    byte result = (byte)(this.key[(this.writeKeyPos++)] & 0xFF ^ value & 0xFF);
    if (this.writeKeyPos >= this.key.length) {
      this.writeKeyPos = (byte)(this.writeKeyPos % this.key.length);
    }
    return result;
  }

  public final void onSocketClosed()
  {
    System.out.println("Đóng socket");
    resetConnection();
  }

  public final void checkConnection()
  {
    try
    {
      if (this.idle)
        return;
      if ((!this.connected) || (this.closing))
      {
        if (this.closing) return;

        this.lastActivityTime = (this.sessionStartTime = System.currentTimeMillis());

        if (this.reconnecting)
          return;

        this.lastTickTime = System.currentTimeMillis();

        // Seconds since lastSyncTime. A retry starts only once 5 have passed.
        this.waitSeconds = ((int)(this.lastTickTime - this.lastSyncTime) / 1000);
        if (this.waitSeconds < 5)
          return;

        this.reconnecting = true;
        this.waitSeconds = 0;
        this.active = false;

        // After 4 retries, or with no session, resuming is abandoned: the session is dropped and a
        // fresh connect follows. Because reconnecting is false, handleKeyCommand will then store
        // the new session id.
        if ((this.retryCount >= 4) || (this.sessionId == null))
        {
          onSocketClosed();

          this.active = true;
          this.sessionId = null;
          this.pendingReset = false;
          this.reconnecting = false;
          connect(this.host, this.port);

          return;
        }if (!this.connected)
        {
          String retryHost = this.host;
          int retryPort = this.port;
          this.retryCount += 1;
          connect(retryHost, retryPort);
        } return;
      }

      this.lastActivityTime = System.currentTimeMillis();
      // sessionStartTime is refreshed by MessageReader for each delivered message, so this counts
      // seconds without traffic. Above 15, the client is marked inactive.
      this.idleSeconds = ((int)(this.lastActivityTime - this.sessionStartTime) / 1000);
      if (this.idleSeconds <= 15)
        return;
      this.active = false;
      if (this.listener != null)
      {
        if (System.currentTimeMillis() - this.lastSendTime > 500L)
        {
          if (!this.synced) {
            this.listener.onDisconnected();
          }
          this.lastTickTime = (this.lastSyncTime = System.currentTimeMillis());
          this.waitSeconds = 0;
        }
        else {
          if (!this.synced) {
            this.listener.onConnectFailed();
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void resetConnection()
  {
    System.out.println(new StringBuffer().append("mat ket noi da gui len tong cong ").append(this.sentCount).append(" nhan ve tong cong ").append(this.receivedCount).toString());
    // Both positions restart at 0 so the next key exchange starts aligned with the server.
    this.readKeyPos = (this.writeKeyPos = 0);
    this.lastTickTime = (this.lastSyncTime = System.currentTimeMillis());
    this.lastActivityTime = (this.sessionStartTime = System.currentTimeMillis());
    try
    {
      this.encrypted = false;
      this.key = null;
      this.reconnecting = false;
      this.connected = false;
      this.closing = false;

      if (this.worker != null)
      {
        this.worker.close();
        this.worker = null;
      }

      // Uses the same lock as writeMessage, so a frame is never written to a stream while it is
      // being closed.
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

      this.thread = null;
      System.gc();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void clearSession()
  {
    this.sessionId = null;
    this.reconnecting = false;
  }

  static SocketWorker getWorker(Settings client)
  {
    return client.worker;
  }

  static void setWorker(Settings client, SocketWorker socketWorker)
  {
    client.worker = socketWorker;
  }

  static void setOutput(Settings client, DataOutputStream out)
  {
    client.output = out;
  }

  static SendQueue getSendQueue(Settings client)
  {
    return client.sendQueue;
  }

  static void writeMessageTo(Settings client, Packet packet)
  {
    client.writeMessage(packet);
  }

  static void resetConnectionOf(Settings client)
  {
    client.resetConnection();
  }

  /**
   * Mirror of encryptByte for incoming bytes, using its own readKeyPos.
   */
  static byte decryptByte(Settings client, byte value)
  {
    byte result = (byte)(client.key[(client.readKeyPos++)] & 0xFF ^ value & 0xFF);
    if (client.readKeyPos >= client.key.length) {
      client.readKeyPos = (byte)(client.readKeyPos % client.key.length);
    }
    return result;
  }

  public static void clears()
  {
    // getInstance returns null until cinitclone runs again.
    instance = null;
    cancelled = false;
    shutdown = false;
  }
}
