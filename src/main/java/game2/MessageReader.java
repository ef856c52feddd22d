package game2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageReader
  implements Runnable
{
  private Settings client;

  MessageReader(Settings paramSettings)
  {
    this.client = paramSettings;
  }

  public final void run()
  {
    try {
      while (this.client.connected) {
        byte b = this.client.input.readByte();
        if (this.client.encrypted) {
          b = Settings.decryptByte(this.client, b);
        }
        Packet localPacket;
        // these commands carry a 4-byte length and a body that is never decrypted
        if ((b == -120) || (b == -31) || (b == -41) || (b == -60) || (b == -92))
        {
          int k = this.client.input.readInt();
          byte[] arrayOfByte = readBody(k);
          int i4 = arrayOfByte.length;
          this.client.bytesReceived += i4 + 5;
          localPacket = new Packet(b, arrayOfByte);
          if (!Settings.isControlMessage(localPacket)) this.client.receivedCount += 1;
          new StringBuffer().append("nhan duoc cmd ").append(b).append(" o vi tri so ").append(this.client.receivedCount);
          Debug.log();
        } else {
          int i1;
          if (this.client.encrypted)
          {
            byte m = this.client.input.readByte();
            byte n = this.client.input.readByte();
            i1 = (Settings.decryptByte(this.client, m) & 0xFF) << 8 | Settings.decryptByte(this.client, n) & 0xFF;
          }
          else {
            i1 = this.client.input.readUnsignedShort();
          }
          byte[] arrayOfByte = new byte[i1];
          int i2 = 0; int i3 = 0;
          while ((i2 != -1) && (i3 < i1))
          {
            if ((i2 = this.client.input.read(arrayOfByte, i3, i1 - i3)) > 0)
            {
              i3 += i2;
              this.client.bytesReceived += i3 + 5;
              int i4 = Settings.getInstance().bytesReceived + Settings.getInstance().bytesSent;
              this.client.memoryUsage = new StringBuffer().append(i4 / 1024).append(".").append(i4 % 1024 / 102).append("Kb").toString();
            }
          }
          if (i3 < i1) {
            throw new IOException(new StringBuffer().append("message truncated at ").append(i3).append(" of ").append(i1).toString());
          }
          if (this.client.encrypted) for (int i4 = 0; i4 < arrayOfByte.length; i4++) arrayOfByte[i4] = Settings.decryptByte(this.client, arrayOfByte[i4]);

          localPacket = new Packet(b, arrayOfByte);
          if (!Settings.isControlMessage(localPacket)) this.client.receivedCount += 1;
          new StringBuffer().append("nhan duoc cmd ").append(b).append(" o vi tri so ").append(this.client.receivedCount);
          Debug.log();
        }

        new StringBuffer().append("cmd message= ").append(localPacket.command);
        Debug.log();

        if (localPacket == null) {
          break;
        }
        try
        {
          if (localPacket.command == -27) {
            handleKeyCommand(localPacket);
          } else if (localPacket.command == -127) {
            handleSyncCommand(localPacket);
          } else {
            this.client.listener.onMessage(localPacket);
            this.client.lastActivityTime = (this.client.sessionStartTime = System.currentTimeMillis()); this.client.idleSeconds = 0;
          }
        } catch (Exception localException2) {
          localException2.printStackTrace();
        }
      }
    } catch (Exception localException1) {
    }
    if (this.client.connected) {
      if (this.client.listener != null) {
        if (System.currentTimeMillis() - this.client.lastSendTime > 500L)
        {
          if (!this.client.synced) this.client.listener.onDisconnected();

          this.client.lastTickTime = (this.client.lastSyncTime = System.currentTimeMillis());
          this.client.waitSeconds = 0;
        } else if (!this.client.synced) {
          this.client.listener.onConnectFailed();
        }
        this.client.reconnecting = false;
      }

      if (Settings.getWorker(this.client) != null)
        Settings.resetConnectionOf(this.client);
    }
  }

  private byte[] readBody(int length)
    throws IOException
  {
    if (length < 0) {
      throw new IOException(new StringBuffer().append("invalid length ").append(length).toString());
    }
    int chunk = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buf = new byte[chunk];
    int total = 0;
    while (total < length) {
      int n = this.client.input.read(buf, 0, Math.min(buf.length, length - total));
      if (n == -1) throw new IOException(new StringBuffer().append("message truncated at ").append(total).append(" of ").append(length).toString());
      if (n > 0) {
        out.write(buf, 0, n);
        total += n;
      }
    }
    return out.toByteArray();
  }

  private void handleSyncCommand(Packet paramPacket) {
    try {
      byte b = paramPacket.input().readByte();
      System.out.println(new StringBuffer().append("dong bo du lieu r= ").append(b).toString());
      if (b == 0)
      {
        this.client.synced = false;

        if (System.currentTimeMillis() - this.client.lastSendTime > 500L)
          this.client.listener.onDisconnected();
        else {
          this.client.listener.onConnectFailed();
        }
        this.client.onSocketClosed();
      }

      if (b == 1)
      {
        for (int i = 0; i < this.client.pendingMessages.size(); i++) {
          Packet localPacket = (Packet)this.client.pendingMessages.elementAt(i);
          System.out.println(new StringBuffer().append("mss luu lai = ").append(localPacket.command).toString());
        }
        this.client.synced = true;

        int i = paramPacket.input().readInt();
        int j = paramPacket.input().readInt();
        System.out.println(new StringBuffer().append(" 1 ..... sv nhan duoc ").append(i).append(" server tra ve ").append(j).toString());
        System.out.println(new StringBuffer().append(" 2 ..... client send len ").append(this.client.sentCount).append(" client nhan duoc ").append(this.client.receivedCount).toString());
        if (i != this.client.sentCount)
        {
          i = this.client.pendingMessages.size() - (this.client.sentCount - i);
          if (i < 0) i = 0;
          System.out.println(new StringBuffer().append("index= ").append(i).toString());
          this.client.resendFrom(i);
        }

      }

      if (b == 2)
      {
        this.client.active = true;
        this.client.receivedCount = 0;
        this.client.sentCount = 0;
        this.client.pendingMessages.removeAllElements();
      }

      System.out.println(new StringBuffer().append("reconnect ok=").append(this.client.synced).toString());
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  private void handleKeyCommand(Packet paramPacket)
    throws IOException
  {
    byte b = paramPacket.input().readByte();
    System.out.println(new StringBuffer().append("keysize= ").append(b).toString());
    if (b != 0) {
      this.client.key = new byte[b];
      for (int i = 0; i < b; i++) {
        this.client.key[i] = paramPacket.input().readByte();
      }
      // each key byte is chained with the one before it
      for (int i = 0; i < this.client.key.length - 1; i++) {
        this.client.key[(i + 1)] ^= this.client.key[i];
      }
      this.client.encrypted = true;
      String str = paramPacket.input().readUTF();
      if (!this.client.reconnecting) this.client.sessionId = str;
    }

    if (this.client.reconnecting) this.client.sendSync((byte)0);
  }
}
