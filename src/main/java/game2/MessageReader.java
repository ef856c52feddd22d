/*
 * Reads framed messages from the client's socket stream on its own thread and hands each one to
 * the client's listener, except the two commands that run the key exchange and session resync. A
 * frame is a command byte and then either a 4-byte length with an undecrypted body or a 2-byte
 * length with a body decrypted byte by byte. Decryption goes through Settings.decryptByte, which
 * advances the client's shared read key position, so bytes must be decrypted exactly once and in
 * arrival order. When reading fails while the client still counts as connected, the listener is
 * notified and the connection is torn down.
 */
package game2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageReader
  implements Runnable
{
  private Settings client;

  MessageReader(Settings settings)
  {
    this.client = settings;
  }

  public final void run()
  {
    try {
      // The loop ends when resetConnection clears connected, or when a read throws (including
      // EOFException at end of stream) into the outer catch.
      while (this.client.connected) {
        byte command = this.client.input.readByte();
        if (this.client.encrypted) {
          // Decrypting the command advances the read key position by one, so this must happen
          // before any length or body byte is decrypted.
          command = Settings.decryptByte(this.client, command);
        }
        Packet packet;
        // these commands carry a 4-byte length and a body that is never decrypted
        if ((command == -120) || (command == -31) || (command == -41) || (command == -60) || (command == -92))
        {
          int length = this.client.input.readInt();
          byte[] body = readBody(length);
          int bodyLength = body.length;
          // The 5 covers the command byte plus the 4-byte length.
          this.client.bytesReceived += bodyLength + 5;
          packet = new Packet(command, body);
          // Control commands (-27, -127, -102) are not counted, so receivedCount only tracks
          // messages that sendSync later reports to the server.
          if (!Settings.isControlMessage(packet)) this.client.receivedCount += 1;
          new StringBuffer().append("nhan duoc cmd ").append(command).append(" o vi tri so ").append(this.client.receivedCount);
          Debug.log();
        } else {
          int length;
          if (this.client.encrypted)
          {
            byte high = this.client.input.readByte();
            byte low = this.client.input.readByte();
            // The masks stop sign extension. For example, decrypted bytes 0x01 and 0x2C give (1 <<
            // 8) | 44 = 300.
            length = (Settings.decryptByte(this.client, high) & 0xFF) << 8 | Settings.decryptByte(this.client, low) & 0xFF;
          }
          else {
            // An unencrypted length is unsigned, from 0 to 65535.
            length = this.client.input.readUnsignedShort();
          }
          byte[] data = new byte[length];
          int count = 0; int read = 0;
          // A zero-byte read just loops again. Only -1 (end of stream) ends the loop early.
          while ((count != -1) && (read < length))
          {
            if ((count = this.client.input.read(data, read, length - read)) > 0)
            {
              read += count;
              this.client.bytesReceived += read + 5;
              int totalBytes = Settings.getInstance().bytesReceived + Settings.getInstance().bytesSent;
              // Sums the singleton's counters. For example, 2560 bytes gives 2560/1024 = 2 and
              // (2560%1024)/102 = 5, so "2.5Kb".
              this.client.memoryUsage = new StringBuffer().append(totalBytes / 1024).append(".").append(totalBytes % 1024 / 102).append("Kb").toString();
            }
          }
          // This is reached only when the stream ended before the declared length.
          if (read < length) {
            throw new IOException(new StringBuffer().append("message truncated at ").append(read).append(" of ").append(length).toString());
          }
          // The body is decrypted only after it has been fully read, keeping key positions in the
          // same order the sender used.
          if (this.client.encrypted) for (int i = 0; i < data.length; i++) data[i] = Settings.decryptByte(this.client, data[i]);

          packet = new Packet(command, data);
          if (!Settings.isControlMessage(packet)) this.client.receivedCount += 1;
          new StringBuffer().append("nhan duoc cmd ").append(command).append(" o vi tri so ").append(this.client.receivedCount);
          Debug.log();
        }

        new StringBuffer().append("cmd message= ").append(packet.command);
        Debug.log();

        if (packet == null) {
          break;
        }
        // An exception from a single handler is printed and the read loop keeps going.
        try
        {
          if (packet.command == -27) {
            handleKeyCommand(packet);
          } else if (packet.command == -127) {
            handleSyncCommand(packet);
          } else {
            this.client.listener.onMessage(packet);
            // Refreshing sessionStartTime restarts the 15-second idle check in checkConnection.
            this.client.lastActivityTime = (this.client.sessionStartTime = System.currentTimeMillis()); this.client.idleSeconds = 0;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
    }
    // If the last send was more than 500 ms ago, the listener gets onDisconnected (only when not
    // synced) and the reconnect wait timers restart. Otherwise an unsynced client gets
    // onConnectFailed.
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

  /**
   * Reads exactly length bytes in chunks of at most 8192, so memory grows with the data actually
   * received rather than with the declared length. For example, a length of 20000 takes at least
   * three reads of 8192, 8192 and 3616 bytes. A length of 0 returns an empty array.
   */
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

  /**
   * Status 0 means the server refused to resume, 1 means it resumed and reports its counters, and
   * 2 means a fresh session, which zeroes the counters and clears pending messages.
   */
  private void handleSyncCommand(Packet packet) {
    try {
      byte status = packet.input().readByte();
      System.out.println(new StringBuffer().append("dong bo du lieu r= ").append(status).toString());
      if (status == 0)
      {
        this.client.synced = false;

        if (System.currentTimeMillis() - this.client.lastSendTime > 500L)
          this.client.listener.onDisconnected();
        else {
          this.client.listener.onConnectFailed();
        }
        // resetConnection clears connected, so run's loop stops at its next check.
        this.client.onSocketClosed();
      }

      if (status == 1)
      {
        for (int i = 0; i < this.client.pendingMessages.size(); i++) {
          Packet pending = (Packet)this.client.pendingMessages.elementAt(i);
          System.out.println(new StringBuffer().append("mss luu lai = ").append(pending.command).toString());
        }
        this.client.synced = true;

        int serverReceived = packet.input().readInt();
        int serverSent = packet.input().readInt();
        System.out.println(new StringBuffer().append(" 1 ..... sv nhan duoc ").append(serverReceived).append(" server tra ve ").append(serverSent).toString());
        System.out.println(new StringBuffer().append(" 2 ..... client send len ").append(this.client.sentCount).append(" client nhan duoc ").append(this.client.receivedCount).toString());
        if (serverReceived != this.client.sentCount)
        {
          // Converts the server's count into an index into pendingMessages. For example, sentCount
          // 50, serverReceived 47 and 10 pending give 10 - 3 = 7, so entries 7 to 9 are resent.
          // The index is clamped to 0 when more messages are missing than are retained.
          serverReceived = this.client.pendingMessages.size() - (this.client.sentCount - serverReceived);
          if (serverReceived < 0) serverReceived = 0;
          System.out.println(new StringBuffer().append("index= ").append(serverReceived).toString());
          this.client.resendFrom(serverReceived);
        }

      }

      if (status == 2)
      {
        this.client.active = true;
        this.client.receivedCount = 0;
        this.client.sentCount = 0;
        this.client.pendingMessages.removeAllElements();
      }

      System.out.println(new StringBuffer().append("reconnect ok=").append(this.client.synced).toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Key packet: a size byte, that many key bytes, then a UTF session id. A size of 0 installs no
   * key and leaves encryption as it was.
   */
  private void handleKeyCommand(Packet packet)
    throws IOException
  {
    byte keySize = packet.input().readByte();
    System.out.println(new StringBuffer().append("keysize= ").append(keySize).toString());
    if (keySize != 0) {
      this.client.key = new byte[keySize];
      for (int i = 0; i < keySize; i++) {
        this.client.key[i] = packet.input().readByte();
      }
      // each key byte is chained with the one before it
      for (int i = 0; i < this.client.key.length - 1; i++) {
        this.client.key[(i + 1)] ^= this.client.key[i];
      }
      this.client.encrypted = true;
      String sessionId = packet.input().readUTF();
      // On a reconnect the earlier session id is kept, so sendSync(0) can ask the server to
      // restore that session.
      if (!this.client.reconnecting) this.client.sessionId = sessionId;
    }

    if (this.client.reconnecting) this.client.sendSync((byte)0);
  }
}
