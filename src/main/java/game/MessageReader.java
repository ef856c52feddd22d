/*
 * Reads frames from the connection's input stream on its own thread until connected turns false or
 * a read throws. Five commands carry a four-byte length and an unencrypted payload. All others
 * carry a two-byte length and a payload that is decrypted with the shared key when encryption is
 * on. Command -27 installs the key and session id, -127 drives session resync and replay, and
 * every other command goes to the listener and resets the idle timer. If the loop ends while the
 * connection is still flagged connected, it notifies the listener and resets the connection.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageReader
    implements Runnable
{
    public void run()
    {
        try
        {
            while(connection.connected)
            {
                byte msgCmd = connection.dis.readByte();
                if(connection.encrypted)
                {
                    // The command byte is decrypted first, so it takes the next key position, in
                    // the same order writePacket uses.
                    msgCmd = ChatConnection.decryptByte(connection, msgCmd);
                }
                boolean isSpecial = false;
                // these commands carry an int length and an unencrypted payload
                if(msgCmd == -120 || msgCmd == -31 || msgCmd == -41 || msgCmd == -60 || msgCmd == -92)
                {
                    isSpecial = true;
                }
                byte msgData[];
                int msgLen;
                int totalRead;
                if(isSpecial)
                {
                    // The length is read in plain form and the payload is never decrypted, so
                    // these frames advance no key positions.
                    msgLen = connection.dis.readInt();
                    if(msgLen < 0)
                    {
                        throw new IOException("invalid message length " + msgLen);
                    }
                    // the buffer grows with the data actually received
                    byte chunk[] = new byte[Math.min(msgLen, 4096)];
                    ByteArrayOutputStream payload = new ByteArrayOutputStream(chunk.length);
                    totalRead = 0;
                    int readBytes = 0;
                    while(readBytes != -1 && totalRead < msgLen)
                    {
                        // A read of -1 ends the loop and a read of 0 retries. A length of 10,000
                        // arrives in chunks of at most 4096, for example 4096, 4096 and then 1808.
                        if((readBytes = connection.dis.read(chunk, 0, Math.min(chunk.length, msgLen - totalRead))) > 0)
                        {
                            payload.write(chunk, 0, readBytes);
                            totalRead += readBytes;
                        }
                    }
                    if(totalRead < msgLen)
                    {
                        // Throwing here ends the read loop through the outer catch.
                        throw new IOException("message truncated at " + totalRead + " of " + msgLen);
                    }
                    msgData = payload.toByteArray();
                    connection.bytesReceived += totalRead + 5;
                } else
                {
                    if(connection.encrypted)
                    {
                        // Both length bytes are read before decrypting, high byte first, matching
                        // the write order. Decrypted values 0x01 and 0x2C give a length of 300.
                        byte msgLenHi = connection.dis.readByte();
                        byte msgLenLo = connection.dis.readByte();
                        int msgLenHiBits = (ChatConnection.decryptByte(connection, msgLenHi) & 255) << 8;
                        int msgLenLoBits = ChatConnection.decryptByte(connection, msgLenLo) & 255;
                        msgLen = msgLenHiBits | msgLenLoBits;
                    } else
                    {
                        msgLen = connection.dis.readUnsignedShort();
                    }
                    msgData = new byte[msgLen];
                    totalRead = 0;
                    int readBytes = 0;
                    while(readBytes != -1 && totalRead < msgLen)
                    {
                        if((readBytes = connection.dis.read(msgData, totalRead, msgLen - totalRead)) > 0)
                        {
                            totalRead += readBytes;
                            connection.bytesReceived += totalRead + 5;
                            int totalBytes = ChatConnection.getInstance().bytesReceived + ChatConnection.getInstance().bytesSent;
                            // Shows kilobytes with one tenths digit. For 3,500 bytes this is
                            // 3500/1024 = 3 and 428/102 = 4, giving "3.4Kb".
                            connection.status = String.valueOf(totalBytes / 1024) + "." + totalBytes % 1024 / 102 + "Kb";
                        }
                    }

                    if(totalRead < msgLen)
                    {
                        throw new IOException("message truncated at " + totalRead + " of " + msgLen);
                    }
                    // Payload bytes are decrypted after the length, continuing from the key
                    // position the length left.
                    if(connection.encrypted)
                    {
                        for(int i = 0; i < msgData.length; i++)
                        {
                            msgData[i] = ChatConnection.decryptByte(connection, msgData[i]);
                        }

                    }
                }
                Packet message;
                // Control commands are not counted, the same split send uses when deciding what to
                // keep.
                if(!ChatConnection.isControlMessage(message = new Packet(msgCmd, msgData)))
                {
                    connection.receivedCount++;
                }
                new StringBuffer("nhan duoc cmd ").append(msgCmd).append(" o vi tri so ").append(connection.receivedCount);
                DebugLog.trace();
                new StringBuffer("cmd message= ").append(message.command);
                DebugLog.trace();
                if(message == null)
                {
                    break;
                }
                // Exceptions from handling are caught per message, so one failing message does not
                // end the read loop.
                try
                {
                    if(message.command == -27)
                    {
                        handleKeyMessage(message);
                    } else
                    if(message.command == -127)
                    {
                        handleSyncMessage(message);
                    } else
                    {
                        connection.listener.onMessage(message);
                        // Only ordinary messages refresh startTime, which is the basis of
                        // checkConnection's 15-second idle test.
                        connection.startTime = connection.lastActivityTime = System.currentTimeMillis();
                        connection.idleSeconds = 0;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception ex)
        {
        }

        // Reached after any exception or after connected turns false. If connected is still true,
        // the stream failed, so the listener is told using the same 500 ms rule as
        // checkConnection, and reconnecting is cleared.
        if(connection.connected)
        {
            if(connection.listener != null)
            {
                if(System.currentTimeMillis() - connection.lastEventTime > 500L)
                {
                    if(!connection.synced)
                    {
                        connection.listener.onDisconnected();
                    }
                    connection.lastSyncTime = connection.lastCheckTime = System.currentTimeMillis();
                    connection.syncWaitSeconds = 0;
                } else
                if(!connection.synced)
                {
                    connection.listener.onConnectionFailed();
                }
                connection.reconnecting = false;
            }
            if(ChatConnection.getSender(connection) != null)
            {
                ChatConnection.reset(connection);
            }
        }
    }

    /**
     * The first byte picks the action. 0 marks the connection unsynced, notifies the listener and
     * disconnects. 1 marks it synced and resends what the server's count shows it lacks. 2 clears
     * both counters and the backlog.
     */
    private void handleSyncMessage(Packet message)
    {
        try
        {
            byte r = message.reader().readByte();
            System.out.println("dong bo du lieu r= " + r);
            if(r == 0)
            {
                connection.synced = false;
                if(System.currentTimeMillis() - connection.lastEventTime > 500L)
                {
                    connection.listener.onDisconnected();
                } else
                {
                    connection.listener.onConnectionFailed();
                }
                connection.disconnect();
            }
            if(r == 1)
            {
                for(int i = 0; i < connection.pendingMessages.size(); i++)
                {
                    Packet mss = (Packet)connection.pendingMessages.elementAt(i);
                    System.out.println("mss luu lai = " + mss.command);
                }

                connection.synced = true;
                int recordCount = message.reader().readInt();
                // Read only to advance the reader and for logging.
                int serverReceived = message.reader().readInt();
                System.out.println(" 1 ..... sv nhan duoc " + recordCount + " server tra ve " + serverReceived);
                System.out.println(" 2 ..... client send len " + connection.sentCount + " client nhan duoc " + connection.receivedCount);
                if(recordCount != connection.sentCount)
                {
                    // With 10 pending, a sentCount of 50 and a recordCount of 47, this starts at 7
                    // and resends the last 3. It falls back to 0 when more packets were missed
                    // than the backlog holds.
                    int startIndex = connection.pendingMessages.size() - (connection.sentCount - recordCount);
                    if(startIndex < 0)
                    {
                        startIndex = 0;
                    }
                    System.out.println("index= " + startIndex);
                    connection.resendFrom(startIndex);
                }
            }
            if(r == 2)
            {
                connection.active = true;
                connection.receivedCount = 0;
                connection.sentCount = 0;
                connection.pendingMessages.removeAllElements();
            }
            System.out.println("reconnect ok=" + connection.synced);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects a size byte, the key bytes and then the session id. Chaining turns raw bytes [5, 3,
     * 6] into [5, 6, 0]. A new session id is stored only on a first connect; on a reconnect the
     * old id is kept and a resume request with result 0 is sent. A size of 0 leaves encryption
     * off.
     */
    private void handleKeyMessage(Packet message)
        throws IOException
    {
        byte keysize = message.reader().readByte();
        System.out.println("keysize= " + keysize);
        if(keysize != 0)
        {
            connection.key = new byte[keysize];
            for(int i = 0; i < keysize; i++)
            {
                connection.key[i] = message.reader().readByte();
            }

            // each key byte is chained with the previous one
            for(int i = 0; i < connection.key.length - 1; i++)
            {
                connection.key[i + 1] ^= connection.key[i];
            }

            connection.encrypted = true;
            String sessionId = message.reader().readUTF();
            if(!connection.reconnecting)
            {
                connection.sessionId = sessionId;
            }
        }
        if(connection.reconnecting)
        {
            connection.sendSessionRequest((byte)0);
        }
    }

    MessageReader(ChatConnection chatconnection)
    {
        connection = chatconnection;
    }

    /**
     * Shared with ChatConnection; the key positions used in decryption live on this object.
     */
    private ChatConnection connection;
}
