/*
 * Builds and sends the client's outgoing protocol messages over one shared ConnectionHandler. A
 * single lazily created instance from getInstance holds the connection given to setConnection.
 * Most methods create a Message from a fixed opcode byte passed to its constructor, write their
 * fields in a fixed order through msg.writer(), hand the message to connection.sendMessage and
 * call cleanup. Several opcodes, notably -98, -46, 26 and 88, carry a leading sub-command byte or
 * change length with their arguments, so any reader of these messages must follow the same
 * branches. Some sends are skipped while GameState2.sendBlocked or Fighter.moveLocked is set, and
 * some call GameState.startWaiting after sending.
 */
package unnamed;

import java.io.IOException;

public final class Sound {

    /**
     * Every send method writes to this connection. It is null on a fresh instance until
     * setConnection runs, so a send made before then hits a NullPointerException at
     * connection.sendMessage; methods that catch Exception only print it.
     */
    ConnectionHandler connection;
    /**
     * The shared instance returned by getInstance; clears sets it back to null.
     */
    private static Sound instance;

    /**
     * Runs once when the class is loaded: it registers through Static.regClass(30), then calls
     * cinitclone, whose body is empty.
     */
    static
    {
        Static.regClass(30);
        cinitclone();
    }

    /**
     * Call this on the shared instance before any send. Replacing the connection affects every
     * later message from every caller holding the instance.
     */
    public final void setConnection(ConnectionHandler connection)
    {
        this.connection = connection;
    }

    /**
     * Creates the instance on the first call, or on the first call after clears, and returns that
     * same object afterwards.
     */
    public static Sound getInstance()
    {
        if( instance == null )
            instance = new Sound();
            
        return instance;
    }

    /**
     * Opcode -110 carries the int id, then the role byte. If a write or the send throws, the stack
     * trace is printed and the finally block still calls cleanup.
     */
    public final void sendClanRole(int id, byte role)
    {
        new StringBuffer("REMOTE CLAN id = ").append(id).append(" role= ").append(role);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-110);
            msg.writer().writeInt(id);
            msg.writer().writeByte(role);
            connection.sendMessage(msg);

        } catch(Exception error) {
            error.printStackTrace();
        } finally {
            // Cleanup sits in finally, so it runs whether the send succeeded or an exception was
            // printed.
            msg.cleanup();
        }
    }

    /**
     * Opcode -105 carries one int, the member id.
     */
    public final void sendClanMember(int id)
    {
        new StringBuffer("MEMBER CLAN ").append(id);Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-105);
            msg.writer().writeInt(id);
            connection.sendMessage(msg);
            
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }
    
    /**
     * Opcode -41 carries the id through writeShort, not writeInt, even though the parameter is an
     * int.
     */
    public final void sendRequestIcon(int id)
    {
        Message msg = null;
        try
        {
            new StringBuffer("REQUEST ICON ").append(id);Debug.log();
            msg = new Message((byte)-41);
            msg.writer().writeShort(id);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -66 carries exactly seven shorts, one for each of items[0] to items[6]. An empty slot
     * is sent as -1. For example, if only items[0] is set and its info.id is 12, the payload is 12
     * followed by six -1 values.
     */
    public final void sendEquippedItems(Item[] items)
    {
        Message msg = new Message((byte)-66);
        try
        {
            // The count of seven is fixed. items must have at least seven entries, or
            // ArrayIndexOutOfBoundsException escapes, because only IOException is caught.
            for(int i = 0; i < 7; i++)
            {
                if(items[i] != null)
                    msg.writer().writeShort(items[i].info.id);
                else
                    msg.writer().writeShort(-1);
            }
            connection.sendMessage(msg);
            // Cleanup is inside the try, so it runs only when every write and the send completed.
            msg.cleanup();
        }
        catch (IOException ex) {}
        Debug.log();
    }

    /**
     * Opcode 1 carries user, pass and token as UTF strings, then the type byte. Send and cleanup
     * both sit inside the try, so an IOException from a write skips both and is swallowed.
     */
    public final void sendLogin(String user, String pass, String token, byte type)
    {
        new StringBuffer("login user= ").append(user).append(" pass= ").append(pass);
        Debug.log();
        Message msg = new Message((byte)1);
        try
        {
            msg.writer().writeUTF(user);
            msg.writer().writeUTF(pass);
            msg.writer().writeUTF(token);
            msg.writer().writeByte(type);
            connection.sendMessage(msg);
            msg.cleanup();
        }
        catch(IOException ex){}
        Debug.log();
    }

    /**
     * Opcode -58 carries the user string followed by the constant byte 1.
     */
    public final void sendLogin2(String user)
    {
        new StringBuffer("Login 2 user= ").append(user);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-58);
            msg.writer().writeUTF(user);
            msg.writer().writeByte(1);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }


    /**
     * Opcode -28 always starts with type. Type 1 adds the GameAction byte, type 2 adds pname as a
     * UTF string, and any other type sends the type byte alone.
     */
    public final void sendActionTarget(byte type, byte GameAction, String pname)
    {
        Debug.log();
        Message msg = new Message((byte)-28);
        try
        {
            msg.writer().writeByte(type);
            if(type == 1)
                msg.writer().writeByte(GameAction);
            if(type == 2)
                msg.writer().writeUTF(pname);
        }catch (IOException ex) {}
        // The send happens outside the try, so a failed write still sends whatever was written.
        // GameState.startWaiting is then called before cleanup.
        connection.sendMessage(msg);
        GameState.startWaiting();
        msg.cleanup();
    }

    /**
     * Opcode -57 has no payload; only the opcode goes out.
     */
    public final void sendTop(byte pid)
    {
        Message msg = new Message((byte)-57);
        connection.sendMessage(msg);
        msg.cleanup();
        new StringBuffer("SendM TOP: -1");
        Debug.log();
    }


    /**
     * Opcode 8 carries len, type, then text. len is sent exactly as passed and is not computed
     * from text here.
     */
    public final void sendTypedText(byte len, byte type, String text)
    {
        Message msg = new Message((byte)8);
        try
        {
            msg.writer().writeByte(len);
            msg.writer().writeByte(type);
            msg.writer().writeUTF(text);
        }
        catch(IOException ex){}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 54 carries one UTF string. As in the methods around it, a write IOException is
     * ignored and the message is sent anyway.
     */
    public final void sendNameString(String name)
    {
        Message msg = new Message((byte)54);
        try
        {
            msg.writer().writeUTF(name);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Empty opcode 15. Client.onCommandSent is called only after the message has been handed to
     * the connection and cleaned up.
     */
    public final void sendCmd15()
    {
        Message msg = new Message((byte)15);
        connection.sendMessage(msg);
        msg.cleanup();
        Client.onCommandSent();
        Debug.log();
    }

    /**
     * Opcode 16 carries a single boolean.
     */
    public final void sendBoolean(boolean value)
    {
        Message msg = new Message((byte)16);
        try
        {
            msg.writer().writeBoolean(value);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 19 carries money as an int.
     */
    public final void setMoney(int money)
    {
        new StringBuffer("set money ").append(money);
        Debug.log();
        Message msg = new Message((byte)19);
        try
        {
            msg.writer().writeInt(money);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 18 carries one UTF string; sendText9 has the same layout under opcode 9.
     */
    public final void sendText18(String text)
    {
        Message msg = new Message((byte)18);
        try
        {
            msg.writer().writeUTF(text);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 9 carries one UTF string; it differs from sendText18 only in the opcode.
     */
    public final void sendText9(String text)
    {
        Message msg = new Message((byte)9);
        try
        {
            msg.writer().writeUTF(text);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 11 carries the int id. The log call comes after the send and cleanup.
     */
    public final void sendKick(int id)
    {
        Message msg = new Message((byte)11);
        try
        {
            msg.writer().writeInt(id);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
        new StringBuffer("SendM Kick: ID").append(id);
        Debug.log();
    }

    /**
     * Opcode 28 carries a single type byte.
     */
    public final void sendCmd28(byte type)
    {
        Message msg = new Message((byte)28);
        try
        {
            msg.writer().writeByte(type);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -71 carries user, email, then two phone fields. Both phone fields turn null into an
     * empty string, and the second also turns "" into "". So phone "123" gives "123","123", and
     * null or "" gives "","".
     */
    public final void sendRegister(String user, String email, String phone)
    {
        new StringBuffer("Request Register ").append(phone).append(" ").append(email);
        Debug.log();
        try
        {
            Message msg;
            (msg = new Message((byte)-71)).writer().writeUTF(user);
            msg.writer().writeUTF(email);
            msg.writer().writeUTF(phone != null ? phone : "");
            if(phone != null && !phone.equals(""))
                msg.writer().writeUTF(phone);
            else
                msg.writer().writeUTF("");
            // The send is inside the try, so an IOException skips sending entirely; it is printed
            // and not rethrown.
            connection.sendMessage(msg);
            msg.cleanup();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Opcode 29 carries the type byte, plus int i only when type is 1 or 2. For type 0 the payload
     * is that one byte.
     */
    public final void sendCmd29(byte type, int i)
    {
        Debug.log();
        Message msg = new Message((byte)29);
        try
        {
            msg.writer().writeByte(type);
            if(type == 1 || type == 2)
                msg.writer().writeInt(i);
        }
        catch (Exception ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 5 carries the int first, then the name string.
     */
    public final void sendIntString(int GameAction, String name)
    {
        Message msg = new Message((byte)5);
        try
        {
            msg.writer().writeInt(GameAction);
            msg.writer().writeUTF(name);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }


    /**
     * Opcode 58 carries the provider byte.
     */
    public final void setGuiProvider(byte provider)
    {
        new StringBuffer("gui provider= ").append(provider);
        Debug.log();
        Message msg = new Message((byte)58);
        try
        {
            msg.writer().writeByte(provider);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
    }

    /**
     * Opcode -62 carries phone, card code, then card type. It prints one of two fixed console
     * strings, chosen by cardType == 0.
     */
    public final void sendTopUp(String phoneMobil, String cardCode, byte cardType)
    {
        Message msg = new Message((byte)-62);
        try
        {
            msg.writer().writeUTF(phoneMobil);
            msg.writer().writeUTF(cardCode);
            msg.writer().writeByte(cardType);
            System.out.println(cardType == 0 ? "Nap vang" : "Nap ngoc");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        // Reached even after a printed write failure, so a partly written message can still be
        // sent.
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 83 with no payload.
     */
    public final void sendCmd83()
    {
        Debug.log();
        Message msg = new Message((byte)83);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 20 with no payload.
     */
    public final void sendCmd20()
    {
        Debug.log();
        Message msg = new Message((byte)20);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 75 carries one id byte. The message is built before the log call and sent after it.
     */
    public final void setGuiMap(byte id)
    {
        Message msg = new Message((byte)75);
        new StringBuffer("gui map ").append(id);
        Debug.log();
        try
        {
            msg.writer().writeByte(id);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 79 carries len as a byte, then len pairs of ints, x before y at each index. For len 2
     * the payload is 2, x[0], y[0], x[1], y[1].
     */
    public final void sendPositions(byte len, int x[], int y[])
    {
        Message msg = new Message((byte)79);
        try
        {
            msg.writer().writeByte(len);
            // x and y need at least len entries. A shorter array throws inside the loop, the
            // Exception handler prints it, and the message is sent with only the pairs written so
            // far. A zero or negative len writes only the count byte.
            for(int i = 0; i < len; i++)
            {
                new StringBuffer("x= ").append(x[i]);
                Debug.log();
                msg.writer().writeInt(x[i] );
                msg.writer().writeInt(y[i]);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 21 carries x then y as shorts. Any exception while writing is ignored.
     */
    public final void sendGuiMove(short x, short y)
    {
        Message msg = new Message((byte)21);
        try
        {
            msg.writer().writeShort(x);
            msg.writer().writeShort(y);
        }catch (Exception ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
        new StringBuffer("GUI MOVE: x=").append(x).append(" y=").append(y);
        Debug.log();
    }

    /**
     * Opcode 22 carries bull, x, y, angle, elite, an optional force2 byte, then str.
     */
    public final void sendFire(byte bull, short x, short y, short angle, byte elite, byte force2, byte str)
    {
        Message msg = new Message((byte)22);
        try
        {
            msg.writer().writeByte(bull);
            msg.writer().writeShort(x);
            msg.writer().writeShort(y);
            msg.writer().writeShort(angle);
            msg.writer().writeByte(elite);
            // force2 is written only when ItemCheck.hasForce2(bull) is true, so the byte before
            // str exists only for such bulls. Whoever reads the message must apply the same test.
            if(ItemCheck.hasForce2(bull))
                msg.writer().writeByte(force2);
            msg.writer().writeByte(str);

        }catch(Exception ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
        new StringBuffer("SendWait_Fire bull: ").append(bull).append(" nShoot: ").append(str).append(" force2= ").append(force2).append(" X= ").append(x).append(" Y= ").append(y).append(" angle= ").append(angle);
        Debug.log();
    }

    /**
     * Returns without sending anything while GameState2.sendBlocked is set; otherwise sends empty
     * opcode 23.
     */
    public final void sendCmd23()
    {
        if(GameState2.sendBlocked)
            return;
        Debug.log();
        Message msg = new Message((byte)23);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Sends opcode 53 with x and y as shorts.
     */
    public final void sendCoordinates(short x, short y)
    {
        if(GameState2.sendBlocked)
            return;
        // The second gate: even when sends are not blocked, nothing is sent while
        // Fighter.moveLocked is set.
        if(!Fighter.moveLocked)
        {
            Message msg = new Message((byte)53);
            try
            {
                msg.writer().writeShort(x);
                msg.writer().writeShort(y);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            connection.sendMessage(msg);
            msg.cleanup();
        }
    }

    /**
     * Opcode 78; the payload written is the boolean true followed by the int -1.
     */
    public final void sendFlagReset(boolean reset, int color)
    {
        Message msg = new Message((byte)78);
        try
        {
            msg.writer().writeBoolean(true);
            msg.writer().writeInt(-1);

        }catch (Exception ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Same sendBlocked gate as sendCmd23, for empty opcode 49; the log call follows the send.
     */
    public final void sendCmd49() {
        if(GameState2.sendBlocked)
            return;
        Message msg = new Message((byte)49);
        connection.sendMessage(msg);
        msg.cleanup();
        Debug.log();
    }

    /**
     * Opcode 26 with one byte. sendUseBagItem and sendUseBodyItem reuse opcode 26 with a second
     * byte, so this opcode carries one or two bytes depending on the caller.
     */
    public final void sendUseItem(byte id)
    {
        Message msg = new Message((byte)26);
        try{
            msg.writer().writeByte(id);
        }catch (Exception ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
        new StringBuffer("SendM UseITEM ").append(id);
        Debug.log();
    }

    /**
     * Opcode 71 with no payload.
     */
    public final void sendCmd71()
    {
        Message msg = new Message((byte)71);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -4 with no payload.
     */
    public final void sendCmdMinus4()
    {
        Message msg = new Message((byte)-4);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode 56 carries menu through writeByte.
     */
    public final void sendCmd56(int menu)
    {
        Message msg = new Message((byte)56);
        try
        {
            msg.writer().writeByte(menu);
        }catch (Exception ex) {}
        connection.sendMessage(msg);
    }

    /**
     * Opcode 81 carries a, then b, as UTF strings.
     */
    public final void sendTwoStrings(String a, String b)
    {
        Message msg = new Message((byte)81);
        try{
            msg.writer().writeUTF(a);
            msg.writer().writeUTF(b);
        }catch (Exception ex) {}
        connection.sendMessage(msg);
    }

    /**
     * Opcode 72 carries type byte, item short and quantity byte. GameState.startWaiting is called
     * after the send.
     */
    public final void sendBuyItem(byte type, short item, byte quantity)
    {
        new StringBuffer("Buy Item id").append(item);
        Debug.log();
        Message msg = new Message((byte)72);
        try{
            msg.writer().writeByte(type);
            msg.writer().writeShort(item);
            msg.writer().writeByte(quantity);
        }catch (Exception ex) {}
        connection.sendMessage(msg);
        GameState.startWaiting();
    }


    public final void sendCmd85(byte type, String pass)
    {
        pass = "";
        Message msg = new Message((byte)85);
        try
        {
            msg.writer().writeByte(5);
            msg.writer().writeUTF(pass);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * A null name is replaced with "" before writeUTF, so opcode -61 carries a string field in
     * every case.
     */
    public final void sendCmdMinus61(String name)
    {
        if(name == null){name = "";};
        Message msg = new Message((byte)-61);
        try
        {
            msg.writer().writeUTF(name);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * Opcode -46 with leading byte 1 followed by id. sendCmd46Reset uses the same opcode with a
     * leading 0 and nothing after.
     */
    public final void sendCmd46(byte id)
    {
        Message msg = new Message((byte)-46);
        try
        {
            msg.writer().writeByte(1);
            msg.writer().writeByte(id);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * Opcode 103 with no payload.
     */
    public final void sendCmd103()
    {
        Debug.log();
        Message msg = new Message((byte)103);
        connection.sendMessage(msg);
    }

    /**
     * Opcode -33 with no payload.
     */
    public final void sendCmdMinus33()
    {
        Debug.log();
        Message msg = new Message((byte)-33);
        connection.sendMessage(msg);
    }

    /**
     * Opcode -46 with the single byte 0. GameState.startWaiting follows the send.
     */
    public final void sendCmd46Reset()
    {
        Message msg = new Message((byte)-46);
        try
        {
            msg.writer().writeByte(0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
        GameState.startWaiting();
    }

    /**
     * Opcode 114 carries Client.clientType, Graphics.zoomLevel, then a fixed version string
     * literal, in that order.
     */
    public final void sendVersion()
    {
        Message msg = new Message((byte)114);
        try
        {
            msg.writer().writeByte(Client.clientType);
            msg.writer().writeByte(Graphics.zoomLevel);
            msg.writer().writeUTF("3.7.1");
            new StringBuffer("gui version 3.7.1 ,zoomlevel=").append(Graphics.zoomLevel);
            Debug.log();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * Opcode -117 with no payload.
     */
    public final void sendCmdMinus117()
    {
        Debug.log();
        Message msg = new Message((byte)-117);
        connection.sendMessage(msg);
    }

    /**
     * Opcode 126 carries iconId as a short.
     */
    public final void sendMaterialIcon(short iconId)
    {
        new StringBuffer("get material icon ").append(iconId); Debug.log();
        Message msg = new Message((byte)126);
        try
        {
            msg.writer().writeShort(iconId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * Opcode -12 carries the constant byte 1, then b and c.
     */
    public final void sendCmd12(byte a, byte b, byte c)
    {
        Message msg = new Message((byte)-12);
        try
        {
            msg.writer().writeByte(1);
            msg.writer().writeByte(b);
            msg.writer().writeByte(c);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        connection.sendMessage(msg);
    }

    /**
     * Opcode -14 carries two bytes, both -1.
     */
    public final void sendRequestListPage(byte type, int id)
    {
        new StringBuffer("request list : page= -1");
        Debug.log();
        Message msg = new Message((byte)-14);
        try
        {
            msg.writer().writeByte(-1);
            msg.writer().writeByte(-1);
        }catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -112 carries petid as a short.
     */
    public final void sendCmd112(short petid)
    {
        Debug.log();
    	Message msg = null;
        try
        {
        	msg = new Message((byte)-112);
        	msg.writer().writeShort(petid);
            connection.sendMessage(msg);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
    }

    /**
     * Opcode -31 with no payload.
     */
    public final void sendCmdMinus31()
    {
        Debug.log();
        Message msg = new Message((byte)-31);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -60 with no payload.
     */
    public final void sendCmdMinus60()
    {
        Debug.log();
        Message msg = new Message((byte)-60);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -32 with no payload.
     */
    public final void sendCmdMinus32()
    {
        Debug.log();
        Message msg = new Message((byte)-32);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -37 with no payload.
     */
    public final void sendCmdMinus37()
    {
        Debug.log();
        Message msg = new Message((byte)-37);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -44 carries plus, then plusId.
     */
    public final void sendGetItem(byte plus, byte plusId)
    {
        new StringBuffer("get +").append(plus).append(" id= ").append(plusId);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-44);
            msg.writer().writeByte(plus);
            msg.writer().writeByte(plusId);
            connection.sendMessage(msg);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
    }

    /**
     * Opcode -40 carries bullId as a short.
     */
    public final void sendGetBullId(short bullId)
    {
        new StringBuffer("GET BULL ID ").append(bullId);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-40);
            msg.writer().writeShort(bullId);
            connection.sendMessage(msg);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
      
    }

    /**
     * Opcode -67 with no payload, sent inside try/finally so cleanup follows even when the send
     * throws.
     */
    public final void sendCmdMinus67()
    {
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-67);
            connection.sendMessage(msg);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
    }

    /**
     * Opcode -38 with no payload.
     */
    public final void sendCmdMinus38()
    {
        Debug.log();
        Message msg = new Message((byte)-38);
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -99 carries name, then six shorts in the order head, leg, body, wing, weapon, balo.
     * That write order is the wire layout, so passing arguments in another order changes which
     * field each value fills.
     */
    public final void sendCharacter(String name, short head, short leg, short body, short wing, short weapon, short balo)
    {
        Debug.log();
        Message msg = new Message((byte)-99);
        try
        {
            msg.writer().writeUTF(name);
            msg.writer().writeShort(head);
            msg.writer().writeShort(leg);
            msg.writer().writeShort(body);
            msg.writer().writeShort(wing);
            msg.writer().writeShort(weapon);
            msg.writer().writeShort(balo);
            new StringBuffer("name= ").append(name).append(" head").append(head).append(" leg ").append(leg).append(" body").append(body).append(" wing").append(wing).append("weapon ").append(weapon).append(" balo ").append(balo);
            Debug.log();
            connection.sendMessage(msg);
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
    }

    /**
     * Opcode -43 carries tabId, then pageId. GameState.startWaiting is inside the try after the
     * send, so it is skipped when a write or the send throws.
     */
    public final void sendRequestTab(byte tabId, byte pageId)
    {
        new StringBuffer("request tab ").append(tabId).append(" page= ").append(pageId);
        Debug.log();

        Message msg = new Message((byte)-43);
        try
        {
            msg.writer().writeByte(tabId);
            msg.writer().writeByte(pageId);
            connection.sendMessage(msg);
            GameState.startWaiting();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        } 
        finally
        {
            msg.cleanup();
        } 
    }

    /**
     * Opcode -48 carries one slot byte. GameState.startWaiting runs after the send and before
     * cleanup.
     */
    public final void sendBanItem(byte i)
    {
        new StringBuffer(">> ban item tai vi tri ").append(i);
        Debug.log();

        Message msg = new Message((byte)-48);
        try
        {
            msg.writer().writeByte(i);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        GameState.startWaiting();
        msg.cleanup();
    } 

    /**
     * Opcode 26 with slot i, then 1.
     */
    public final void sendUseBagItem(byte i)
    {
        new StringBuffer(">> su dung item trong BAG tai vi tri ").append(i);
        Debug.log();
        
        Message msg = new Message((byte)26);
        try
        {
            msg.writer().writeByte(i);
            msg.writer().writeByte(1);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        GameState.startWaiting();
        msg.cleanup();
    } 

    /**
     * Opcode 26 with slot i, then 0; it differs from sendUseBagItem only in that second byte.
     */
    public final void sendUseBodyItem(byte i)
    {
        new StringBuffer(">> su dung item trong BODY tai vi tri ").append(i);
        Debug.log();
        
        Message msg = new Message((byte)26);
        try
        {
            msg.writer().writeByte(i);
            msg.writer().writeByte(0);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        GameState.startWaiting();
        msg.cleanup();
    } 

    /**
     * Opcode -65 always carries a; b, c and d are each written only when not -1, so -1 means
     * "omit".
     */
    public final void sendCmd65(int a, int b, int c, int d)
    {
        Message msg = new Message((byte)-65);
        try
        {
            msg.writer().writeByte(a);
            // Omitting a value shifts later ones forward. With a=3, b=-1, c=5, d=-1 the payload is
            // just 3, 5, the same as with b=5, c=-1.
            if(b != -1)
                msg.writer().writeByte(b);
            if(c != -1)
                msg.writer().writeByte(c);
            if(d != -1)
                msg.writer().writeByte(d);
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        GameState.startWaiting();
        msg.cleanup();
    } 

    /**
     * Opcode -92 carries the element count as a byte, then for each element its id, x and y as
     * shorts and its type byte. An empty list sends only the count 0.
     */
    public final void sendHoleList(ItemList lst)
    {
        Message msg = new Message((byte)-92);
        try
        {
            new StringBuffer("so lo duc ").append(lst.size());
            Debug.log();

            msg.writer().writeByte(lst.size());
            for(int i = 0; i < lst.size(); i++)
            {
                // Every element must be a Hole. Any other type throws ClassCastException, which
                // the IOException handler does not catch.
                Hole hole = (Hole)lst.elementAt(i);

                msg.writer().writeShort(hole.id);
                msg.writer().writeShort(hole.x);
                msg.writer().writeShort(hole.y);
                msg.writer().writeByte(hole.type);
                new StringBuffer("da gui hole map ").append(hole.id).append(" x= ").append(hole.x).append(" y= ").append(hole.y).append(" type= ").append(hole.type);
                Debug.log();
            }
        }
        catch (IOException ex) {}
        connection.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Opcode -106 carries the type byte. Type 0 adds text, type 2 adds the int arg, and other
     * types send the type byte alone.
     */
    public final void sendClanMessage(int type, String text, int arg)
    {
        Message msg = null;
        try
        {
            new StringBuffer("CLAN MESSAGE type= ").append(type);
            Debug.log();

            msg = new Message((byte)-106);
            msg.writer().writeByte(type);
            if(type == 0)
                msg.writer().writeUTF(text);
            if(type == 2)
                msg.writer().writeInt(arg);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -109 with no payload.
     */
    public final void sendCmdMinus109()
    {
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-109);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -103 carries the action byte, then exactly one of two tails.
     */
    public final void sendClanAction(byte action, short id, String slogan, byte type)
    {
        new StringBuffer("get clan + ").append(id).append(" action= ").append(action);
        Debug.log();

        Message msg = null;
        try
        {
            msg = new Message((byte)-103);
            msg.writer().writeByte(action);
            // Action 2 or 4 appends id as a short and slogan as a string. Any other action appends
            // only the type byte.
            if(action == 2 || action == 4)
            {
                msg.writer().writeShort(id);
                msg.writer().writeUTF(slogan);
                new StringBuffer("SEND SLOGAN= ").append(slogan);
                Debug.log();
            }
            else
            {
                msg.writer().writeByte(type);
            }
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -113 carries the search text.
     */
    public final void sendSearchClan(String text)
    {
        new StringBuffer("send SEARCH CLAN ").append(text);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-113);
            msg.writer().writeUTF(text);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -104 carries clanId as an int, then the type byte.
     */
    public final void sendJoinClan(int clanId, byte type)
    {
        new StringBuffer("JOIN CLAN ").append(clanId).append(" // ").append(type);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-104);
            msg.writer().writeInt(clanId);
            msg.writer().writeByte(type);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -111 carries the type byte. Type 0 adds the int -1, type 1 or 2 adds x then clanId as
     * ints, and other types send the type byte alone.
     */
    public final void sendClanInvite(byte type, int playerId, int x, int clanId)
    {
        new StringBuffer("invite action = ").append(type).append("layerid= -1").append(" clanID= ").append(x).append(" code= ").append(clanId);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-111);
            msg.writer().writeByte(type);
            if(type == 0)
                msg.writer().writeInt(-1);
            if(type == 1 || type == 2)
            {
                msg.writer().writeInt(x);
                msg.writer().writeInt(clanId);
            }
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode 2 with no payload.
     */
    public final void sendCmd2()
    {
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)2);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -118 carries the page byte.
     */
    public final void sendShopClanPage(byte pageId)
    {
        new StringBuffer("shop clan page ").append(pageId);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-118);
            msg.writer().writeByte(pageId);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }



    /**
     * Opcode -119 with no payload.
     */
    public final void sendCmdMinus119()
    {
        Message msg = new Message((byte)-119);
        connection.sendMessage(msg);
    }

    /**
     * Opcode -91 carries id, then num.
     */
    public final void sendCmdMinus91(byte id, byte num)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-91);
            msg.writer().writeByte(id);
            msg.writer().writeByte(num);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode 88 with the single byte 0. sendCmd88 uses the same opcode with a leading 1 followed
     * by id.
     */
    public final void sendCmd88Zero()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)88);
            msg.writer().writeByte(0);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode 88 with the leading byte 1, then id.
     */
    public final void sendCmd88(byte id)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)88);
            msg.writer().writeByte(1);
            msg.writer().writeByte(id);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -98 is shared by the methods from here to sendSubCommand16. Its first byte is one of
     * 0, 2, 3, 4, 5, 7, 8, 9, 11, 12, 14 or 16, and the rest of the layout depends on it.
     * Sub-command 0 carries nothing more.
     */
    public final void sendSubCommand0()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(0);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }


    /**
     * Sub-command 2 carries indexUI, then quantity, both through writeShort.
     */
    public final void sendSubCommand2(int indexUI, int quantity)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(2);
            msg.writer().writeShort(indexUI);
            msg.writer().writeShort(quantity);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 3 carries the password as a UTF string.
     */
    public final void sendSubCommand3(String password)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(3);
            msg.writer().writeUTF(password);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 4 carries one type byte.
     */
    public final void sendSubCommand4(byte type)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(4);
            msg.writer().writeByte(type);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 5 with nothing after it.
     */
    public final void sendSubCommand5()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(5);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 9 carries the action byte, then a tail chosen by action.
     */
    public final void sendTradeAction(byte action, int level, byte itemPlus, int itemId)
    {
        new StringBuffer("giao dich action = ").append(action); Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(9);
            msg.writer().writeByte(action);
            // Action 0 or 1 adds level as an int, action 2 adds itemPlus as a byte and itemId as
            // an int, action 4 adds only itemPlus, and any other action sends nothing more. For
            // example, action 2 with itemPlus 3 and itemId 10 gives 9, 2, 3, 10.
            if(action == 0 || action == 1)
                msg.writer().writeInt(level);
            if(action == 2 )
            {
                new StringBuffer("gui len indxe =").append(itemPlus).append(" num= ").append(itemId);Debug.log();
                msg.writer().writeByte(itemPlus);
                msg.writer().writeInt(itemId);
            }
            if(action == 4)
            {
                msg.writer().writeByte(itemPlus);
            }
            
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 7 with nothing after it.
     */
    public final void sendSubCommand7()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(7);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 8 carries action through writeByte.
     */
    public final void sendSubCommand8(int action)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(8);
            msg.writer().writeByte(action);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 11 carries npcId through writeShort.
     */
    public final void sendNpcId(int npcId)
    {
        new StringBuffer("npc id").append(npcId); Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(11);
            msg.writer().writeShort(npcId);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Prints one line to standard output, then sends sub-command 12 followed by three bytes:
     * menuId, npcId, select.
     */
    public final void sendMenuSelect(int menuId, int npcId, int select)
    {
        System.out.println((new StringBuilder("menuid: ")).append(npcId).toString());
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(12);
            msg.writer().writeByte(menuId);
            msg.writer().writeByte(npcId);
            msg.writer().writeByte(select);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Also sub-command 12, but followed by a single action byte. This message and sendMenuSelect's
     * share a prefix and differ in length.
     */
    public final void sendConfirmMenu(byte action)
    {
        new StringBuffer("confirme menu=").append(action);
        Debug.log();
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(12);
            msg.writer().writeByte(action);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 14 with second byte 0. The four 14 variants pick second byte 0, 1 or 2, 3, and 4
     * or 5.
     */
    public final void sendSubCommand14Zero()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(14);
            msg.writer().writeByte(0);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 14. flag true writes 1 and false writes 2, followed by slotId.
     */
    public final void sendSubCommand14Flag(boolean flag, byte slotId)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(14);
            msg.writer().writeByte(flag ? 1 : 2); 
            msg.writer().writeByte(slotId); 
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 14 with second byte 3 and nothing after it.
     */
    public final void sendSubCommand14Three()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(14);
            msg.writer().writeByte(3); 
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 14. flag true writes 4 and false writes 5, followed by the acction byte.
     */
    public final void sendSubCommand14Pair(boolean flag, byte acction)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(14);
            msg.writer().writeByte(flag ? 4 : 5); 
            msg.writer().writeByte(acction); 
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode -126 carries skillId as an int.
     */
    public final void sendCmdMinus126(int skillId)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-126);
            msg.writer().writeInt(skillId);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Sub-command 16 with nothing after it.
     */
    public final void sendSubCommand16()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)-98);
            msg.writer().writeByte(16);
            connection.sendMessage(msg);

        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode 43 carries nine UTF strings in parameter order, s0 first and giaTien last.
     */
    public final void sendStrings9(String s0, String s1, String s2, String s3, String s4, String s5, String s6, String s7,
            String giaTien)
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)43);
            msg.writer().writeUTF(s0);
            msg.writer().writeUTF(s1);
            msg.writer().writeUTF(s2);
            msg.writer().writeUTF(s3);
            msg.writer().writeUTF(s4);
            msg.writer().writeUTF(s5);
            msg.writer().writeUTF(s6);
            msg.writer().writeUTF(s7);
            msg.writer().writeUTF(giaTien);
            connection.sendMessage(msg);
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Opcode 119 with no payload.
     */
    public final void sendCmd119()
    {
        Message msg = null;
        try
        {
            msg = new Message((byte)119);
            connection.sendMessage(msg);
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            msg.cleanup();
        }
    }

    /**
     * Called once from the static initializer; the body is empty.
     */
    public static void cinitclone()
    {
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new one. That new instance's
     * connection stays null until setConnection is called again.
     */
    public static void clears() {
        instance = null;
    }

}
