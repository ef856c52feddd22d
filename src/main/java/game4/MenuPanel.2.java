/*
 * Drives a scrollable list panel whose rows can be selected by keys or pointer, and asks
 * PacketSender for neighbouring pages when key navigation runs off either end of a paged list.
 * Once a row is opened (active2), the action buttons in actionList get input first, before normal
 * navigation in handleInput. The setup methods set itemCount for the current category and then
 * call clampScroll, which derives the scroll limit and restores the category's saved scroll
 * position. scrollOffset is the clamped position used for row and button hit tests, while scrollY
 * follows the finger and may overshoot during a drag.
 */
package game4;

import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable {
   public int originX;
   public int width;
   public int areaHeight;
   /**
    * Height of one row in pixels; setupCategory sets it to 24, and every row index is derived by
    * dividing a pixel position by it.
    */
   private int rowHeight;
   /**
    * Clamped scroll position, kept within 0..maxScroll2 by the input and setup code.
    */
   public int scrollOffset;
   /**
    * Scroll position that tracks the drag and may go below 0 or above maxScroll2 while the pointer
    * is held.
    */
   public int scrollY;
   /**
    * Largest allowed scroll, recomputed by clampScroll and never below 0.
    */
   private int maxScroll2;
   /**
    * Saved scroll position per category, read by clampScroll when a list is set up.
    */
   private int[] scrollPositions;
   public int mode2;
   public int category;
   private String[][] labels2;
   public int[] levels2;
   public int[] counts3;
   public int itemCount;
   /**
    * Last selected index per category, written after each up or down key press.
    */
   private int[] itemOffsets;
   public Row[] rows;
   public Item2[] entries;
   public byte currentTab;
   public byte subCount;
   public static int textWidth;
   private int panelX;
   private int panelY;
   public int panelWidth;
   private int viewHeight;
   public Header header;
   /**
    * Index of the selected row, or -1 when nothing is selected (touch mode starts here).
    */
   private int selectedIndex;
   private int hoverIndex;
   private boolean listReady;
   public boolean shown;
   /**
    * Frames the pointer has been held since the press; more than 5 without movement counts as a
    * long press.
    */
   private int holdTicks;
   /**
    * Pointer y at the press; set to -1000 after a tap so the long-press check cannot match a real
    * position.
    */
   private int dragOffset;
   /**
    * Recent pointer y values, newest first; index 0 is the previous frame.
    */
   private int[] pointerHistory;
   /**
    * True from a pointer press inside the viewport until its release.
    */
   private boolean busy2;
   /**
    * Records whether a fling was running at the press, so that press only stops the fling and
    * selects no row.
    */
   private boolean dirty;
   private int fireCountdown;
   private int flingVelocity;
   public String title;
   public int chatMode;
   private boolean dragging;
   private boolean dirty2;
   private int buttonY;
   private int buttonGap;
   /**
    * Index of the focused action button, or -1 for none.
    */
   private int buttonFocus;
   private int dragOffset2;
   private int bottomY2;
   public ItemList chatList;
   public static Image[] icons;
   private static Image arrowUpIcon;
   public boolean active2;
   public boolean enabled;
   private String[] chatLines;
   private ItemList actionList;
   public Popup popup;
   public ItemList extraList;
   public ItemList recordList;
   private int focusHeight;
   public int[] counts;

   /**
    * Handles one frame of input: action buttons of an opened row first, then up/down keys, then
    * pointer press, drag and release. The order matters because handlers clear the key and pointer
    * flags they consume, so later stages do not see them again.
    */
   private void handleInput() {
      boolean scrolled = false;
      // Leaving this labeled block early skips the rest of the button handling but still runs key
      // and pointer handling below.
      keys: {
         if (this.active2) {
            MenuPanel panel = this;
            // Buttons take input only while a row is opened and has actions; in mode 22 they are
            // disabled while dirty2 is set.
            if (this.active2 && panel.selectedIndex != -1 && panel.actionList != null && panel.actionList.size() != 0 && (panel.mode2 != 22 || !panel.dirty2)) {
               // Keys 6 and 4 step the button focus forward and back, wrapping at both ends.
               if (coreLG.instance.keys[6]) {
                  panel.buttonFocus++;
                  if (panel.buttonFocus >= panel.actionList.size()) {
                     panel.buttonFocus = 0;
                  }

                  coreLG.instance.keys[6] = false;
               }

               if (coreLG.instance.keys[4]) {
                  panel.buttonFocus--;
                  if (panel.buttonFocus < 0) {
                     panel.buttonFocus = panel.actionList.size() - 1;
                  }

                  coreLG.instance.keys[4] = false;
               }

               // Keys 12 and 5 fire the focused button; with no focus the first button is used.
               if (coreLG.instance.keys[12] || coreLG.instance.keys[5]) {
                  if (panel.buttonFocus == -1) {
                     panel.buttonFocus = 0;
                  }

                  ((MenuItem)panel.actionList.elementAt(panel.buttonFocus)).perform();
                  coreLG.instance.keys[12] = false;
                  coreLG.instance.keys[5] = false;
               }

               if (coreLG.instance.pointerReleased) {
                  int size = panel.actionList.size();
                  // Buttons are 42 by 24 pixels laid left to right, each preceded by buttonGap;
                  // the i-th starts at originX + buttonGap + i * (buttonGap + 42).
                  int buttonX = panel.originX + panel.buttonGap;

                  for(int i = 0; i < size; ++i) {
                     int buttonY = panel.buttonY;
                     // Modes 28 and 29 test the button row at buttonY as is; other modes shift it
                     // by scrollY.
                     if (panel.mode2 != 28 && panel.mode2 != 29) {
                        buttonY -= panel.scrollY;
                     }

                     if (coreLG.instance.isPointerIn(buttonX, buttonY, 42, 24)) {
                        ((MenuItem)panel.actionList.elementAt(i)).perform();
                        coreLG.instance.pointerReleased = false;
                        coreLG.instance.clearPointerPressed();
                        coreLG.instance.clearPointerDragged();
                        coreLG.instance.clearPointerReleased();
                        break keys;
                     }

                     buttonX = buttonX + panel.buttonGap + 42;
                  }

                  // A release inside the panel area that hit no button closes the opened row and
                  // clears its selection.
                  if (coreLG.instance.isPointerIn(panel.originX, 0, panel.width, panel.areaHeight) && panel.active2) {
                     panel.active2 = false;
                     if (panel.scrollOffset > panel.maxScroll2) {
                        panel.scrollOffset = panel.maxScroll2;
                     }

                     panel.selectedIndex = -1;
                     panel.bottomY2 = 0;
                     panel.dragOffset2 = 0;
                     panel.busy2 = false;
                     coreLG.instance.pointerReleased = false;
                     coreLG.instance.clearPointerPressed();
                     coreLG.instance.clearPointerDragged();
                     coreLG.instance.clearPointerReleased();
                  }
               }

               if (coreLG.instance.pointerDown) {
                  int size = panel.actionList.size();
                  int buttonX = panel.originX + panel.buttonGap;

                  for(int i = 0; i < size; ++i) {
                     // While the pointer is down this test shifts the row by scrollOffset, not
                     // scrollY, and only moves focus without firing.
                     if (coreLG.instance.isPointerIn(buttonX, panel.buttonY - panel.scrollOffset, 42, 24)) {
                        panel.buttonFocus = i;
                        break keys;
                     }

                     buttonX = buttonX + panel.buttonGap + 42;
                  }
               }

               // Touch mode shows no focused button between presses.
               if (coreLG.instance.touchMode) {
                  panel.buttonFocus = -1;
               }
            }
         }
      }

      if (coreLG.instance.keys[2]) {
         scrolled = true;
         if (this.mode2 == 0) {
            // In mode 0 an opened row at the top stays put instead of moving up.
            if (!this.active2 || this.selectedIndex != 0) {
               --this.selectedIndex;
            }

            if (this.selectedIndex < 0) {
               // Past the top of a paged list: ask for the previous page instead of wrapping
               if (this.category < Fighter.categoryLists.length && this.equals(coreLG.instance.currentPanel) && this.levels2[this.category] > 1) {
                  // Pages wrap: from page 0 (counts3 <= 0) the request goes to the last page,
                  // levels2 - 1; with levels2 = 3 that is page 2.
                  if (this.counts3[this.category] <= 0) {
                     PacketSender.getInstance().requestShopPage((byte)this.counts[this.category], (byte)(this.levels2[this.category] - 1));
                  } else {
                     PacketSender.getInstance().requestShopPage((byte)this.counts[this.category], (byte)(this.counts3[this.category] - 1));
                  }

                  coreLG.instance.keys[2] = false;
                  // Returns without moving the selection; the requested page arrives separately.
                  return;
               }

               // Without paging the selection wraps to the last row, or to none when listReady is
               // set.
               this.selectedIndex = this.itemCount - 1;
               if (this.listReady) {
                  this.selectedIndex = -1;
               }
            }
         } else {
            --this.selectedIndex;
            Item item;
            // Mode 8 skips rows whose item id is -1 when moving up.
            if (this.selectedIndex > 0 && this.mode2 == 8) {
               item = (Item)this.recordList.elementAt(this.selectedIndex);
               if (item.id == -1) {
                  --this.selectedIndex;
               }
            }

            if (this.selectedIndex < 0) {
               this.selectedIndex = this.itemCount - 1;
               // Mode 21, category 2 pages through subCount tabs the same way, wrapping from tab 0
               // to the last tab.
               if (this.mode2 == 21 && this.category == 2 && this.subCount > 1) {
                  if (this.currentTab <= 0) {
                     PacketSender.getInstance().requestPage((byte)(this.subCount - 1));
                  } else {
                     PacketSender.getInstance().requestPage((byte)(this.currentTab - 1));
                  }

                  coreLG.instance.keys[2] = false;
                  return;
               }

               if (this.listReady) {
                  this.selectedIndex = -1;
               }
            }
         }

         // After a key move the new index is saved for the category and any opened row is closed.
         this.itemOffsets[this.category] = this.selectedIndex;
         this.hoverIndex = 0;
         this.active2 = false;
         this.focusHeight = this.rowHeight;
         if (this.scrollOffset > this.maxScroll2) {
            this.scrollOffset = this.maxScroll2;
         }

         this.bottomY2 = 0;
         this.dragOffset2 = 0;
         this.focusHeight = this.rowHeight;
         this.prepareSelection();
         coreLG.instance.keys[2] = false;
      } else if (coreLG.instance.keys[8]) {
         scrolled = true;
         if (this.mode2 == 0) {
            if (!this.active2 || this.selectedIndex != this.itemCount - 1) {
               ++this.selectedIndex;
            }

            if (this.selectedIndex > this.itemCount - 1) {
               // Past the bottom of a paged list: ask for the next page instead of wrapping
               if (this.category < Fighter.categoryLists.length && this.equals(coreLG.instance.currentPanel) && this.levels2[this.category] > 1) {
                  // Paging forward wraps from the last page (levels2 - 1) back to page 0.
                  if (this.counts3[this.category] >= this.levels2[this.category] - 1) {
                     PacketSender.getInstance().requestShopPage((byte)this.counts[this.category], (byte)0);
                  } else {
                     PacketSender.getInstance().requestShopPage((byte)this.counts[this.category], (byte)(this.counts3[this.category] + 1));
                  }

                  coreLG.instance.keys[8] = false;
                  return;
               }

               this.selectedIndex = 0;
            }
         } else {
            ++this.selectedIndex;
            Item item;
            // Mode 8 also skips id -1 rows moving down, but only if another row follows.
            if (this.mode2 == 8 && this.selectedIndex < this.recordList.size() - 1) {
               item = (Item)this.recordList.elementAt(this.selectedIndex);
               if (item.id == -1) {
                  ++this.selectedIndex;
               }
            }

            if (this.selectedIndex > this.itemCount - 1) {
               if (this.mode2 == 21 && this.category == 2 && this.subCount > 1) {
                  if (this.currentTab >= this.subCount - 1) {
                     PacketSender.getInstance().requestPage((byte)0);
                  } else {
                     PacketSender.getInstance().requestPage((byte)(this.currentTab + 1));
                  }

                  coreLG.instance.keys[8] = false;
                  return;
               }

               this.selectedIndex = 0;
            }
         }

         this.itemOffsets[this.category] = this.selectedIndex;
         this.hoverIndex = 0;
         this.active2 = false;
         this.focusHeight = this.rowHeight;
         if (this.scrollOffset > this.maxScroll2) {
            this.scrollOffset = this.maxScroll2;
         }

         this.bottomY2 = 0;
         this.dragOffset2 = 0;
         this.prepareSelection();
         coreLG.instance.keys[8] = false;
      }

      if (scrolled) {
         // Centres the selected row in the view, then clamps. With index 10, rowHeight 24 and
         // viewHeight 200, the offset is 240 - 100 = 140.
         this.scrollOffset = this.selectedIndex * this.rowHeight - this.viewHeight / 2;
         if (this.scrollOffset > this.maxScroll2) {
            this.scrollOffset = this.maxScroll2;
         }

         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }

         // At the first row scrollY is synced so the view does not jump back.
         if (this.selectedIndex == this.itemCount || this.selectedIndex == 0) {
            this.scrollY = this.scrollOffset;
         }
      }

      if (coreLG.instance.pointerDown) {
         this.dragging = false;
         // A press inside the viewport starts a drag: every history slot gets the current y so the
         // first delta is zero.
         if (!this.busy2 && coreLG.instance.isPointerIn(this.panelX, this.panelY, this.panelWidth, this.viewHeight)) {
            for(int i = 0; i < this.pointerHistory.length; ++i) {
               this.pointerHistory[i] = coreLG.instance.pointerY;
            }

            this.dragOffset = coreLG.instance.pointerY;
            this.busy2 = true;
            this.dirty = this.flingVelocity != 0;
            this.flingVelocity = 0;
         } else if (this.busy2 && !this.active2) {
            ++this.holdTicks;
            int newScroll;
            // Long press: more than 5 held frames with the pointer still at the press position
            // selects the row under it. With scrollOffset 48, pointer y 130 and panelY 10, the row
            // is (48 + 130 - 10) / 24 = 7.
            if (this.holdTicks > 5 && this.dragOffset == coreLG.instance.pointerY && !this.dirty) {
               this.selectedIndex = (this.scrollOffset + coreLG.instance.pointerY - this.panelY) / this.rowHeight;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = -1;
               }

               this.updateHoverIndex();
               this.bottomY2 = 0;
               this.dragOffset2 = 0;
               if (this.scrollOffset > this.maxScroll2) {
                  this.scrollOffset = this.maxScroll2;
               }

               this.active2 = false;
            }

            // Movement since the previous frame; any movement drops the selection so a drag never
            // selects.
            newScroll = coreLG.instance.pointerY - this.pointerHistory[0];
            if (newScroll != 0 && this.selectedIndex != -1) {
               this.selectedIndex = -1;
               this.hoverIndex = -1;
            }

            for(int i = this.pointerHistory.length - 1; i > 0; --i) {
               this.pointerHistory[i] = this.pointerHistory[i - 1];
            }

            this.pointerHistory[0] = coreLG.instance.pointerY;
            // scrollOffset is clamped each frame, while scrollY takes the same delta unclamped.
            this.scrollOffset -= newScroll;
            if (this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }

            if (this.scrollOffset > this.maxScroll2) {
               this.scrollOffset = this.maxScroll2;
            }

            // Dragging beyond either end moves at half speed
            if (this.scrollY < 0 || this.scrollY > this.maxScroll2) {
               newScroll /= 2;
            }

            this.scrollY -= newScroll;
            int damping = coreLG.instance.pointerX;
         }
      }

      if (coreLG.instance.pointerReleased && this.busy2) {
         // Movement between the previous frame and the release.
         int deltaSinceStart = coreLG.instance.pointerY - this.pointerHistory[0];
         coreLG.instance.pointerReleased = false;
         // A tap moved less than 20 pixels both in the last frame and since the press.
         if (Diagnostics.abs(deltaSinceStart) < 20 && Diagnostics.abs(coreLG.instance.pointerY - this.dragOffset) < 20) {
            this.flingVelocity = 0;
            this.scrollOffset = this.scrollY;
            this.dragOffset = -1000;
            if (!this.active2) {
               // Tapping with no row opened selects and opens the tapped row, or clears it when
               // the tap is below the last row.
               this.selectedIndex = (this.scrollOffset + coreLG.instance.pointerY - this.panelY) / this.rowHeight;
               this.active2 = true;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = -1;
                  this.active2 = false;
                  if (this.scrollOffset > this.maxScroll2) {
                     this.scrollOffset = this.maxScroll2;
                  }

                  this.bottomY2 = 0;
                  this.dragOffset2 = 0;
               }

               this.updateHoverIndex();
               this.holdTicks = 0;
               // fireCountdown is set to 1 on every tap that opens a row and on a long-press
               // release.
               this.fireCountdown = 1;
               this.bottomY2 = 0;
               this.dragOffset2 = 0;
            } else {
               int size;
               int buttonX;
               // Tapping while a row is opened tries its buttons; in mode 22 only when dirty2 is
               // clear. A missed tap closes the row.
               if (this.mode2 == 22) {
                  if (!this.dirty2 && this.actionList != null) {
                     size = this.actionList.size();
                     buttonX = this.originX + this.buttonGap;

                     for(int i = 0; i < size; ++i) {
                        if (coreLG.instance.isPointerIn(buttonX, this.buttonY - this.scrollOffset, 42, 24)) {
                           ((MenuItem)this.actionList.elementAt(i)).perform();
                           coreLG.instance.pointerReleased = false;
                           coreLG.instance.clearPointerPressed();
                           coreLG.instance.clearPointerDragged();
                           coreLG.instance.clearPointerReleased();
                           this.busy2 = false;
                           this.holdTicks = 0;
                           coreLG.instance.pointerReleased = false;
                           return;
                        }

                        buttonX += this.buttonGap + 42;
                     }
                  }
               } else if (this.actionList != null) {
                  size = this.actionList.size();
                  buttonX = this.originX + this.buttonGap;

                  for(int i = 0; i < size; ++i) {
                     if (coreLG.instance.isPointerIn(buttonX, this.buttonY - this.scrollOffset, 42, 24)) {
                        ((MenuItem)this.actionList.elementAt(i)).perform();
                        coreLG.instance.pointerReleased = false;
                        coreLG.instance.clearPointerPressed();
                        coreLG.instance.clearPointerDragged();
                        coreLG.instance.clearPointerReleased();
                        this.busy2 = false;
                        this.holdTicks = 0;
                        coreLG.instance.pointerReleased = false;
                        return;
                     }

                     buttonX += this.buttonGap + 42;
                  }
               }

               this.selectedIndex = -1;
               this.active2 = false;
               if (this.scrollOffset > this.maxScroll2) {
                  this.scrollOffset = this.maxScroll2;
               }

               this.bottomY2 = 0;
               this.dragOffset2 = 0;
            }
         } else if (this.selectedIndex != -1 && this.holdTicks > 5) {
            this.dragging = true;
            this.holdTicks = 0;
            this.fireCountdown = 1;
            this.bottomY2 = 0;
            this.dragOffset2 = 0;
         } else if (this.selectedIndex == -1 && !this.dirty) {
            this.dragging = true;
            // Releasing while overscrolled sets scrollOffset back to the nearer end.
            if (this.scrollY < 0) {
               this.scrollOffset = 0;
            } else if (this.scrollY > this.maxScroll2) {
               this.scrollOffset = this.maxScroll2;
            } else {
               // Fling speed from the last few pointer moves
               int diffSum = coreLG.instance.pointerY - this.pointerHistory[0] + (this.pointerHistory[0] - this.pointerHistory[1]) + (this.pointerHistory[1] - this.pointerHistory[2]);
               int clampedX;
               // Only moves over 10 pixels count and are capped at 10. A move up of 15 gives -15,
               // then -10, so flingVelocity is 1000.
               if (diffSum > 10) {
                  clampedX = 10;
               } else if (diffSum < -10) {
                  clampedX = -10;
               } else {
                  clampedX = 0;
               }

               this.flingVelocity = -clampedX * 100;
            }
         }

         this.busy2 = false;
         this.holdTicks = 0;
         coreLG.instance.pointerReleased = false;
      }

   }

   /**
    * Sets itemCount from entries, 0 when entries is null, then resets selection and scroll through
    * clampScroll.
    */
   public final void refreshList() {
      this.itemCount = 0;
      if (this.entries != null) {
         this.itemCount = this.entries.length;
         new StringBuffer("currListLent= ").append(this.entries.length);
         Diagnostics.trace();
         this.selectedIndex = coreLG.instance.touchMode ? -1 : 0;
      }

      this.selectedIndex = coreLG.instance.touchMode ? -1 : 0;
      this.clampScroll();
   }

   /**
    * Computes maxScroll2 = itemCount * rowHeight - viewHeight, floored at 0. With 12 rows,
    * rowHeight 24 and viewHeight 200 that is 88. Then restores the category's saved scroll
    * position, clamps it to 0..maxScroll2 and resets the selection. scrollPositions must have an
    * entry for the current category.
    */
   private void clampScroll() {
      this.maxScroll2 = this.itemCount * this.rowHeight - this.viewHeight;
      if (this.maxScroll2 < 0) {
         this.maxScroll2 = 0;
      }

      this.scrollY = this.scrollOffset = this.scrollPositions[this.category];
      if (this.scrollY < 0) {
         this.scrollOffset = 0;
         this.scrollY = 0;
      }

      if (this.scrollY > this.maxScroll2) {
         this.scrollY = this.scrollOffset = this.maxScroll2;
      }

      this.selectedIndex = coreLG.instance.touchMode ? -1 : 0;
      Diagnostics.trace();
      this.active2 = false;
      this.bottomY2 = 0;
      this.dragOffset2 = 0;
      if (this.scrollOffset > this.maxScroll2) {
         this.scrollOffset = this.maxScroll2;
      }

   }

   /**
    * Uses the last label category with no current character for base entries plus 7 rows;
    * otherwise category is capped to the last index of Fighter.categoryLists before that list's
    * length is read.
    */
   public final void setupCategory() {
      this.listReady = false;
      this.rowHeight = 24;
      if (this.category == this.labels2.length - 1 && coreLG.instance.currentChar == null) {
         this.itemCount = Fighter.baseEntries.length + 7;
      } else {
         if (this.category > Fighter.categoryLists.length - 1) {
            this.category = Fighter.categoryLists.length - 1;
         }

         this.itemCount = Fighter.categoryLists[this.category].length;
      }

      if (coreLG.instance.touchMode) {
         this.selectedIndex = -1;
      } else {
         this.selectedIndex = 0;
      }

      // clampScroll then replaces these zeros with the saved position for the category.
      this.scrollOffset = 0;
      this.scrollY = 0;
      this.clampScroll();
   }

   /**
    * Sizes the list as 7 rows plus Fighter.baseEntries, then clamps scroll.
    */
   private void setupItems() {
      Item2[] items = Fighter.entryItems;
      this.itemCount = 7 + Fighter.baseEntries.length;
      this.clampScroll();
   }

   /**
    * Category 0 shows the first tab's entries and any other category shows the second tab's.
    */
   private void setupTabA() {
      if (this.category == 0) {
         this.itemCount = Fighter.firstTabEntries.length;
      } else {
         this.itemCount = Fighter.secondTabEntries.length;
      }

      this.clampScroll();
   }

   /**
    * Like setupTabA, but a category above 1 shows the base entries plus 7 rows.
    */
   private void setupTabB() {
      if (this.category == 0) {
         this.itemCount = Fighter.firstTabEntries.length;
      } else if (this.category == 1) {
         this.itemCount = Fighter.secondTabEntries.length;
      } else {
         Item2[] items = Fighter.entryItems;
         this.itemCount = 7 + Fighter.baseEntries.length;
      }

      this.clampScroll();
   }

   /**
    * Loads the chat list. An empty list first gets a header message with id -9999, so index 0 is
    * always that header and at least one row exists.
    */
   public final void loadChatList() {
      this.chatMode = 0;
      if (this.chatList.size() == 0) {
         ChatMessage msg = new ChatMessage();
         msg.id = -9999;
         msg.sender = "Chat th\u1ebf gi\u1edbi";
         msg.text = "";
         this.chatList.addElement(msg);
      }

      // Row count comes from the list after the header is added, so clampScroll sees at least one
      // row.
      this.itemCount = this.chatList.size();
      this.clampScroll();
      if (this.chatList.size() > 0) {
         this.chatLines = new String[this.chatList.size()];

         // Stores only the first wrapped line of each message, wrapped to textWidth - 10 pixels;
         // the header row gets an empty string.
         for(int i = 0; i < this.chatList.size(); ++i) {
            String[] contentLines;
            if (i == 0) {
               contentLines = new String[]{""};
            } else {
               contentLines = Fonts.normal.wrapText(((ChatMessage)this.chatList.elementAt(i)).text, textWidth - 10);
            }

            this.chatLines[i] = contentLines[0];
         }

      }
   }
}
