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

  public Settings()
  {
    new Thread(new ConnectionLoop(this)).start();
  }

  public static Settings getInstance()
  {
    return instance;
  }

  public final void connect(String paramString, int paramInt)
  {
    System.out.println(new StringBuffer().append("connect to ").append(paramString).append(" port ").append(paramInt).toString());
    if ((this.connected) || (this.closing)) {
      return;
    }
    System.out.println("connecting");
    this.connectThread = new Thread(new ConnectTask(this, paramString, paramInt));
    this.connectThread.start();
    this.host = paramString;
    this.port = paramInt;
  }

  static boolean isControlMessage(Packet paramPacket)
  {
    if ((paramPacket.command == -27) || (paramPacket.command == -127) || (paramPacket.command == -102)) {
      return 1 != 0;
    }
    return 0 != 0;
  }

  public final void send(Packet paramPacket)
  {
    new StringBuffer().append(">>>>>>>>> SEND MSG: ").append(paramPacket.command);
    Debug.log();
    this.sendQueue.enqueue(paramPacket);
    if (!isControlMessage(paramPacket))
    {
      if (this.pendingMessages.size() >= 200)
        this.pendingMessages.removeElementAt(0);
      this.pendingMessages.addElement(paramPacket);
    }
  }

  public final void resendFrom(int paramInt)
  {
    try
    {
      for (int i = paramInt; i < this.pendingMessages.size(); i++) {
        writeMessage((Packet)this.pendingMessages.elementAt(i));
      }
      sendSync((byte)2);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    this.pendingMessages.removeAllElements();
  }

  public final void sendSync(byte paramByte)
  {
    System.out.println(new StringBuffer().append("sendSession").append(this.sessionId).toString());
    if (this.sessionId == null)
    {
      this.active = true;
      this.encrypted = true;
      return;
    }
    try
    {
      Packet localPacket;
      (localPacket = new Packet((byte)-127)).writer().write(paramByte);
      if (paramByte == 0)
      {
        localPacket.writer().writeUTF(this.sessionId);
        localPacket.writer().writeInt(this.sentCount);
        localPacket.writer().writeInt(this.receivedCount);
        writeMessage(localPacket);
      }
      System.out.println(new StringBuffer().append("gui len server da send= ").append(this.receivedCount).append(" da nhan = ").append(this.sentCount).toString());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  private synchronized void writeMessage(Packet paramPacket)
  {
    byte[] arrayOfByte = paramPacket.getData();
    if (this.output == null) {
      return;
    }
    try
    {
      if (this.encrypted)
      {
        int i = encryptByte(paramPacket.command);
        this.output.writeByte(i);
      }
      else {
        this.output.writeByte(paramPacket.command);
      }

      if (arrayOfByte != null)
      {
        int j = arrayOfByte.length;
        int k;
        if (this.encrypted)
        {
          k = encryptByte((byte)(j >> 8));
          this.output.writeByte(k);
          k = encryptByte((byte)j);
          this.output.writeByte(k);
        }
        else {
          this.output.writeShort(j);
        }

        int i;
        if (this.encrypted)
          for (i = 0; i < arrayOfByte.length; i++) {
            arrayOfByte[i] = encryptByte(arrayOfByte[i]);
          }

        this.output.write(arrayOfByte);

        this.bytesSent += 5 + arrayOfByte.length;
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
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  private byte encryptByte(byte paramByte)
  {
    byte b = (byte)(this.key[(this.writeKeyPos++)] & 0xFF ^ paramByte & 0xFF);
    if (this.writeKeyPos >= this.key.length) {
      this.writeKeyPos = (byte)(this.writeKeyPos % this.key.length);
    }
    return b;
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

        this.waitSeconds = ((int)(this.lastTickTime - this.lastSyncTime) / 1000);
        if (this.waitSeconds < 5)
          return;

        this.reconnecting = true;
        this.waitSeconds = 0;
        this.active = false;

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
          String str = this.host;
          int i = this.port;
          this.retryCount += 1;
          connect(str, i);
        } return;
      }

      this.lastActivityTime = System.currentTimeMillis();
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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  private void resetConnection()
  {
    System.out.println(new StringBuffer().append("mat ket noi da gui len tong cong ").append(this.sentCount).append(" nhan ve tong cong ").append(this.receivedCount).toString());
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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void clearSession()
  {
    this.sessionId = null;
    this.reconnecting = false;
  }

  static SocketWorker getWorker(Settings paramSettings)
  {
    return paramSettings.worker;
  }

  static void setWorker(Settings paramSettings, SocketWorker paramSocketWorker)
  {
    paramSettings.worker = paramSocketWorker;
  }

  static void setOutput(Settings paramSettings, DataOutputStream paramDataOutputStream)
  {
    paramSettings.output = paramDataOutputStream;
  }

  static SendQueue getSendQueue(Settings paramSettings)
  {
    return paramSettings.sendQueue;
  }

  static void writeMessageTo(Settings paramSettings, Packet paramPacket)
  {
    paramSettings.writeMessage(paramPacket);
  }

  static void resetConnectionOf(Settings paramSettings)
  {
    paramSettings.resetConnection();
  }

  static byte decryptByte(Settings paramSettings, byte paramByte)
  {
    byte b = (byte)(paramSettings.key[(paramSettings.readKeyPos++)] & 0xFF ^ paramByte & 0xFF);
    if (paramSettings.readKeyPos >= paramSettings.key.length) {
      paramSettings.readKeyPos = (byte)(paramSettings.readKeyPos % paramSettings.key.length);
    }
    return b;
  }

  public static void clears()
  {
    instance = null;
    cancelled = false;
    shutdown = false;
  }
}
