/*
 * Non-player character built from a type code, a position, a level index and three equipment item
 * codes; the type picks its displayed name. renderAll draws the body and then the name. When the
 * current world has a route and its targetId equals this type, renderAll also draws an icon above
 * the head and raises the name by 20 pixels.
 */
package game3;

public final class Npc extends Actor {


    public int levelIndex2, type, avatarId;
    public Avatar avatar;

    public Npc(int type, int x, int y, int levelIndex, int avatarId, short head, short leg, short body) {
        this.type = type;
        this.avatarId = avatarId;
        new StringBuffer("npc avatar= ").append(avatarId);
        Debug.trace();
        this.posX = x;
        this.posY = y;
        this.levelIndex2 = levelIndex;

        // A type outside 0-3 leaves nameLabel unassigned here.
        switch (type){
            case 0:
                nameLabel = "Quân nhu"; //supply
                break;
            case 1:
                nameLabel = "Tình báo"; //Intel
                break;
            case 2:
                nameLabel = "Đội trưởng"; //captain
                break;
            case 3:
                nameLabel = "Chỉ huy"; //commander
                break;
        }

        this.headItem = head;
        this.legItem = leg;
        this.bodyItem = body;
        this.weaponItem = -1;
    }

    final public void update() {
        animateIdle();
        super.update();
    }

    final public void renderAll(GameGraphics g) {
        // With no current world nothing is drawn, not even the body.
        if (World.current() == null) return;
        boolean f = false;
        if (World.current().route != null && World.current().targetId != -1) {
            if (World.current().targetId==type) {
                //drawing icon
                g.drawImage(TrainingScreen.menuIconImage, posX, posY - 60 + World.iconOffsetY, 3);
                f = true;
            }
        }

        renderBody(g, posX, posY);

        if (f){
            // The name sits at 65 pixels up instead of 45, which keeps it above the icon drawn at
            // posY-60.
            Fonts.regularFont.drawString(g, nameLabel, posX, posY -65 - Fonts.borderFont.getHeight(), 2, Fonts.borderFont);
        } else {
            Fonts.regularFont.drawString(g, nameLabel, posX, posY - 45 - Fonts.borderFont.getHeight(), 2, Fonts.borderFont);
        }
    }

}
