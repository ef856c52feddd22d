/*
 * Runs a scrollable, paged list menu: it tracks the selected row, the scroll position and a row of
 * action buttons under the selected row, and reacts to keys and touch read from coreLG.gameCore.
 * handleInput moves the selection with key slots 2 and 8 and asks MessageSender for the previous
 * or next page when the selection runs past either end. It also turns touch moves and releases on
 * the list area into drags, taps, long presses and flings. The reset and set-items methods set
 * itemCount from the item source in use and then call recalcScrollRange, which derives maxScroll
 * and restores the tab's saved scroll. buildChatList fills the list from chatList and keeps one
 * preview line per entry.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Keeps all list state in fields that handleInput and the reset methods update in place; no method
 * here draws anything.
 */
public final class MenuScreen implements ActionListener {
	
	public int bonusLevel;
	public int width;
	public int height;
	/**
	 * Pixel height of one row; resetTab sets it to 24, and a touched row is found as (scrollOffset
	 * + touchY - areaY) / rowHeight, so it must not be zero when a tap is handled.
	 */
	private int rowHeight;
	/**
	 * Settled scroll position in pixels, clamped into 0..maxScroll on the key and drag paths,
	 * while scrollY follows the finger and may overshoot.
	 */
	public int scrollOffset;
	/**
	 * Live scroll position during a drag; it may go below 0 or above maxScroll, and on release
	 * such an overshoot snaps scrollOffset back to the nearer end.
	 */
	public int scrollY;
	/**
	 * Largest scroll offset, itemCount * rowHeight - areaHeight, floored at 0 by
	 * recalcScrollRange.
	 */
	private int maxScroll;
	/**
	 * Scroll position per tab, indexed by selectedIndex2; recalcScrollRange reads it to restore a
	 * tab's position.
	 */
	private int[] savedScrolls;
	public int mode2;
	public int selectedIndex2;
	/**
	 * Only its length is read here: resetTab treats its last index as the tab listing the extra
	 * items.
	 */
	private String[][] currentItems;
	/**
	 * Page count per tab, indexed by selectedIndex2; paging only happens when it is above 1.
	 */
	public int[] categoryCounts;
	/**
	 * Current page per tab; key paging wraps it between 0 and the tab's count - 1.
	 */
	public int[] categoryIndices;
	public int itemCount;
	/**
	 * Selected row per tab, written after each key move.
	 */
	private int[] itemStatus;
	public ItemSlot[] equipSlots;
	public Card[] items;
	public byte currentPage;
	public byte mode;
	public static int cellWidth;
	private int areaX;
	private int areaY;
	public int areaWidth;
	private int areaHeight;
	public DetailView panel;
	/**
	 * Selected row, or -1 for none; it becomes -1 in the cancelled state, on a tap below the last
	 * row, or once a drag moves.
	 */
	private int selectedIndex;
	private int chosenOption;
	/**
	 * When true, moving up past the first row leaves no row selected instead of wrapping to the
	 * last; resetTab clears it.
	 */
	private boolean allowNone;
	public boolean enabled;
	/**
	 * Counts drag frames while no selection is active; more than 5 frames with the finger still at
	 * the press point count as a long press.
	 */
	private int dragStartY;
	/**
	 * Touch y where the drag began; set to -1000 after a tap so no later touch y matches it.
	 */
	private int dragOffset;
	/**
	 * Recent touch y values, newest at index 0, shifted every drag frame; the release reads
	 * indices 0 to 2 for the fling estimate, so it needs at least three entries.
	 */
	private int[] slotValues;
	private boolean dragging;
	/**
	 * True if a fling was running when the touch began, so that touch only stops the motion rather
	 * than picking a row.
	 */
	private boolean wasFlinging;
	private int fireDelay;
	/**
	 * Set on release to -step * 100 with step in -10..10; a new drag zeroes it.
	 */
	private int flingSpeed;
	public String title;
	public int count2;
	private boolean scrollReleased;
	/**
	 * While mode2 is 22 and this is true, the action buttons ignore keys and taps.
	 */
	private boolean buttonsLocked;
	private int buttonY;
	private int buttonGap;
	/**
	 * Index of the focused action button, or -1; key moves wrap it around the button count.
	 */
	private int buttonFocus;
	/**
	 * Zeroed together with bottomY whenever the selection changes or is cleared.
	 */
	private int animTick;
	private int bottomY;
	public ObjectList chatList;
	public static Image[] frames;
	private static Image cachedImage;
	public boolean active;
	public boolean active2;
	private String[] chatPreviews;
	/**
	 * Buttons laid out in one row starting at bonusLevel + buttonGap, each 42 by 24 pixels with
	 * buttonGap between them.
	 */
	private ObjectList actionButtons;
	public PopupDialog dialog;
	public ObjectList friendList;
	public ObjectList recordList;
	private int selectionHeight;
	public int[] tabIds;

	/**
	 * Reads one frame of input in order: action buttons under an active selection, then key slots
	 * 2 and 8 that move the selection, then touch drag and release. Each handled key or touch flag
	 * is cleared on coreLG.gameCore so the same press is not handled again in a later frame.
	 */
	private void handleInput() {
        int moved = 0;
        // Labelled block so a button hit or focus change can leave the whole button section with
        // one break and go on to the key handling.
        buttons: {
           if(this.active) {
              // Buttons respond only while a row is selected and active and at least one button
              // exists.
              if(this.active && this.selectedIndex != -1 && this.actionButtons != null && this.actionButtons.size() != 0 && (this.mode2 != 22 || !this.buttonsLocked)) {
                 if(coreLG.gameCore.keys[6]) {
                    this.buttonFocus++;
                    if(this.buttonFocus >= this.actionButtons.size()) {
                       this.buttonFocus = 0;
                    }

                    coreLG.gameCore.keys[6] = false;
                 }

                 if(coreLG.gameCore.keys[4]) {
                    this.buttonFocus--;
                    if(this.buttonFocus < 0) {
                       this.buttonFocus = this.actionButtons.size() - 1;
                    }

                    coreLG.gameCore.keys[4] = false;
                 }

                 // Slot 12 or 5 presses the focused button; with no focus the first button is
                 // used.
                 if(coreLG.gameCore.keys[12] || coreLG.gameCore.keys[5]) {
                    if(this.buttonFocus == -1) {
                       this.buttonFocus = 0;
                    }

                    ((Button)this.actionButtons.elementAt(this.buttonFocus)).activate();
                    coreLG.gameCore.keys[12] = false;
                    coreLG.gameCore.keys[5] = false;
                 }

                 if(coreLG.gameCore.touchDown) {
                    int size = this.actionButtons.size();
                    // Button k starts at x = bonusLevel + buttonGap + k * (42 + buttonGap); for
                    // example with bonusLevel 0 and buttonGap 6 the second button spans x 54 to
                    // 96.
                    int x = this.bonusLevel + this.buttonGap;

                    for(int k = 0; k < size; ++k) {
                       int y = this.buttonY;
                       // For mode2 28 and 29 the buttons do not scroll with the list, so buttonY
                       // is used unchanged.
                       if(this.mode2 != 28 && this.mode2 != 29) {
                          y -= this.scrollY;
                       }

                       if(coreLG.gameCore.hitTest(x, y, 42, 24)) {
                          ((Button)this.actionButtons.elementAt(k)).activate();
                          coreLG.gameCore.touchDown = false;
                          coreLG.gameCore.resetTouchPress();
                          coreLG.gameCore.resetTouchDrag();
                          coreLG.gameCore.resetTouchRelease();
                          break buttons;
                       }

                       x = x + this.buttonGap + 42;
                    }

                    // A press on the screen that hit no button closes the selection and consumes
                    // the touch.
                    if(coreLG.gameCore.hitTest(this.bonusLevel, 0, this.width, this.height) && this.active) {
                       this.active = false;
                       if(this.scrollOffset > this.maxScroll) {
                          this.scrollOffset = this.maxScroll;
                       }

                       this.selectedIndex = -1;
                       this.bottomY = 0;
                       this.animTick = 0;
                       this.dragging = false;
                       coreLG.gameCore.touchDown = false;
                       coreLG.gameCore.resetTouchPress();
                       coreLG.gameCore.resetTouchDrag();
                       coreLG.gameCore.resetTouchRelease();
                    }
                 }

                 // Moving over a button only moves focus to it; activating it needs a press.
                 if(coreLG.gameCore.touchMove) {
                    int size = this.actionButtons.size();
                    int x = this.bonusLevel + this.buttonGap;

                    for(int k = 0; k < size; ++k) {
                       if(coreLG.gameCore.hitTest(x, this.buttonY - this.scrollOffset, 42, 24)) {
                          this.buttonFocus = k;
                          break buttons;
                       }

                       x = x + this.buttonGap + 42;
                    }
                 }

                 // A cancelled state drops button focus.
                 if(coreLG.gameCore.cancelled) {
                    this.buttonFocus = -1;
                 }
              }
           }
        }
        // Key slot 2 moves the selection one row back.
        if(coreLG.gameCore.keys[2]) {
           moved = 1;
           if(this.mode2 == 0) {
              // In mode2 0 an active selection on the first row stays put before the page check
              // below.
              if(!this.active || this.selectedIndex != 0) {
                 this.selectedIndex--;
              }

              if(this.selectedIndex < 0) {
                 // past the first row of the current screen: request the previous page of the tab
                 if(this.selectedIndex2 < GameData.classNames.length && equals(coreLG.gameCore.selectedName) && this.categoryCounts[this.selectedIndex2] > 1) {
                    // The page index wraps: from page 0 the request goes to the last page, count -
                    // 1; the method returns before the selection and scroll updates below.
                    if(this.categoryIndices[this.selectedIndex2] <= 0) {
                       MessageSender.getInstance().sendTabPage((byte)this.tabIds[this.selectedIndex2], (byte)(this.categoryCounts[this.selectedIndex2] - 1));
                    } else {
                       MessageSender.getInstance().sendTabPage((byte)this.tabIds[this.selectedIndex2], (byte)(this.categoryIndices[this.selectedIndex2] - 1));
                    }

                    coreLG.gameCore.keys[2] = false;
                    return;
                 }

                 // No page to change, so wrap to the last row, or to no row when allowNone is set.
                 this.selectedIndex = this.itemCount - 1;
                 if(this.allowNone) {
                    this.selectedIndex = -1;
                 }
              }
           } else {
              this.selectedIndex--;
              // In mode2 8 a record with id -1 is stepped over by one extra move.
              if(this.selectedIndex > 0 && this.mode2 == 8 && ((Record)this.recordList.elementAt(this.selectedIndex)).id == -1) {
                 this.selectedIndex--;
              }

              if(this.selectedIndex < 0) {
                 this.selectedIndex = this.itemCount - 1;
                 // In mode2 21 on tab 2, mode serves as the page count and currentPage as the
                 // page; moving off the top asks for the previous clan shop page, wrapping from 0
                 // to mode - 1.
                 if(this.mode2 == 21 && this.selectedIndex2 == 2 && this.mode > 1) {
                    if(this.currentPage <= 0) {
                       MessageSender.getInstance().sendClanShopPage((byte)(this.mode - 1));
                    } else {
                       MessageSender.getInstance().sendClanShopPage((byte)(this.currentPage - 1));
                    }

                    coreLG.gameCore.keys[2] = false;
                    return;
                 }

                 if(this.allowNone) {
                    this.selectedIndex = -1;
                 }
              }
           }

           // Store the row for this tab and drop the active state and option before
           // prepareSelection runs for the new row.
           this.itemStatus[this.selectedIndex2] = this.selectedIndex;
           this.chosenOption = 0;
           this.active = false;
           this.selectionHeight = this.rowHeight;
           if(this.scrollOffset > this.maxScroll) {
              this.scrollOffset = this.maxScroll;
           }

           this.bottomY = 0;
           this.animTick = 0;
           this.selectionHeight = this.rowHeight;
           prepareSelection();
           coreLG.gameCore.keys[2] = false;
        } else if(coreLG.gameCore.keys[8]) {
           moved = 1;
           if(this.mode2 == 0) {
              if(!this.active || this.selectedIndex != this.itemCount - 1) {
                 this.selectedIndex++;
              }

              if(this.selectedIndex > this.itemCount - 1) {
                 // past the last row of the current screen: request the next page of the tab
                 if(this.selectedIndex2 < GameData.classNames.length && equals(coreLG.gameCore.selectedName) && this.categoryCounts[this.selectedIndex2] > 1) {
                    if(this.categoryIndices[this.selectedIndex2] >= this.categoryCounts[this.selectedIndex2] - 1) {
                       MessageSender.getInstance().sendTabPage((byte)this.tabIds[this.selectedIndex2], (byte)0);
                    } else {
                       MessageSender.getInstance().sendTabPage((byte)this.tabIds[this.selectedIndex2], (byte)(this.categoryIndices[this.selectedIndex2] + 1));
                    }

                    coreLG.gameCore.keys[8] = false;
                    return;
                 }

                 this.selectedIndex = 0;
              }
           } else {
              this.selectedIndex++;
              // Same skip of id -1 records going forward, kept below the last record index.
              if(this.mode2 == 8 && this.selectedIndex < this.recordList.size() - 1 && ((Record)this.recordList.elementAt(this.selectedIndex)).id == -1) {
                 this.selectedIndex++;
              }

              if(this.selectedIndex > this.itemCount - 1) {
                 if(this.mode2 == 21 && this.selectedIndex2 == 2 && this.mode > 1) {
                    if(this.currentPage >= this.mode - 1) {
                       MessageSender.getInstance().sendClanShopPage((byte)0);
                    } else {
                       MessageSender.getInstance().sendClanShopPage((byte)(this.currentPage + 1));
                    }

                    coreLG.gameCore.keys[8] = false;
                    return;
                 }

                 this.selectedIndex = 0;
              }
           }

           this.itemStatus[this.selectedIndex2] = this.selectedIndex;
           this.chosenOption = 0;
           this.active = false;
           this.selectionHeight = this.rowHeight;
           if(this.scrollOffset > this.maxScroll) {
              this.scrollOffset = this.maxScroll;
           }

           this.bottomY = 0;
           this.animTick = 0;
           prepareSelection();
           coreLG.gameCore.keys[8] = false;
        }

        if(moved != 0) {
           // Centres the selected row: row 10 with rowHeight 24 in an area 120 high gives 240 - 60
           // = 180, which is then clamped into 0..maxScroll.
           this.scrollOffset = this.selectedIndex * this.rowHeight - this.areaHeight / 2;
           if(this.scrollOffset > this.maxScroll) {
              this.scrollOffset = this.maxScroll;
           }

           if(this.scrollOffset < 0) {
              this.scrollOffset = 0;
           }

           // At row 0 or at itemCount the live scroll is snapped to the new offset at once.
           if(this.selectedIndex == this.itemCount || this.selectedIndex == 0) {
              this.scrollY = this.scrollOffset;
           }
        }

        // The first move inside the list area starts a drag; later moves scroll it.
        if(coreLG.gameCore.touchMove) {
           this.scrollReleased = false;
           if(!this.dragging && coreLG.gameCore.hitTest(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
              // Fill the whole history with the start y so the first deltas and the fling estimate
              // measure from the press point.
              for(int k = 0; k < this.slotValues.length; ++k) {
                 this.slotValues[k] = coreLG.gameCore.touchY;
              }

              this.dragOffset = coreLG.gameCore.touchY;
              this.dragging = true;
              // A touch during a fling stops it, and wasFlinging keeps that touch from selecting a
              // row.
              this.wasFlinging = this.flingSpeed != 0;
              this.flingSpeed = 0;
           } else if(this.dragging && !this.active) {
              ++this.dragStartY;
              // A finger held at the press point for more than 5 move frames selects the row under
              // it without making it active.
              if(this.dragStartY > 5 && this.dragOffset == coreLG.gameCore.touchY && !this.wasFlinging) {
                 // For example scrollOffset 48, touchY 100, areaY 40 and rowHeight 24 give (48 +
                 // 60) / 24 = row 4.
                 this.selectedIndex = (this.scrollOffset + coreLG.gameCore.touchY - this.areaY) / this.rowHeight;
                 if(this.selectedIndex >= this.itemCount) {
                    this.selectedIndex = -1;
                 }

                 this.updateScrollBounds();
                 this.bottomY = 0;
                 this.animTick = 0;
                 if(this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                 }

                 this.active = false;
              }

              // Any movement since the last frame clears the selection, so a drag never ends on a
              // row.
              int delta = coreLG.gameCore.touchY - this.slotValues[0];
              if(delta != 0 && this.selectedIndex != -1) {
                 this.selectedIndex = -1;
                 this.chosenOption = -1;
              }

              for(int k = this.slotValues.length - 1; k > 0; --k) {
                 this.slotValues[k] = this.slotValues[k - 1];
              }

              this.slotValues[0] = coreLG.gameCore.touchY;
              // scrollOffset stays clamped while scrollY follows the finger past the ends.
              this.scrollOffset -= delta;
              if(this.scrollOffset < 0) {
                 this.scrollOffset = 0;
              }

              if(this.scrollOffset > this.maxScroll) {
                 this.scrollOffset = this.maxScroll;
              }

              // dragging past either end moves at half speed
              if(this.scrollY < 0 || this.scrollY > this.maxScroll) {
                 delta /= 2;
              }

              this.scrollY -= delta;
              int hint = coreLG.gameCore.scrollHint;
           }
        }

        // A release ends the drag as a tap, as the end of a long press, or as a fling.
        if(coreLG.gameCore.touchDown && this.dragging) {
           int delta = coreLG.gameCore.touchY - this.slotValues[0];
           coreLG.gameCore.touchDown = false;
           // A release within 20 pixels of both the last frame and the press point counts as a
           // tap.
           if(Debug.abs(delta) < 20 && Debug.abs(coreLG.gameCore.touchY - this.dragOffset) < 20) {
              this.flingSpeed = 0;
              this.scrollOffset = this.scrollY;
              this.dragOffset = -1000;
              // A tap with nothing active selects and activates the tapped row, or clears the
              // selection if it falls below the last row.
              if(!this.active) {
                 this.selectedIndex = (this.scrollOffset + coreLG.gameCore.touchY - this.areaY) / this.rowHeight;
                 this.active = true;
                 if(this.selectedIndex >= this.itemCount) {
                    this.selectedIndex = -1;
                    this.active = false;
                    if(this.scrollOffset > this.maxScroll) {
                       this.scrollOffset = this.maxScroll;
                    }

                    this.bottomY = 0;
                    this.animTick = 0;
                 }

                 this.updateScrollBounds();
                 this.dragStartY = 0;
                 this.fireDelay = 1;
                 this.bottomY = 0;
                 this.animTick = 0;
              } else {
                 // A tap while active first tries the action buttons; a hit activates that button
                 // and ends input handling for this frame. In mode2 22 the buttons are skipped
                 // while buttonsLocked is set.
                 if(this.mode2 == 22) {
                    if(!this.buttonsLocked && this.actionButtons != null) {
                       int size = this.actionButtons.size();
                       int x = this.bonusLevel + this.buttonGap;

                       for(int k = 0; k < size; ++k) {
                          if(coreLG.gameCore.hitTest(x, this.buttonY - this.scrollOffset, 42, 24)) {
                             ((Button)this.actionButtons.elementAt(k)).activate();
                             coreLG.gameCore.touchDown = false;
                             coreLG.gameCore.resetTouchPress();
                             coreLG.gameCore.resetTouchDrag();
                             coreLG.gameCore.resetTouchRelease();
                             this.dragging = false;
                             this.dragStartY = 0;
                             coreLG.gameCore.touchDown = false;
                             return;
                          }

                          x = x + this.buttonGap + 42;
                       }
                    }
                 } else if(this.actionButtons != null) {
                    int size = this.actionButtons.size();
                    int x = this.bonusLevel + this.buttonGap;

                    for(int k = 0; k < size; ++k) {
                       if(coreLG.gameCore.hitTest(x, this.buttonY - this.scrollOffset, 42, 24)) {
                          ((Button)this.actionButtons.elementAt(k)).activate();
                          coreLG.gameCore.touchDown = false;
                          coreLG.gameCore.resetTouchPress();
                          coreLG.gameCore.resetTouchDrag();
                          coreLG.gameCore.resetTouchRelease();
                          this.dragging = false;
                          this.dragStartY = 0;
                          coreLG.gameCore.touchDown = false;
                          return;
                       }

                       x = x + this.buttonGap + 42;
                    }
                 }

                 // A tap that missed every button closes the selection.
                 this.selectedIndex = -1;
                 this.active = false;
                 if(this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                 }

                 this.bottomY = 0;
                 this.animTick = 0;
              }
           } else if(this.selectedIndex != -1 && this.dragStartY > 5) {
              this.scrollReleased = true;
              this.dragStartY = 0;
              this.fireDelay = 1;
              this.bottomY = 0;
              this.animTick = 0;
           } else if(this.selectedIndex == -1 && !this.wasFlinging) {
              this.scrollReleased = true;
              if(this.scrollY < 0) {
                 this.scrollOffset = 0;
              } else if(this.scrollY > this.maxScroll) {
                 this.scrollOffset = this.maxScroll;
              } else {
                 // fling speed from the movement over the last recorded touch positions
                 int velocity;
                 int step;
                 // The three moves add up to touchY - slotValues[2]; touch positions 100, 110, 125
                 // and a release at 140 give 40, which becomes step 10 and flingSpeed -1000.
                 if((velocity = coreLG.gameCore.touchY - this.slotValues[0] + (this.slotValues[0] - this.slotValues[1]) + (this.slotValues[1] - this.slotValues[2])) > 10) {
                    step = 10;
                 } else if(velocity < -10) {
                    step = -10;
                 } else {
                    step = 0;
                 }

                 this.flingSpeed = -step * 100;
              }
           }

           // Every release that does not return ends the drag and consumes the release flag.
           this.dragging = false;
           this.dragStartY = 0;
           coreLG.gameCore.touchDown = false;
        }

     }

     /**
      * Sets itemCount from items, zero when items is null, and selects row 0 unless cancelled,
      * which selects none; recalcScrollRange makes the same choice again.
      */
     public final void resetList() {
        this.itemCount = 0;
        if(this.items != null) {
           this.itemCount = this.items.length;
           new StringBuffer("currListLent= ").append(this.items.length);
           Debug.flush();
           if(coreLG.gameCore.cancelled) {
              this.selectedIndex = -1;
           } else {
              this.selectedIndex = 0;
           }
        } else if(coreLG.gameCore.cancelled) {
           this.selectedIndex = -1;
        } else {
           this.selectedIndex = 0;
        }

        this.recalcScrollRange();
     }

     /**
      * Must run after itemCount and rowHeight are set: 10 rows of 24 in an area 120 high give
      * maxScroll 120, and a saved tab scroll of 150 is then cut to 120.
      */
     private void recalcScrollRange() {
        this.maxScroll = this.itemCount * this.rowHeight - this.areaHeight;
        if(this.maxScroll < 0) {
           this.maxScroll = 0;
        }

        // Both scroll values restart from the tab's saved scroll, then are clamped into
        // 0..maxScroll.
        this.scrollY = this.scrollOffset = this.savedScrolls[this.selectedIndex2];
        if(this.scrollY < 0) {
           this.scrollOffset = 0;
           this.scrollY = 0;
        }

        if(this.scrollY > this.maxScroll) {
           this.scrollY = this.scrollOffset = this.maxScroll;
        }

        if(coreLG.gameCore.cancelled) {
           this.selectedIndex = -1;
        } else {
           this.selectedIndex = 0;
        }

        Debug.flush();
        // Close the active state and zero the animation counters so no button row stays open on
        // the new list.
        this.active = false;
        this.bottomY = 0;
        this.animTick = 0;
        if(this.scrollOffset > this.maxScroll) {
           this.scrollOffset = this.maxScroll;
        }

     }

     /**
      * Sets rowHeight to 24 and itemCount for the current tab. The last tab, when no pendingAction
      * is set, lists GameData.extraItems plus 7 fixed rows; any other tab takes its row count from
      * GameData.classNames, with selectedIndex2 first cut down to the last class index so the
      * lookup stays in range.
      */
     public final void resetTab() {
        this.allowNone = false;
        this.rowHeight = 24;
        if(this.selectedIndex2 == this.currentItems.length - 1 && coreLG.gameCore.pendingAction == null) {
           this.itemCount = GameData.extraItems.length + 7;
        } else {
           if(this.selectedIndex2 > GameData.classNames.length - 1) {
              this.selectedIndex2 = GameData.classNames.length - 1;
           }

           this.itemCount = GameData.classNames[this.selectedIndex2].length;
        }

        if(coreLG.gameCore.cancelled) {
           this.selectedIndex = -1;
        } else {
           this.selectedIndex = 0;
        }

        this.scrollOffset = 0;
        this.scrollY = 0;
        this.recalcScrollRange();
     }

     /**
      * Same row count as the last tab in resetTab: 7 fixed rows plus the extra items.
      */
     private void showExtraItems() {
        Card[] cards = GameData.cardList;
        this.itemCount = 7 + GameData.extraItems.length;
        this.recalcScrollRange();
     }

     /**
      * Tab 0 uses tabZeroItems; every other tab uses tabOneItems.
      */
     private void setItemsForTab0() {
        if(this.selectedIndex2 == 0) {
           this.itemCount = GameData.tabZeroItems.length;
        } else {
           this.itemCount = GameData.tabOneItems.length;
        }

        this.recalcScrollRange();
     }

     /**
      * Like setItemsForTab0, except that tabs past 1 get the 7 fixed rows plus the extra items.
      */
     private void setItemsForTab2() {
        if(this.selectedIndex2 == 0) {
           this.itemCount = GameData.tabZeroItems.length;
        } else if(this.selectedIndex2 == 1) {
           this.itemCount = GameData.tabOneItems.length;
        } else {
           Card[] cards = GameData.cardList;
           this.itemCount = 7 + GameData.extraItems.length;
        }

        this.recalcScrollRange();
     }

     /**
      * An empty chat list first gets an entry with id -9999, so the list always has at least one
      * row and the preview array is never empty. count2 is reset to 0 before the rows are counted.
      */
     public final void buildChatList() {
        this.count2 = 0;
        if(this.chatList.size() == 0) {
           BonusEntry entry;
           (entry = new BonusEntry()).id = -9999;
           entry.text = "Chat thế giới";
           entry.detail = "";
           this.chatList.addElement(entry);
        }

        this.itemCount = this.chatList.size();
        this.recalcScrollRange();
        if(this.chatList.size() > 0) {
           this.chatPreviews = new String[this.chatList.size()];

           for(int k = 0; k < this.chatList.size(); ++k) {
              String[] lines;
              // Entry 0 gets an empty preview; every other entry gets the first line of its detail
              // text wrapped to cellWidth - 10 pixels.
              if(k == 0) {
                 lines = new String[]{""};
              } else {
                 lines = GameFonts.textFormatter.wrap(((BonusEntry)this.chatList.elementAt(k)).detail, cellWidth - 10);
              }

              // Only the first wrapped line is kept, so wrap must return at least one line.
              this.chatPreviews[k] = lines[0];
           }

        }
     }

}
