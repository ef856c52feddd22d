/*
 * Serves as the shared base for game screens and popups. Each instance holds three soft buttons,
 * and static state holds the border images, the button metrics and the hover and held flags.
 * loadImages must run before any panel or command-bar drawing, because those methods only blit the
 * images it fills. show() makes an instance the current screen. processInput then turns the keys
 * 5, 12 and 13, or taps on the bottom button regions found by isButtonPressed, into trigger()
 * calls on this instance's buttons. clears() wipes all static state, so cinitclone and loadImages
 * must run again before the class is used.
 */
package game;

import game.coreLG.GameCore;

import javax.microedition.lcdui.Image;

// Draws popups and gamescreens.
public abstract class DialogBase
{
	/**
	 * panelWidth and panelHeight bound the clip set in render and the command-bar tiling in
	 * drawCmdBar.
	 */
	public static int panelWidth, panelHeight, panelDepth;
	public Button buttonLeft, buttonMid, buttonRight;
	
	/**
	 * These default to 76x25 in cinitclone and size the three bottom hit regions used for any
	 * button that has no size of its own.
	 */
	public static int buttonWidth,buttonHeight;	

	// Border for dialog windows
	private static Image cmdImage;
	private static Image cornerTL;
	private static Image edgeTop;
	private static Image cornerTR;
	private static Image edgeLeft;
	private static Image edgeRight;
	private static Image cornerBR;
	private static Image edgeBottom;
	private static Image cornerBL;
	private static Image altCornerTL;
	private static Image altEdgeTop;
	private static Image altCornerTR;
	private static Image altEdgeLeft;
	private static Image altEdgeRight;
	private static Image altCornerBR;
	private static Image altEdgeBottom;
	private static Image altCornerBL;
	
	public static Image btnLeft0,btnRight0,btnMid0, btnLeft1,btnMid1,btnRight1 ;
	public static boolean leftHeld,midHeld,rightHeld,anyHeld;
	/**
	 * A value of -1 means no button is hovered. isButtonPressed sets 0, 1 or 2 for the left,
	 * middle or right region under the pointer, and processInput puts it back to -1 after any
	 * trigger.
	 */
	public static int selectedButton;	

	/**
	 * Registers the class under id 44 with Static and applies the defaults once, when the class is
	 * initialized.
	 */
	static
	{
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone()
	{
		buttonWidth = 76;
		buttonHeight= 25;
		selectedButton = -1;			// no button hilited
	}

	/**
	 * Every draw method depends on these images. An exception stops loading at the failing file,
	 * leaves the later images null, and is only printed.
	 */
	public static void loadImages( )
	{
		try 
		{
			GameCore.loadImage( "/cup.png");
			cmdImage = GameCore.loadImage( "/gui2/cmd.png" );
			cornerTL = GameCore.loadImage( "/gui2/popup00.png" );
			edgeTop = GameCore.loadImage( "/gui2/popup01.png" );
			cornerTR = GameCore.loadImage( "/gui2/popup02.png" );
			edgeLeft = GameCore.loadImage( "/gui2/popup03.png" );
			edgeRight = GameCore.loadImage( "/gui2/popup04.png" );
			cornerBR = GameCore.loadImage( "/gui2/popup05.png" );
			edgeBottom = GameCore.loadImage( "/gui2/popup06.png" );
			cornerBL = GameCore.loadImage( "/gui2/popup07.png" );
			altCornerTL = GameCore.loadImage( "/gui2/popup10.png" );
			altEdgeTop = GameCore.loadImage( "/gui2/popup11.png" );
			altCornerTR = GameCore.loadImage( "/gui2/popup12.png" );
			altEdgeLeft = GameCore.loadImage( "/gui2/popup13.png" );
			altEdgeRight = GameCore.loadImage( "/gui2/popup14.png" );
			altCornerBR = GameCore.loadImage( "/gui2/popup15.png" );
			altEdgeBottom = GameCore.loadImage( "/gui2/popup16.png" );
			altCornerBL = GameCore.loadImage( "/gui2/popup17.png" );
			btnLeft0 = GameCore.loadImage( "/gui2/btn0left.png" );
			btnMid0 = GameCore.loadImage( "/gui2/btn0mid.png" );
			btnRight0 = GameCore.loadImage( "/gui2/btn0right.png" );			
			btnLeft1 = GameCore.loadImage( "/gui2/btn1left.png" );
			btnMid1 = GameCore.loadImage( "/gui2/btn1mid.png" );
			btnRight1 = GameCore.loadImage( "/gui2/btn1right.png" );	
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Tiles the 50-pixel command image along the bottom 20 pixels. The loop runs panelWidth/50+1
	 * times so a partial tile covers the remainder, e.g. width 240 gives 5 tiles reaching x 250.
	 */
	public static void drawCmdBar(Graphics g)
	{
		for( int x = 0; x < DialogBase.panelWidth/50 + 1; x++)
			g.drawImage(cmdImage, x * 50, DialogBase.panelHeight - 20, 0);					
	}
	
	public void render( Graphics g )
	{
		// Subtracting the current offsets returns the origin to the screen corner, so the buttons
		// land in screen coordinates whatever translation earlier drawing left.
		g.translate( -g.getTranslateX(), - g.getTranslateY() );
		g.setClip( 0, 0, panelWidth, panelHeight );
		
		if( GameCore.paused )
		;
		
		// Soft buttons are hidden while a menu is open or the game state is busy.
		if( GameCore.activeMenu == null && !GameCore.state.busy)
			MenuRenderer.drawButtons(g, buttonLeft, buttonMid, buttonRight );
	}
	public void onEnter() {
		
	}

	public void show()
    {
        // Clearing first stops a key still held on the old screen from firing on this one.
        // onScreenChanged runs while currentScreen still points at the old screen.
        clearInput();
        GameCore.onScreenChanged();
		GameCore.currentScreen = this;
    }
	public void onKeyPress( int k )
	{
		
	}	
	
	public final boolean isActive()
	{
		return (GameCore.currentScreen == this);
	}
	public void processInput()
	{
		// Key 5 maps to the middle button, 12 to the left and 13 to the right. The three checks
		// run in sequence, so one call can trigger more than one button. Taps are tested against
		// the current screen's buttons, but triggers go to this instance's buttons.
		if (GameCore.keys[5] || isButtonPressed( GameCore.currentScreen.buttonMid))
		{
			// Consuming the key flag makes one press trigger only once. Clearing inputEnabled also
			// makes isButtonPressed report no tap confirmation while it stays false.
			GameCore.keys[5] = false;
			selectedButton = -1;						
			GameCore.inputEnabled = false;
			if ( buttonMid != null )
			    buttonMid.trigger();
		}		
		if (GameCore.keys[12] || isButtonPressed( GameCore.currentScreen.buttonLeft) == true)
		{
			GameCore.keys[12] = false;
			selectedButton = -1;						// kill focus
			GameCore.inputEnabled = false;
			if ( buttonLeft != null )
			    buttonLeft.trigger();
		}		
		if (GameCore.keys[13] || isButtonPressed( GameCore.currentScreen.buttonRight) == true)
		{
			GameCore.keys[13] = false;
			selectedButton = -1;						// kill focus
			GameCore.inputEnabled = false;
			if ( buttonRight != null  )
			    buttonRight.trigger();
		}
		
	}
	
	public static void clearInput()
	{
        for (int i = 0; i < GameCore.keys.length; i++)
            GameCore.lastKeys[i] = GameCore.keys[i] = false;

		leftHeld = midHeld = rightHeld = anyHeld = false;
	}
	
	// Checks whether a soft button was tapped, and tracks the hovered one.
	public static boolean isButtonPressed( Button btn )
	{
		// A button with a nonzero width and height answers through its own isPressed. Otherwise it
		// is treated as a soft key found by position: left at x 0, middle centered, right at
		// screenWidth-buttonWidth. All three sit at y screenHeight-buttonHeight-5 with height
		// buttonHeight+10. For a 240x320 screen the middle region is x 82, y 290, size 76x35.
		if ( btn == null ) return false;
		if ( btn.width != 0 && btn.height != 0  ) {
			return btn.isPressed();
		}
		else {
			// With a menu open, every region whose menu button exists is tested and sets
			// selectedButton even when btn is a different button, so the last region hit wins. The
			// result is true only when btn is that region's button and confirmPressed and
			// inputEnabled both hold.
			if( GameCore.activeMenu != null ) 
			{	
				if( GameCore.activeMenu.centerButton != null  )
					if( GameCore.hitTest( ( GameCore.screenWidth - buttonWidth ) >> 1, GameCore.screenHeight - buttonHeight - 5, buttonWidth , buttonHeight + 10 ) ) {
						selectedButton = 1;
						if( btn == GameCore.activeMenu.centerButton             )
						if( GameCore.confirmPressed && GameCore.inputEnabled    )
							return true;
					}							
				if( GameCore.activeMenu.leftButton != null ) 
					if( GameCore.hitTest(0, GameCore.screenHeight - buttonHeight - 5,  buttonWidth , buttonHeight + 10 ) ) {
						selectedButton = 0;							 
						if( btn == GameCore.activeMenu.leftButton               )
						if( GameCore.confirmPressed && GameCore.inputEnabled    )
							return true;
					}
				if( GameCore.activeMenu.rightButton != null )
					if( GameCore.hitTest( GameCore.screenWidth - buttonWidth , GameCore.screenHeight - buttonHeight - 5,  buttonWidth , buttonHeight + 10 )) {
						selectedButton = 2;							 
						if( btn == GameCore.activeMenu.rightButton              )
						if( GameCore.confirmPressed && GameCore.inputEnabled    )
							return true;
					}
			}
			else
			{
				// With no menu open, only the region belonging to btn on the current screen is
				// tested.
				if ( btn == GameCore.currentScreen.buttonLeft )
					if( GameCore.hitTest(0, GameCore.screenHeight - buttonHeight - 5,  buttonWidth , buttonHeight + 10) ) {
						selectedButton = 0;							 
						if( GameCore.confirmPressed && GameCore.inputEnabled )
							return true;
					}
				if( btn == GameCore.currentScreen.buttonRight )
					if( GameCore.hitTest( GameCore.screenWidth - buttonWidth , GameCore.screenHeight - buttonHeight - 5,  buttonWidth , buttonHeight + 10) ) {
						selectedButton = 2;							 
						if( GameCore.confirmPressed && GameCore.inputEnabled )
							return true;
					}
				if( btn == GameCore.currentScreen.buttonMid  )
					if( GameCore.hitTest( (GameCore.screenWidth - buttonWidth ) >> 1, GameCore.screenHeight - buttonHeight - 5,  buttonWidth , buttonHeight + 10) ) {
						selectedButton = 1;							 
						if( GameCore.confirmPressed && GameCore.inputEnabled )
							return true;
					}
			}
		}
		return false;
	}

	// Draws a narrow panel sized for the given number of rows
	public static void drawPanel_small( Graphics g, int x, int y, int screens )
	{
		int h, hm,count;
		// The width is fixed at 96 pixels and the height is 26 per row plus 20. For 3 rows, h = 98
		// and count = 98/22-1 = 3 side pieces.
		h = ( screens * 26 ) + 10 + 10; // edges 22x22
		count = h / 22 -1;

		g.drawImage( cornerTL, x, y, 0 );
		for( int i = 0; i < 3 ; i++)
		{
			g.drawImage( edgeTop, x + 22 + (22 * i), y, 0 );
			g.drawImage( edgeBottom, x + 22 + (22 * i), y + h - 22, 0 );
		}
		g.drawImage( cornerTR, x + 96 - 22, y, 0 );
		for( int i = 0; i < count; i++)
		{
			// The last side piece is pinned at h-44 so it meets the bottom corners even when h is
			// not a multiple of 22, overlapping the piece before it if needed.
			if( i == count - 1) 
			{
				hm = h - 22 - 22;
				g.drawImage( edgeLeft, x, y + hm, 0 );
				g.drawImage( edgeRight, x + 96 - 22, y + hm, 0 );
			}
			else
			{
				g.drawImage( edgeLeft, x, y + 22 + (22 * i), 0 );
				g.drawImage( edgeRight, x + 96 - 22, y + 22 + (22 * i), 0 );
			}
		}
		g.drawImage( cornerBL, x, y + h - 22, 0  );
		g.drawImage( cornerBR, x + 96 - 22, y + h - 22, 0  );
		g.setColor( 0x9DE0 );
		g.fillRect( x + 22, y + 22, 52, h - 44 );
	}	
	public static void drawPanel( Graphics g, int x, int y, int w, int h )
	{
		// With w = 100, edgesX = 3: the loop draws top and bottom edges at x+22 and x+44, one more
		// is pinned at w-44 = 56 to meet the right corner, and cornerTR sits at 78. The side
		// pieces follow the same pattern vertically.
		int edgesX = w / 22 - 1, edgesY = h / 22 - 1;

		g.drawImage( cornerTL, x, y, 0 );
		for( int i = 0; i < edgesX - 1; i++)
		{
			g.drawImage( edgeTop, x + 22 + (22 * i), y, 0 );
			g.drawImage( edgeBottom, x + 22 + (22 * i), y + h - 22, 0 );
		}
		g.drawImage( edgeTop, x + w - 22 - 22, y, 0 );
		g.drawImage( edgeBottom, x + w - 22 - 22, y + h - 22, 0 );
		g.drawImage( cornerTR, x + w - 22, y, 0 );
		for( int i = 0; i < edgesY; i++)
		{
			if( i == edgesY - 1) {
				g.drawImage( edgeLeft, x, y + h - 22 - 22, 0 );
				g.drawImage( edgeRight, x + w - 22, y + h - 22  - 22, 0 );
			}
			else {
				g.drawImage( edgeLeft, x, y + 22 + (22 * i), 0 );
				g.drawImage( edgeRight, x + w - 22, y + 22 + (22 * i), 0 );
			}
		}
		g.drawImage( cornerBL, x, y + h - 22, 0  );
		g.drawImage( cornerBR, x + w - 22, y + h - 22, 0  );
		g.setColor( 0x9DE0 );
		// Fills the inner area, inset 22 pixels on each side, with a solid color over the border
		// tiles.
		g.fillRect( x + 22, y + 22, w - 44, h - 44 );
	}	
	
	/**
	 * Uses the same geometry as drawPanel, but draws the alt image set and fills with 0xFFE1B8.
	 */
	public static void drawAltPanel( Graphics g, int x, int y, int w, int h )
	{
		int edgesX = w / 22 - 1, edgesY = h / 22 - 1;

		g.drawImage( altCornerTL, x, y, 0 );
		for( int i = 0; i < edgesX - 1; i++)
		{
			g.drawImage( altEdgeTop, x + 22 + (22 * i), y, 0 );
			g.drawImage( altEdgeBottom, x + 22 + (22 * i), y + h - 22, 0 );
		}
		g.drawImage( altEdgeTop, x + w - 22 - 22, y, 0 );
		g.drawImage( altEdgeBottom, x + w - 22 - 22, y + h - 22, 0 );
		g.drawImage( altCornerTR, x + w - 22, y, 0 );
		for( int i = 0; i < edgesY; i++)
		{
			if( i == edgesY - 1) {
				g.drawImage( altEdgeLeft, x, y + h - 22 - 22, 0 );
				g.drawImage( altEdgeRight, x + w - 22, y + h - 22  - 22, 0 );
			}
			else {
				g.drawImage( altEdgeLeft, x, y + 22 + (22 * i), 0 );
				g.drawImage( altEdgeRight, x + w - 22, y + 22 + (22 * i), 0 );
			}
		}
		g.drawImage( altCornerBL, x, y + h - 22, 0  );
		g.drawImage( altCornerBR, x + w - 22, y + h - 22, 0  );
		g.setColor( 0xFFE1B8 );
		g.fillRect( x + 22, y + 22, w - 44, h - 44 );		
	}	
	
	// blink point
	public static boolean isReady()
	{
		// Returns true once Config.progress reaches 48.
		if (Config.progress >= 48)
			return true;
		return false;
	}
	public static boolean isBlinking() {	
		// Beyond the isReady condition, this is true only on even frames, so the result alternates
		// every frame.
		if (Config.progress >= 48 &&  GameCore.frameCounter % 2 == 0)
			return true;
		return false;
	}

	public static void clears()
	{
		panelWidth = 0;				// width of panel
		panelHeight = 0;			// height of panel
		panelDepth = 0;
		buttonWidth = 0;			// button width
		buttonHeight = 0;			// button height
		cmdImage = null;			
		cornerTL = null;			
		edgeTop = null;				
		cornerTR = null;			
		edgeLeft = null;			
		edgeRight = null;			
		cornerBR = null;			
		edgeBottom = null;			
		cornerBL = null;			
		altCornerTL = null;			
		altEdgeTop = null;			
		altCornerTR = null;			
		altEdgeLeft = null;			
		altEdgeRight = null;		
		altCornerBR = null;			
		altEdgeBottom = null;		
		altCornerBL = null;			
		btnLeft0 = null;			
		btnRight0 = null;			
		btnMid0 = null;				
		btnLeft1 = null;			
		btnMid1 = null;				
		btnRight1 = null;			
		leftHeld = false;			
		midHeld = false;			
		rightHeld = false;			
		anyHeld = false;			
		// Unlike cinitclone, this leaves selectedButton at 0 rather than -1, and it nulls every
		// image, so drawing now requires loadImages to run again.
		selectedButton = 0;			
	}
}
