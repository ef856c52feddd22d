/*
 * Draws one line of text in a clip band at y 44. Text wider than the band holds for 50 frames,
 * then scrolls left one pixel per frame until it is gone. It then slides back in from the right
 * and holds again. The state is static, so only one marquee runs at a time, and new text or a
 * changed width restarts it.
 */
package game2;

import game2.coreLG.GameCanvas;

// Scrolling text
public final class Drawing
{
    private static int scrollOffset;
	private static int scrollTimer;
	private static int textWidth;
	private static boolean scrollPaused;
	private static String lastText;

	static
	{
		Static.regClass(40);
		cinitclone();
	}

	public static void cinitclone()
	{
		lastText = "";
	}
	
	public static void drawWrapped( Graphics g, String text, int x, int y, 
	int width, int height, FontSet font )
	{
		// Restarts the marquee when the text changes or its measured width changes.
		if( textWidth != font.getWidth(text) || !( lastText.equals( text ) ) )
		{
			lastText = text;
			scrollOffset = 0;
			textWidth = font.getWidth(text);
			scrollPaused = false;
			scrollTimer = 0;
		}
		g.setClip( 0, 44, width, height );
		if ( textWidth > width )
		    font.drawString(g, text,  0 -  scrollOffset,  44, 0);
		else 
		    font.drawString(g, text,  0 + width / 2,  44, 2);
		// Restores the full canvas clip for later drawing.
		g.setClip( 0, 0, GameCanvas.width, GameCanvas.height );
		if ( textWidth > width ) 
		{
			if ( !scrollPaused ) 
			{
				scrollTimer++;
	    		if ( scrollTimer > 50 ) 
	    		{
	        		scrollOffset += 1;
	        		if (scrollOffset >= textWidth)
	        		{
	            		scrollTimer = 0;
	            		// After the text has fully left, an offset of -width+30 restarts it 30
	            		// pixels inside the right edge.
	            		scrollOffset = -width + 30;
	            		scrollPaused = true;
	            		return;
	        		}
	    		}
			}
			else 
			{
				// ease the text back in from the right
				if (scrollOffset < 0) {
    				// Addition binds before the shift. With width 100, offset -70 steps by 15 to
    				// -55, then by 22 to -33, then by 33 to 0.
    				int step = width + scrollOffset >> 1;
    				scrollOffset += step;
				}
				if (scrollOffset > 0) 
					scrollOffset = 0;
				if (scrollOffset == 0) 
				{
    				scrollTimer++;
    				if (scrollTimer == 50){
        				scrollTimer = 0;
        				scrollPaused = false;
    				}
				} 
			}
		}       
	}
	public static void clears()
	{
		scrollOffset = 0;			
		scrollTimer = 0;			
		textWidth = 0;				
		scrollPaused = false;		
		lastText = null;			
	}
}
