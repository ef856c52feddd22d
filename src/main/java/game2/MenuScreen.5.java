package game2;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener{
    public int cellSize;
    public int marginX;
    public int mode;
    private int scrollX;
    public int width;
    public int tab;                               //当前选择页
    public String[][] textLines;
    public int itemCount;
    public Cell[] cells;
    public MenuList daList;
    public Item[] items;
    public static Image borderImage;
    public byte displayType;
    private  int selectedIndex;             //被选中位置，若为-1，则不选中
    private boolean confirmed;
    private MenuList activeMenu;                //操作选项
    private String[][] menuLabels;                    //操作选项按宽度分行后的文本
    public int[] ids;
    public short[] quantities;
    public byte[] costs;
    public boolean buyMode;
    public static String info;
    public static int[] HPMP_ARGS;
    public static int[] ATTACK_ARGS;

    private void buildMenuLabels() {
        menuLabels = new String[activeMenu.size()][];

        for ( int i = 0; i < activeMenu.size(); i++ ) {
            Button b = (Button)activeMenu.elementAt( i );

            // Each button label is wrapped at width 36, so menuLabels[i] can hold more than one
            // line for a single button.
            menuLabels[i]= Resources.font.wrap( b.label, 36);
        }
    }
    private void showTakeOutMenu() {
        // Guards against "nothing selected" (-1) and against an index past the filled cells before
        // any slot array is read.
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.fireItems[ selectedIndex] != null) {
            activeMenu = new MenuList( "cmd do fire inventory" );
            activeMenu.addElement(new Button("L\u1EA5y ra",this,1053,null));

            showItemInfo( Player.fireItems[ selectedIndex] );
        }

    }
    private void showBagItemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.bagSlots[ selectedIndex] != null) {
            activeMenu = new MenuList( "cmd do fire balo" );
            // In TrainingScreen a bag item can be used; on every other screen it can only be
            // deleted.
            if(coreLG.canvas.screen instanceof TrainingScreen)
                activeMenu.addElement(new Button("S\u1EED d\u1EE5ng",this,1057,null));
            else 
                activeMenu.addElement(new Button("X\u00F3a",this,1056,null));
            showItemInfo( Player.bagSlots[selectedIndex]);
        }
    }
    //镶嵌宝石
    private void showGemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.gemSlots[ selectedIndex] != null) {
            activeMenu = new MenuList( "" );
            activeMenu.addElement(new Button("Nh\u1EADp ng\u1ECDc",this,2002,null));
            activeMenu.addElement(new Button("H\u1EE7y nh\u1EADp",this,2003,null));

            showItemInfo( Player.gemSlots[selectedIndex]);
        }
    }

    private void showEquipGemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.ringSlots[ selectedIndex] != null) {
            activeMenu = new MenuList( "" );
            activeMenu.addElement(new Button("\u0110\u00EDnh ng\u1ECDc",this,1098,null));
            activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1099,null));

            showItemInfo( Player.ringSlots[ selectedIndex ] );
        }
    }

    private void showItemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        // Indexes 0..6 address Player.equipSlots; 7 and above map to
        // Player.inventory[selectedIndex - 7], so index 7 is inventory slot 0.
        if(selectedIndex<7) { //我的装备
            if (Player.equipSlots[ selectedIndex ] != null) {
                activeMenu = new MenuList( "cmd o fire my equip" );
                activeMenu.addElement(new Button("Th\u00E1o ra",this,1050,null));
                activeMenu.addElement(new Button("S\u1EED d\u1EE5ng",this,1093,null));
                Item equipSlot =  Player.equipSlots[ selectedIndex ];
                String temp="";

                if(equipSlot.effects!=null){
                    for ( int i = 0; i < equipSlot.effects.length; i++ ) {
                        // Effects whose group id is 15, 16 or 17 are never listed here.
                        if(equipSlot.effects[i].group.id==15||equipSlot.effects[i].group.id==16||equipSlot.effects[i].group.id==17)continue;
                        String str = equipSlot.effects[i].getText();
                        if(str.equals(""))continue;
                        // Lines are joined with "\n", but the first line is tested by index 0, not
                        // by being the first line written; if effect 0 is skipped, the text starts
                        // with a newline.
                        if(i==0)
                            temp+="|0|0|"+str;
                        else
                            temp+="\n"+"|0|0|"+str;
                    }
                }
                //加入等级限制
                temp+="\n|0|0|"+"C\u1EA5p \u0111\u1ED9 y\u00EAu c\u1EA7u: "+equipSlot.template.requiredLevel;
                //分割线
                temp+="\n--";
                //最后显示描述
                layoutText(temp+"\n|3|"+equipSlot.template.description,equipSlot);
            }
        }
        else {
            if (Player.inventory[ selectedIndex - 7 ] != null) {  //我的物品
                activeMenu = new MenuList( "cmd do fire my equip" );
                if(coreLG.canvas.panel!=null&&(coreLG.canvas.panel.panelType==19||coreLG.canvas.panel.panelType==20)){//显示装备操作菜单
                    Item item=Player.inventory[selectedIndex-7];
                    if(!item.open){
                        if(item.template.category!=12)
                            activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                        if(item.template.category==12||item.template.category==14||item.template.category==15)
                            activeMenu.addElement(new Button("Nh\u1EADp ng\u1ECDc",this,2000,item));
                        else activeMenu.addElement( new Button( "S\u1EED d\u1EE5ng", this, 1059, null ) );
                    }
                    // An item that is the same object as one of the four ring slots only offers
                    // the cancel button, never the inlay or close actions below.
                    if(item==Player.ringSlots[0])
                        activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.ringSlots[1])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.ringSlots[2])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.ringSlots[3])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else{
                        if(!item.locked && item.template.category!=10){
                            if(!item.open){
                                // The inlay button needs a free socket (socketCount minus gems
                                // already set greater than 0), except category 12, which always
                                // gets it.
                                if(item.socketCount-item.gems.size()>0||item.template.category==12)
                                    activeMenu.addElement(new Button("\u0110\u00EDnh ng\u1ECDc",this,1097,Player.inventory[selectedIndex-7]));
                            }
                            else activeMenu.addElement( new Button("\u0110\u00F3ng", this, 2001, null ) );
                        }
                    }
                }
                else if(coreLG.canvas.panel!=null&&(coreLG.canvas.panel.panelType==24)){
                    activeMenu.addElement( new Button( Strings.choose, this, 7000, Player.inventory[selectedIndex-7] ) );
                }
                else {
                    Item it;
                    // Category 10 items get no equip button, only bag (if allowed), chest and
                    // use/sell; category 5 gets equip plus bag; all others get equip only.
                    if((it=Player.inventory[selectedIndex-7]).template.category==10){
                        // forceEquip is 1 only for a bound item whose template id is neither 220
                        // nor 221; unbound items and bound 220/221 items get 0 and may go into the
                        // bag.
                        byte forceEquip=Player.inventory[selectedIndex-7].bound?Player.inventory[selectedIndex-7].template.id==220||Player.inventory[selectedIndex-7].template.id==221?(byte)0:(byte)1:(byte)0;
                        // A bag that already holds two copies of item 220 (or 221) gets no further
                        // copy.
                        if(forceEquip==0&&countItemsById(it.template.id)<2)
                            activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o bal\u00F4", this, 1054, null ) );
                    }
                    else if(it.template.category==5){
                        activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                        byte forceEquip=Player.inventory[selectedIndex-7].bound?Player.inventory[selectedIndex-7].template.id==220||Player.inventory[selectedIndex-7].template.id==221?(byte)0:(byte)1:(byte)0;
                        if(forceEquip==0&&countItemsById(it.template.id)<2)
                            activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o bal\u00F4", this, 1054, null ) );
                    }
                    else {
                        activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                    }
                    activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o r\u01B0\u01A1ng", this, 1052, null ) );
                    // This line reads panel.panelType without a null check, unlike the branches
                    // above; panel types 0 and 1 show a sell button, every other type shows use.
                    if(coreLG.canvas.panel.panelType!=1&&coreLG.canvas.panel.panelType!=0)
                    {
                        activeMenu.addElement( new Button( "S\u1EED d\u1EE5ng", this, 1059, null ) );
                    }else{
                        activeMenu.addElement(new Button("Bán",this,1058,null));
                    }
                }
                showItemInfo(Player.inventory[selectedIndex-7]);
            }
        }
    }

    // 统计背包中编号为220或221的物品数量，其他编号返回-1
    private static int countItemsById(int id) {
        // Only ids 220 and 221 are counted; any other id returns -1, which still passes the
        // callers' "< 2" check, so the put-in-bag button is offered for it.
        if(id!=220&&id!=221)return -1;
        int count220=0;
        int count221=0;
        for(int i=0;i<Player.bagSlots.length;i++){
            if(Player.bagSlots[i]!=null){
                if(Player.bagSlots[i].template.id==220)count220++;
                if(Player.bagSlots[i].template.id==221)count221++;
            }
        }
        if(id==220)return count220;
        if(id==221)return count221;
        return -1;
    }

    private Item getSelectedItem() {
        if(selectedIndex==-1)return null;
        // The caller must keep selectedIndex inside the row of itemGrid for the current tab; only
        // -1 is checked.
        return Player.itemGrid[tab][selectedIndex];
    }

    // 显示物品属性，有对比对象时标出属性变化
    private void showItemDescription(Item item) {
        String temp="";
        if(item.effects!=null){
            // Marked effects are merged into a sorted copy, and the result is sorted again and
            // written back into item.effects, so this method changes the item it shows.
            Effect[] sorted = sortEffects(item.effects);
            for ( int i = 0; i < item.effects.length; i++ ) {
                if(item.effects[i].marked)
                    sorted = mergeEffect(sorted, item.effects[i]);
            }
            item.effects = sortEffects(sorted);
            // Without a compare target every effect uses plain text; with one, marked effects use
            // their change text and others add the delta, e.g. delta 5 gives " (+5)" and delta -3
            // gives " (-3)".
            boolean compare = hasCompareTarget(item);
            for ( int i = 0; i < item.effects.length; i++ ) {
                if(item.effects[i].group.id==15||item.effects[i].group.id==16||item.effects[i].group.id==17)continue;
                if(!compare){
                    String str = item.effects[i].getText();
                    if(str.equals(""))continue;
                    if(i!=0)
                        temp+="\n";
                    temp+="|0|0|"+str;
                }
                else{
                    String str;
                    if(item.effects[i].marked)
                        str = item.effects[i].getChangeText();
                    else if(item.effects[i].delta!=0)
                        str = item.effects[i].getText()+" ("+(item.effects[i].delta>0?"+":"")+item.effects[i].delta+")";
                    else
                        str = item.effects[i].getText();
                    if(str.equals(""))continue;
                    if(i!=0)
                        temp+="\n";
                    //属性提升、下降分别用不同颜色
                    if(item.effects[i].delta>0)
                        temp+="|1|0|"+str;
                    else if(item.effects[i].delta<0)
                        temp+="|7|0|"+str;
                    else
                        temp+="|0|0|"+str;
                }
            }
        }
        //加入等级限制
        temp+="\n|0|0|"+"C\u1EA5p \u0111\u1ED9 y\u00EAu c\u1EA7u: "+item.template.requiredLevel;
        //分割线
        temp+="\n--";
        //最后显示描述
        layoutText(temp+"\n|3|"+item.template.description,item);
    }

}
