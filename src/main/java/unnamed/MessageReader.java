/*
 * Reads framed messages from the shared connection's input stream in a loop and dispatches each
 * one, until the connection is flagged as disconnected or a read throws. Each frame starts with an
 * opcode byte. Five opcodes carry a plain 4-byte length and an unencrypted body. All other opcodes
 * carry a 2-byte length and a body that are decrypted byte by byte when encryption is on. Key and
 * sync packets are handled in this class, and every other packet goes to the connection's
 * listener. Stream, key index, counters and timers all live on the Settings object. Bytes must
 * therefore be decrypted in exactly the order they arrived. If the loop ends while the connection
 * is still flagged as connected, the listener is notified and the streams are reset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class MessageReader implements Runnable
{
    /**
     * Settings object whose streams, key, counters, flags and timestamps this reader both reads
     * and updates.
     */
    private Settings connection;

    MessageReader(Settings connection)
    {
        this.connection = connection;
        return;
    }

    @Override
	public final void run()
    {
        try
        {
            // closeStreams clears this flag, which ends the loop after the current read returns or
            // throws.
            while(connection.connected)
            {
                Packet packet = null;
                // The opcode is decrypted first, so the inbound key index moves one step before
                // any length or body byte.
                byte command = connection.input.readByte();
                if(connection.encrypted)
                {
                    command = Settings.decryptByte(this.connection, command);
                }

                boolean priority = false;
                byte opcode = command;
                // These opcodes use the long frame: a raw 4-byte signed length, then a body.
                // Neither is run through decryptByte, so the inbound key index does not move for
                // them.
                if(opcode == -120 || opcode == -31 || opcode == -41 || opcode == -60 || opcode == -92)
                {
                    priority = true;
                }

                if(priority)
                {
                    opcode = command;
                    int size = this.connection.input.readInt();
                    // readInt is signed, so a declared length above 2^31-1 arrives negative and is
                    // rejected here.
                    if(size < 0)
                    {
                        throw new IOException("invalid packet size " + size);
                    }
                    // The buffer and chunk are capped at 4096 bytes, so a large declared size is
                    // not allocated up front. For example, a size of 10000 is read as chunks of at
                    // most 4096, 4096 and 1808.
                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 4096));
                    final byte[] chunk = new byte[Math.min(size, 4096)];
                    int read = 0;
                    int offset = 0;

                    // read returns -1 at end of stream. That stops the loop early, and the
                    // truncation check below then throws.
                    while(read != -1 && offset < size)
                    {
                        read = this.connection.input.read(chunk, 0, Math.min(chunk.length, size - offset));
                        if(read > 0)
                        {
                            buffer.write(chunk, 0, read);
                            offset += read;
                        }
                    }
                    if(offset < size)
                    {
                        throw new IOException("message truncated");
                    }
                    final byte[] data = buffer.toByteArray();

                    // Adds 5 to receivedBytes for the header plus the body length, so a 100-byte
                    // body adds 105.
                    this.connection.receivedBytes += (5 & 0xFFFFFFFF) + offset;
                    packet = new Packet(opcode, data);
                    // Only opcodes -27, -127 and -102 count as priority. All other packets raise
                    // the received count that the sync exchange compares with the server.
                    if(!Settings.isPriorityCommand(packet))
                    {
                        ++this.connection.received;
                    }

                    new StringBuffer("nhan duoc cmd ").append(opcode).append(" o vi tri so ").append(this.connection.received);
                    Debug.trace();
                }
                else
                {
                    int read = 0;
                    int size;
                    // The short-frame length is a high byte then a low byte, each decrypted in
                    // turn and combined into 0..65535. For example, 0x01 and 0x2C give 300.
                    if(connection.encrypted)
                    {
                        byte high = connection.input.readByte();
                        byte low = connection.input.readByte();
                        size = (Settings.decryptByte(connection, high) & 255) << 8 | (Settings.decryptByte(connection, low) & 255);
                    }
                    else
                    {
                        size = connection.input.readUnsignedShort();
                    }

                    // A zero size gives an empty body, and the read loop is skipped.
                    byte[] data = new byte[size];
                    int offset = 0;
                    int total = 0;
                    while(read != -1 && offset < size)
                    {
                        read = connection.input.read(data, offset, size - offset);
                        if(read > 0)
                        {
                            offset += read;
                            connection.receivedBytes = (int) (connection.receivedBytes+(5 & 0xFFFFFFFF) + offset);
                            total = Settings.getInstance().receivedBytes+Settings.getInstance().sentBytes;
                            // The status text uses the singleton's combined sent and received
                            // bytes. For 2560 bytes, 2560/1024 = 2 and (2560%1024)/102 = 5, giving
                            // "2.5Kb".
                            connection.statusText = new StringBuffer(String.valueOf(total/1024)).append(".").append(total % 1024 / 102).append("Kb").toString();

                        }
                    }
                    if(offset < size)
                    {
                        throw new IOException("message truncated");
                    }
                    // The body is decrypted only after it is fully read. The key index carries on
                    // from the two length bytes, matching the order opcode, high, low, body.
                    if(connection.encrypted)
                    {
                        offset = 0;
                        while(offset < data.length)
                        {
                            data[offset] = Settings.decryptByte(connection, data[offset]);
                            ++offset;
                        }
                    }

                    packet = new Packet(command, data);
                    if(!Settings.isPriorityCommand(packet))
                    {
                        ++connection.received;
                    }

                    new StringBuffer("nhan duoc cmd ").append(command).append(" o vi tri so ").append(connection.received);
                    Debug.trace();
                }
                new StringBuffer("cmd message= ").append(packet.opcode);
                Debug.trace();
                if(packet == null)
                {
                    break;
                }
                // A handler exception is printed and swallowed, so one bad packet does not end the
                // read loop.
                try
                {
                    // Opcode -27 delivers the key, opcode -127 is the session sync reply, and any
                    // other opcode goes to the listener.
                    if(packet.opcode == -27)
                    {
                        this.handleKeyCommand(packet);
                    }
                    else if(packet.opcode == -127)
                    {
                        this.handleSyncCommand(packet);
                    }
                    else
                    {
                        connection.listener.onMessage(packet);
                        // Receiving a listener message resets the idle clock that checkConnection
                        // compares against its 15-second limit.
                        connection.sessionStart = (connection.lastActivity = System.currentTimeMillis());
                        this.connection.idleSeconds = 0;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
        }
        // This is reached when the loop was left by an exception while the connection is still
        // flagged as connected. If more than 500 ms have passed since lastCheck, the listener
        // hears onDisconnected (only when not synced) and the ack timers restart, which makes
        // checkConnection wait 5 seconds before recovery. Otherwise it hears onConnectFailed.
        if (this.connection.connected)
        {
            if (this.connection.listener != null)
            {
                if (System.currentTimeMillis() - this.connection.lastCheck > 500)
                {
                    if (!connection.synced)
                    {
                        connection.listener.onDisconnected();
                    }
                    this.connection.ackStart = (this.connection.ackTime = System.currentTimeMillis());
                    this.connection.ackWaitSeconds = 0;
                }
                else
                {
                    if(!connection.synced)
                    {
                        connection.listener.onConnectFailed();
                    }
                }
                if(this.connection.recovering)
                {
                    this.connection.recovering = false;
                }
            }
            // closeStreams clears the key, both key indices, the flags and the streams, so the
            // next connection starts unencrypted.
            if(Settings.getSender(connection) != null)
            {
                Settings.resetConnection(connection);
            }
        }
        return;
    }

    /**
     * The first byte selects the case. A 0 means the session was refused, so the connection is
     * marked unsynced, the listener is notified and the connection is closed. A 1 means the
     * session was accepted. A 2 means the counters and the pending list start fresh.
     */
    private void handleSyncCommand(final Packet paramMessage)
    {
        try
        {
            final byte readByte = paramMessage.getInput().readByte();
            System.out.println(new StringBuffer("dong bo du lieu r= ").append(readByte).toString());
            if(readByte == 0)
            {
                this.connection.synced = false;
                if(System.currentTimeMillis() - this.connection.lastCheck > 500)
                {
                	this.connection.listener.onDisconnected();
                }
                else
                {
                	this.connection.listener.onConnectFailed();
                }

                this.connection.close();
            }
            if(readByte == 1)
            {
                // This loop only logs the opcodes still held in pending.
                for(int index = 0;index < this.connection.pending.size();++index)
                {
                    final Packet msg = (Packet) this.connection.pending.elementAt(index);
                    System.out.println(new StringBuffer("mss luu lai = ").append(msg.opcode).toString());
                }
                this.connection.synced = true;
                // The server's received count is read before its sent count, and the code depends
                // on that order.
                final int serverReceived = paramMessage.getInput().readInt();
                final int serverSent = paramMessage.getInput().readInt();
                System.out.println(new StringBuffer(" 1 ..... sv nhan duoc ").append(serverReceived).append(" server tra ve ").append(serverSent).toString());
                System.out.println(new StringBuffer(" 2 ..... client send len ").append(this.connection.sent).append(" client nhan duoc ").append(this.connection.received).toString());
                if(serverReceived != this.connection.sent)
                {
                    // The resend starts that many entries from the end of pending. For example,
                    // with 10 pending, sent 25 and server received 22, the index is 10-3=7, so
                    // entries 7 to 9 are resent. If the gap is larger than pending, the index is
                    // clamped to 0.
                    int index = this.connection.pending.size() - (this.connection.sent - serverReceived);
                    if(index < 0)
                    {
                        index = 0;
                    }

                    System.out.println(new StringBuffer("index= ").append(index).toString());
                    this.connection.resendFrom(index);
                }
            }

            if(readByte == 2)
            {
                this.connection.online = true;
                this.connection.received = 0;
                this.connection.sent = 0;
                // With opcode 2 both sides restart counting, so entries kept for a resend are
                // dropped.
                this.connection.pending.removeAllElements();
            }
            System.out.println(new StringBuffer("reconnect ok=").append(this.connection.synced).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return;
    }

    /**
     * A zero key length leaves the key and encryption unchanged. Otherwise the key bytes follow,
     * then a UTF session string.
     */
    private void handleKeyCommand(final Packet msg) throws IOException
    {
        
        int keySize;
        keySize = msg.getInput().readByte();
        System.out.println(new StringBuffer("keysize= ").append(keySize).toString());
        if(keySize != 0)
        {
            connection.key = new byte[keySize];
            for(int i = 0;i < keySize;++i)
            {
                connection.key[i] = msg.getInput().readByte();
            }

            // Chains the key so that each byte is XORed with the byte before it, already
            // transformed. For example, [1,2,4] becomes [1,3,7].
            for(int i = 0; i < connection.key.length - 1;++i)
            {
                connection.key[i+1] ^= connection.key[i];
            }

            connection.encrypted = true;
            final String session = msg.getInput().readUTF();
            // During recovery the old session is kept, so it can be sent back to the server
            // instead of the new one.
            if(!connection.recovering)
            {
                connection.session = session;
            }
        }

        // Once recovering, the client answers with sendSession(0), which carries the session and
        // both counters.
        if(connection.recovering)
        {
            connection.sendSession((byte) 0);
        }
    }
}
