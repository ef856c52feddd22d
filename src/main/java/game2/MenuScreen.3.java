package game2;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener {

    public int deltaX2;
    public int deltaY2;
    public int posX;
    private int wrapWidth;
    private int scaleX;
    public int posY;
    public int scrollSpeed;
    private int scrollMax;
    private int scrollX;
    private static Image coinIcon;
    public static Image iconImage;
    public int mode2;
    public int tab2;
    private String[][] tabLabels;
    public String[][] altLabels;
    public int totalCards2;
    public Card[] recommendedCards;
    public Card[] cards;
    public MenuList daList2;
    public MenuList daListAlt;
    public Item[] items;
    public static Image xpMultiplierImage;
    public static Image coinImage;
    public byte mode;
    public static int buttonNumber;
    private int offsetX;
    private int offsetY;
    public int textWidth;
    private int textBuffer;
    private int selectedIndex;
    private int quotient;
    public boolean showRecommended;
    public boolean showMessages;
    public boolean showEntries;
    private String[][] headerText;
    private String subtitle;
    public String titleLabel;
    public static String[] fileNameList;
    public boolean[] sleeping;
    private boolean active;
    // extra height of the selected row; rows below it are shifted by this much
    private int expandHeight;
    private boolean animating;
    private int selectedHeight;
    public boolean confirmMode;


    /**
     * Draws the inventory item rows. Every row after the selected one is pushed down by
     * expandHeight, so the selected row can open its detail panel without overlapping the rows
     * below it.
     */
    private void paintItemList2(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        // The pull hints show only in modes above 1 and only when hints are enabled. Overscrolling
        // more than 50 pixels past either end shows the full hint; a smaller overscroll shows only
        // the short top or bottom text.
        if (this.mode > 1 && coreLG.instance.showHints) {
            if (this.scrollSpeed < -50) {
                coreLG.instance.drawHint(this.offsetX + this.textWidth / 2, this.offsetY + 30, g);
            } else if (this.scrollSpeed < 0) {
                FontSet.normalFont.drawText(g, Strings.getHintTop(), this.offsetX + this.textWidth / 2, this.offsetY + 15, 2);
            } else if (this.scrollMax >= 0) {
                if (this.scrollSpeed > this.scrollMax + 50) {
                    coreLG.instance.drawHint(this.offsetX + this.textWidth / 2, this.offsetY + this.textBuffer - 30, g);
                } else if (this.scrollSpeed > this.scrollMax) {
                    FontSet.normalFont.drawText(g, Strings.getHintBottom(), this.offsetX + this.textWidth / 2, this.offsetY + this.textBuffer - 25, 2);
                }
            }
        }
        // Everything after this is drawn in list coordinates. A row at list y appears on screen at
        // y minus scrollSpeed.
        g.translate(0, -this.scrollSpeed);
        g.setColor(0);
        if (this.items == null) {
            // The empty-list text is centred vertically using the small font's height, even though
            // the title font draws it.
            FontSet.titleFont.drawText(g, Strings.getEmpty(), this.offsetX + this.textWidth / 2, this.offsetY + (this.textBuffer / 2 - FontSet.smallFont.getHeight() / 2), 2);
        } else {
            for (int i = 0; i < this.totalCards2; ++i) {
                int x = this.offsetX;
                // Rows sit wrapWidth pixels apart. The drawn height is one pixel less, which
                // leaves a one-pixel gap between rows. For example, with wrapWidth 26, row 3
                // starts at offsetY + 78 and is filled 25 pixels high.
                int y = this.offsetY + i * this.wrapWidth;
                int add = this.wrapWidth - 1;
                int x1 = this.offsetX + 28;
                int y1 = this.offsetY + i * this.wrapWidth;
                int textBuffer = this.textWidth - 28;
                int wrapWidth = this.wrapWidth - 1;
                FontSet used = FontSet.normalFont;
                // The selected row uses the expanded height and the selected font. Its clip also
                // grows by expandHeight, so the detail panel drawn later stays visible.
                if (i == this.selectedIndex) {
                    wrapWidth = this.selectedHeight;
                    used = FontSet.selectedFont;
                    g.setClip(2 + this.deltaX2, y1, this.textWidth, add + this.expandHeight);
                }

                // This must compare against selectedIndex, not the row's own height. Only rows
                // below the selection move down; rows above it keep their spacing.
                if (i > this.selectedIndex) {
                    y += this.expandHeight;
                    y1 += this.expandHeight;
                }

                g.setColor(i == this.selectedIndex ? 24725 : 11657202);
                g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);
                // totalCards2 can be larger than items.length, and some entries can be null or
                // have no data. Rows like these get a background but no content.
                if (i < this.items.length && this.items[i] != null && this.items[i].data != null) {
                    // A stacked item moves its icon 8 pixels left.
                    ItemIcons.drawIcon(g, this.items[i].data.iconId, x + 14 - (this.items[i].stack > 1 ? 8 : 0), y + add / 2, 0, 3, true);
                    // Items of type 5 move their text 7 pixels right.
                    int offset21 = this.items[i].data.type != 5 ? 0 : 7;

                    used.drawText(g, this.items[i].data.name + (this.items[i].plus > 0 ? " +" + this.items[i].plus : ""), x1 + offset21, y1, 0);
                    if (this.items[i].lines != null) {
                        // When lines is present, this reads index 1, so lines must hold at least
                        // two entries.
                        used.drawText(g, this.items[i].lines[1].getText(), x1 + offset21, y1 + 11, 0);
                    }

                    // When countA is set, its label takes the upper slot and countB shows only on
                    // the selected row, one line lower. Without countA, countB takes the upper
                    // slot on every row.
                    if (this.items[i].countA > 0) {
                        FontSet.selectedFont.drawTextWithShadow(g, this.items[i].labelA, x1 + textBuffer - 22, y1 + 7, 1, FontSet.normalFont);
                        g.drawImage(xpMultiplierImage, x1 + textBuffer - 19, y1 + 5, 0);
                        if (this.items[i].countB > 0 && this.selectedIndex == i) {
                            FontSet.selectedFont.drawTextWithShadow(g, this.items[i].labelB, x1 + textBuffer - 22, y1 + 22, 1, FontSet.normalFont);
                            g.drawImage(coinImage, x1 + textBuffer - 19, y1 + 21, 0);
                        }
                    } else if (this.items[i].countB > 0) {
                        FontSet.selectedFont.drawTextWithShadow(g, this.items[i].labelB, x1 + textBuffer - 22, y1 + 7, 1, FontSet.normalFont);
                        g.drawImage(coinImage, x1 + textBuffer - 19, y1 + 6, 0);
                    }

                    // drawPanel can change the translation and clip. This block resets the
                    // translation to zero, then reapplies the horizontal shift, deltaX2, the list
                    // clip and the scroll, so the rows after it draw in the same frame as before.
                    if (i == this.selectedIndex) {
                        this.drawPanel(g, 2 + this.deltaX2, y1 + this.wrapWidth - 1);
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(-this.scrollX, 0);
                        g.translate(this.deltaX2, 0);
                        // The wide clip comes first, so the next setClip works from a known state
                        // instead of whatever drawPanel left behind.
                        g.setClip(-1000, -1000, 2000, 2000);
                        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
                        g.translate(0, -this.scrollSpeed);
                    }
                }
            }
        }

    }

    /**
     * Draws the ranked card list, or the label-table entries when confirmMode is set. If cards is
     * null outside confirm mode, or cards is empty, only the empty text is drawn.
     */
    private void paintTradeList(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        g.translate(-this.scrollX, -this.scrollSpeed);
        g.setColor(0);
        if (this.cards != null || this.confirmMode) {
            if (this.cards == null || this.cards.length != 0) {
                // In confirm mode with no daList2, the empty text is drawn even if daListAlt holds
                // entries.
                if (this.daList2 == null && this.confirmMode) {
                    FontSet.titleFont.drawText(g, Strings.getEmpty(), this.offsetX + this.textWidth / 2, this.offsetY + (this.textBuffer / 2 - FontSet.smallFont.getHeight() / 2), 2);
                } else {
                    for (int frame1 = 0; frame1 < this.totalCards2; ++frame1) {
                        int x = this.offsetX;
                        int y = this.offsetY + frame1 * this.wrapWidth;
                        int add = this.wrapWidth - 1;
                        int x1 = this.offsetX + 24;
                        int y1 = this.offsetY + frame1 * this.wrapWidth;
                        int textBuffer = this.textWidth - 24;
                        int wrapWidth = this.wrapWidth - 1;
                        // Rows scrolled fully out of the visible band are skipped. Row visibility
                        // is tested before the selected-row shift is applied.
                        if (y1 - this.scrollSpeed <= this.offsetY + this.textBuffer && y1 - this.scrollSpeed >= this.offsetY - this.wrapWidth) {
                            FontSet used = FontSet.normalFont;
                            FontSet font = FontSet.plainFont;
                            if (frame1 == this.selectedIndex) {
                                wrapWidth = this.selectedHeight;
                                used = FontSet.selectedFont;
                                font = FontSet.boldFont;
                                g.setClip(2 + this.deltaX2, y1, this.textWidth, add + this.expandHeight);
                            }

                            if (frame1 > this.selectedIndex) {
                                y += this.expandHeight;
                                y1 += this.expandHeight;
                            }

                            int rowColor;
                            // Colour priority, from highest to lowest: the selected row, then the
                            // card matching the player's selected card, then the first three
                            // ranks, then the default colour.
                            if (frame1 == this.selectedIndex) {
                                rowColor = 24725;
                            } else if (Player.settings.selected != null && this.cards[frame1].id == Player.settings.selected.id) {
                                rowColor = 5373951;
                            } else if (frame1 < 3) {
                                rowColor = 16759377;
                            } else {
                                rowColor = 11657202;
                            }

                            // Confirm mode overrides the highlight colours and uses only the
                            // selected and default colours.
                            if (this.confirmMode) {
                                if (frame1 == this.selectedIndex) {
                                    rowColor = 24725;
                                } else {
                                    rowColor = 11657202;
                                }
                            }

                            g.setColor(rowColor);
                            g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);
                            // Outside confirm mode, reaching here means cards is non-null and
                            // non-empty, so the two checks below never skip. They also jump past
                            // the selected-row reset at the bottom.
                            if (!this.confirmMode) {
                                if (this.cards == null) {
                                    continue;
                                }

                                if (this.cards.length == 0) {
                                    continue;
                                }

                                // A negative iconId is a colour swatch index, so -iconId indexes
                                // ChatDraft.colors. The swatch gets a one-pixel black border, or a
                                // white one when the colour itself is 0, so that a black swatch
                                // stays visible.
                                if (this.cards[frame1].iconId >= 0) {
                                    ItemIcons.drawIcon(g, this.cards[frame1].iconId, x + 12, y + add / 2, 0, 3, true);
                                } else {
                                    g.setColor(0);
                                    if (ChatDraft.colors[-this.cards[frame1].iconId] == 0) {
                                        g.setColor(16777215);
                                    }

                                    g.fillRect(x + 12 - 7 - 1, y1 - 1 + 8, 14, 8);
                                    g.setColor(ChatDraft.colors[-this.cards[frame1].iconId]);
                                    g.fillRect(x + 12 - 7, y1 + 8, 12, 6);
                                }

                                font.drawText(g, this.cards[frame1].rank + "." + this.cards[frame1].name, x1 + 5, y1, 0);
                                used.drawText(g, this.cards[frame1].summary + "...", x1 + 5, y1 + 11, 0);
                                used.drawText(g, Strings.getCoinName() + " " + this.cards[frame1].bonusA + "+" + this.cards[frame1].bonusB + "%", x1 + textBuffer - 5, y1 + 11, 1);
                            } else {
                                FrameSet frameSet;
                                LabelTable entry;

                                // daList2 is preferred when it is set. Otherwise daListAlt must be
                                // non-null and hold at least totalCards2 elements.
                                if (this.daList2 != null) {
                                    entry = (LabelTable) this.daList2.elementAt(frame1);
                                } else {
                                    entry = (LabelTable) this.daListAlt.elementAt(frame1);
                                }

                                // Frame set 59 is drawn first as the base. The entry's own frame
                                // set, chosen by its width field, is drawn over it. Both use the
                                // same frame index from partOffsets.
                                frameSet = coreLG.instance.frameSets[59];
                                ItemIcons.drawIcon(g, frameSet.frames[Player.partOffsets[0][0][0]].frameIndex, x + frameSet.frames[Player.partOffsets[0][0][0]].offsetX, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0, true);
                                frameSet = coreLG.instance.frameSets[entry.width];
                                ItemIcons.drawIcon(g, frameSet.frames[Player.partOffsets[0][0][0]].frameIndex, x + frameSet.frames[Player.partOffsets[0][0][0]].offsetX, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0, true);
                                FontSet labelFont = FontSet.plainFont;
                                // Style values 0, 1 and 2 pick a font for unselected rows, and the
                                // selected row always uses textWrapper. Any other style keeps
                                // plainFont.
                                if (entry.style == 0) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.leftFont : FontSet.textWrapper;
                                } else if (entry.style == 1) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.rightFont : FontSet.textWrapper;
                                } else if (entry.style == 2) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.centerFont : FontSet.textWrapper;
                                }

                                labelFont.drawText(g, entry.label, x1 + 5, y1, 0);
                                used.drawText(g, entry.hint, x1 + 5, y1 + 11, 0);
                                used.drawText(g, entry.count + " " + Strings.getUnit(), x1 + textBuffer - 3, y1, 1);
                            }

                            if (frame1 == this.selectedIndex) {
                                this.drawPanel(g, 2 + this.deltaX2, y1 + this.wrapWidth - 1);
                                g.translate(-g.getTranslateX(), -g.getTranslateY());
                                g.translate(-this.scrollX, 0);
                                g.translate(this.deltaX2, 0);
                                g.setClip(-1000, -1000, 2000, 2000);
                                g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
                                g.translate(0, -this.scrollSpeed);
                            }
                        }
                    }

                }
            } else {
                FontSet.titleFont.drawText(g, Strings.getEmpty(), this.offsetX + this.textWidth / 2, this.offsetY + (this.textBuffer / 2 - FontSet.smallFont.getHeight() / 2), 2);
            }
        } else {
            FontSet.titleFont.drawText(g, Strings.getEmpty(), this.offsetX + this.textWidth / 2, this.offsetY + (this.textBuffer / 2 - FontSet.smallFont.getHeight() / 2), 2);
        }
    }

    /**
     * Draws the row menu. Row 0 is the column header, row 1 is the subtitle row, and rows from 2
     * on are the content. Content rows read their data at index row - 2. Any exception is
     * swallowed, so a bad index just ends the paint for that frame.
     */
    private void paintMenuRows(Graphics g) {
        try {
            g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
            g.translate(-this.scrollX, -this.scrollSpeed);
            g.setColor(0);
            // The header columns are centred as a block. For example, 3 columns with scaleX 40 in
            // a width of 200 start at offsetX + 100 - 60 = offsetX + 40.
            int headerX = this.offsetX + this.textWidth / 2 - this.headerText.length * this.scaleX / 2;
            // A totalCards2 of 2 means there are no content rows, so the title is drawn in the
            // body area, 24 pixels below the top.
            if (this.totalCards2 == 2) {
                FontSet.titleFont.drawText(g, this.titleLabel, this.offsetX + this.textWidth / 2, this.offsetY + 24 + (this.textBuffer / 2 - FontSet.smallFont.getHeight() / 2), 2);
                if (this.showMessages && this.daListAlt.size() == 1) {
                    for (int lineIndex = 0; lineIndex < Strings.getMenuLabels().length; ++lineIndex) {
                        // The menu lines are spaced 12 pixels apart and centred as a group. Four
                        // lines take 48 pixels, so the first line starts 24 pixels above the
                        // midpoint.
                        FontSet.plainFont.drawText(g, Strings.getMenuLabels()[lineIndex], this.offsetX + this.textWidth / 2, this.offsetY + 24 + (this.textBuffer / 2 - Strings.getMenuLabels().length * 12 / 2) + lineIndex * 12, 2);
                    }
                }
            }

            for (int row = 0; row < this.totalCards2; ++row) {
                int x = this.offsetX;
                int y = this.offsetY + row * this.wrapWidth;
                int add = this.wrapWidth - 1;
                int x1 = this.offsetX + 24;
                int y1 = this.offsetY + row * this.wrapWidth;
                int textBuffer = this.textWidth - 24;
                int wrapWidth = this.wrapWidth - 1;
                if (y1 - this.scrollSpeed <= this.offsetY + this.textBuffer && y1 - this.scrollSpeed >= this.offsetY - this.wrapWidth) {
                    if (row == 0) {
                        for (int column = 0; column < this.headerText.length; ++column) {
                            // Only the column that matches quotient is highlighted, and only while
                            // the header row is selected.
                            g.setColor(column == this.quotient && row == this.selectedIndex ? 24725 : 11657202);
                            g.fillRect(headerX + column * this.scaleX, y1, this.scaleX - 1, 23);

                            for (int line = 0; line < this.headerText[column].length; ++line) {
                                (column == this.quotient && row == this.selectedIndex ? FontSet.headerFont : FontSet.normalFont).drawText(g, this.headerText[column][line], headerX + column * this.scaleX + this.scaleX / 2, this.offsetY + line * 11, 2);
                            }
                        }
                    } else if (row == 1) {
                        // Row 1 spans the full width and is never expanded.
                        g.setColor(row == this.selectedIndex ? 24725 : 11657202);
                        g.fillRect(this.offsetX, y1, this.textWidth, wrapWidth);
                        if (this.subtitle != null) {
                            (row == this.selectedIndex ? FontSet.textWrapper : FontSet.plainFont).drawText(g, this.subtitle, this.offsetX + 5, y1 + 6, 0);
                        }

                        if (this.showEntries) {
                            (row == this.selectedIndex ? FontSet.textWrapper : FontSet.plainFont).drawText(g, Strings.getUnit(), this.offsetX + this.textWidth - 5, y1 + 6, 1);
                        }
                    } else {
                        FontSet used = FontSet.normalFont;
                        if (row == this.selectedIndex) {
                            wrapWidth = this.selectedHeight;
                            used = FontSet.selectedFont;
                            g.setClip(2 + this.deltaX2, y1, this.textWidth, add + this.expandHeight);
                        }

                        if (row > this.selectedIndex) {
                            y += this.expandHeight;
                            y1 += this.expandHeight;
                        }

                        int rowColor;
                        if (row == this.selectedIndex) {
                            rowColor = 24725;
                        } else {
                            rowColor = 11657202;
                        }

                        g.setColor(rowColor);
                        g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);
                        // Content priority is recommended cards first, then label entries, then
                        // messages. Only one kind is drawn per menu.
                        if (this.showRecommended) {
                            if (this.recommendedCards != null) {
                                if (this.recommendedCards.length == 0) {
                                    // An empty recommended array skips the row and its
                                    // selected-row reset. A null slot leaves the row blank but
                                    // still runs the reset.
                                    continue;
                                }

                                if (this.recommendedCards[row - 2] != null) {
                                    if (this.recommendedCards[row - 2].iconId >= 0) {
                                        ItemIcons.drawIcon(g, this.recommendedCards[row - 2].iconId, x + 12, y + add / 2, 0, 3, true);
                                    } else {
                                        g.setColor(0);
                                        if (ChatDraft.colors[-this.recommendedCards[row - 2].iconId] == 0) {
                                            g.setColor(16777215);
                                        }

                                        g.fillRect(x + 12 - 7 - 1, y1 - 1 + 8, 14, 8);
                                        g.setColor(ChatDraft.colors[-this.recommendedCards[row - 2].iconId]);
                                        g.fillRect(x + 12 - 7, y1 + 8, 12, 6);
                                    }

                                    used.drawText(g, this.recommendedCards[row - 2].name, x1 + 5, y1, 0);
                                    used.drawText(g, this.recommendedCards[row - 2].description, x1 + 5, y1 + 11, 0);
                                    used.drawText(g, this.recommendedCards[row - 2].progress + "/" + this.recommendedCards[row - 2].goal, x1 + textBuffer - 5, y1, 1);
                                }
                            }
                        } else if (this.showEntries) {
                            LabelTable entry;
                            if (this.daList2 != null) {
                                entry = (LabelTable) this.daList2.elementAt(row - 2);
                            } else {
                                entry = (LabelTable) this.daListAlt.elementAt(row - 2);
                            }

                            FrameSet frameSet = coreLG.instance.frameSets[59];
                            ItemIcons.drawIcon(g, frameSet.frames[Player.partOffsets[0][0][0]].frameIndex, x + frameSet.frames[Player.partOffsets[0][0][0]].offsetX, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0, true);
                            frameSet = coreLG.instance.frameSets[entry.width];
                            ItemIcons.drawIcon(g, frameSet.frames[Player.partOffsets[0][0][0]].frameIndex, x + frameSet.frames[Player.partOffsets[0][0][0]].offsetX, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].offsetY, 0, 0, true);
                            FontSet labelFont = FontSet.plainFont;
                            if (entry.style == 0) {
                                labelFont = row != this.selectedIndex ? FontSet.leftFont : FontSet.textWrapper;
                            } else if (entry.style == 1) {
                                labelFont = row != this.selectedIndex ? FontSet.rightFont : FontSet.textWrapper;
                            } else if (entry.style == 2) {
                                labelFont = row != this.selectedIndex ? FontSet.centerFont : FontSet.textWrapper;
                            }

                            labelFont.drawText(g, entry.label, x1 + 5, y1, 0);
                            used.drawText(g, entry.hint, x1 + 5, y1 + 11, 0);
                            used.drawText(g, Audio.formatNumber(entry.count), x1 + textBuffer - 3, y1, 1);
                        } else if (this.showMessages && ChatMessage2.messages.size() != 0) {
                            ChatMessage2 icon = (ChatMessage2) ChatMessage2.messages.elementAt(row - 2);
                            icon.draw(g, x, y, row == this.selectedIndex);
                            if (icon.extraLines != null) {
                                int x_rel = this.offsetX + this.textWidth - 2 - icon.extraLines.length * 40;

                                for (int i = 0; i < icon.extraLines.length; ++i) {
                                    if (row == this.selectedIndex) {
                                        if (i == this.quotient) {
                                            g.drawImage(GameState2.selectedColor, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                            FontSet.normalFont.drawText(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                        } else {
                                            g.drawImage(GameState2.normalColor, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                            FontSet.normalFont.drawText(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                        }
                                    } else {
                                        g.drawImage(GameState2.normalColor, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                        FontSet.normalFont.drawText(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                    }
                                }
                            }
                        }

                        if (row == this.selectedIndex) {
                            this.drawPanel(g, 2 + this.deltaX2, y1 + this.wrapWidth - 1);
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            g.translate(-this.scrollX, 0);
                            g.translate(this.deltaX2, 0);
                            g.setClip(-1000, -1000, 2000, 2000);
                            g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
                            g.translate(0, -this.scrollSpeed);
                        }
                    }
                }
            }

            this.paintScrollArrows(g);
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    private void paintScrollArrows(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Both checks only call equals and discard the result, so nothing is drawn here. Its only
        // effect is the translation reset above.
        if (this.scrollSpeed <= 24 || this.totalCards2 <= 0) {
            this.equals(coreLG.instance.activeMenu);
        }

        if (this.scrollSpeed >= this.scrollMax || this.totalCards2 <= 0) {
            this.equals(coreLG.instance.activeMenu);
        }

    }

    /**
     * Draws the player's quick items. It loops over Player.items.length rather than totalCards2,
     * and it never restores the translation after the detail view.
     */
    private void paintQuickList(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        g.translate(0, -this.scrollSpeed);
        g.setColor(0);

        for (int x1 = 0; x1 < Player.items.length; ++x1) {
            int x = this.offsetX;
            int y = this.offsetY + x1 * this.wrapWidth;
            int add = this.wrapWidth - 1;
            int x11 = this.offsetX + 32;
            int y1 = this.offsetY + x1 * this.wrapWidth;
            int wrapWidth = this.wrapWidth - 1;
            FontSet used = FontSet.normalFont;
            if (x1 == this.selectedIndex) {
                wrapWidth = this.selectedHeight;
                used = FontSet.textWrapper;
                g.setClip(2 + this.deltaX2, y1, this.textWidth, add + this.expandHeight);
            }

            if (x1 > this.selectedIndex) {
                y += this.expandHeight;
                y1 += this.expandHeight;
            }

            g.setColor(x1 == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);
            // A null slot leaves a blank row. A non-null item must have non-null data.
            if (Player.items[x1] != null) {
                ItemIcons.drawIcon(g, Player.items[x1].data.iconId, x + 16, y + add / 2, 0, 3, true);
                int offset2 = Player.items[x1].data.type != 5 ? 0 : 7;

                used.drawText(g, Player.items[x1].data.name + (Player.items[x1].plus > 0 ? " +" + Player.items[x1].plus : ""), x11 + 5 + offset2, y1 + 5, 0);
                if (Player.items[x1].stack > 1) {
                    // The stack count appears only for stacks above 1, and it overlays the icon.
                    FontSet.selectedFont.drawTextWithShadow(g, "" + Player.items[x1].stack, x + 21, y + 10, 0, FontSet.normalFont);
                }
            }

            // drawItemDetail is also called for an empty slot, so it receives null in that case.
            if (x1 == this.selectedIndex) {
                this.drawItemDetail(g, y1, Player.items[x1]);
            }
        }

    }

    /**
     * Draws the map list. In mode 4 the rows show only the boss maps, taken from the end of the
     * registry. For example, with 10 maps of which 3 are bosses, row 0 reads map 7. This relies on
     * the boss maps being the last ones in the registry.
     */
    private void paintMonsterList(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        g.translate(0, -this.scrollSpeed);
        g.setColor(0);

        for (int i = 0; i < this.totalCards2; ++i) {
            int add = this.wrapWidth - 1;
            int y1 = this.offsetY + i * this.wrapWidth;
            int wrapWidth = this.wrapWidth - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                wrapWidth = this.selectedHeight;
                used = FontSet.selectedFont;
                g.setClip(2 + this.deltaX2, y1, this.textWidth, add + this.expandHeight);
            }

            if (i > this.selectedIndex) {
                y1 += this.expandHeight;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);
            int bossCount = 0;

            int iStart;
            // bossCount is recounted for every row. The result is the same each time.
            for (iStart = 0; iStart < MapRegistry.maps.size(); ++iStart) {
                MapFile mf = (MapFile) MapRegistry.maps.elementAt(iStart);
                if (mf.mapName.startsWith("Boss")) {
                    ++bossCount;
                }
            }

            iStart = GameSession.mode != 4 ? i : MapRegistry.maps.size() - bossCount + i;
            MapFile map = (MapFile) MapRegistry.maps.elementAt(iStart);
            used.drawText(g, map.mapName, this.offsetX + 5, y1 + 5, 0);
            used.drawText(g, map.tileCols + "m x" + map.tileRows + "m", this.offsetX + this.textWidth - 5, y1 + 5, 1);
            if (i == this.selectedIndex) {
                this.drawPanel(g, 2 + this.deltaX2, y1 + this.wrapWidth - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.deltaX2, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
                g.translate(0, -this.scrollSpeed);
            }
        }

    }

    /**
     * Draws every map, marking those with a cached image. The selected row only changes font here;
     * it is not expanded.
     */
    private void paintMonsterListWithIcons(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        g.translate(0, -this.scrollSpeed);
        g.setColor(0);

        for (int i = 0; i < this.totalCards2; ++i) {
            int x = this.offsetX;
            int y2 = this.offsetY + i * this.wrapWidth;
            int y1 = this.offsetY + i * this.wrapWidth;
            int wrapWidth = this.wrapWidth - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                used = FontSet.selectedFont;
            }

            if (i > this.selectedIndex) {
                y2 += this.expandHeight;
                y1 += this.expandHeight;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);

            for (int mapIndex = 0; mapIndex < MapRegistry.maps.size(); ++mapIndex) {
                MapFile mf = (MapFile) MapRegistry.maps.elementAt(mapIndex);
                // The result is discarded, so this loop has no effect on drawing.
                mf.mapName.startsWith("Boss");
            }

            MapFile map = (MapFile) MapRegistry.maps.elementAt(i);
            if (map.hasCachedImage) {
                g.drawRegion(coinIcon, 0, 0, 12, 14, 0, x + 10, y2 + 11, 3);
            }

            used.drawText(g, map.mapName, this.offsetX + 20, y1 + 5, 0);
            used.drawText(g, map.tileCols + "m x" + map.tileRows + "m", this.offsetX + this.textWidth - 5, y1 + 5, 1);
        }

    }

    /**
     * Draws the file names. Both sleeping and fileNameList must hold at least totalCards2 entries.
     * A set sleeping flag adds the marker icon.
     */
    private void paintFlaggedList(Graphics g) {
        g.setClip(this.offsetX, this.offsetY, this.textWidth, this.textBuffer);
        g.translate(0, -this.scrollSpeed);
        g.setColor(0);

        for (int i = 0; i < this.totalCards2; ++i) {
            int x = this.offsetX;
            int y2 = this.offsetY + i * this.wrapWidth;
            int y1 = this.offsetY + i * this.wrapWidth;
            int wrapWidth = this.wrapWidth - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                used = FontSet.selectedFont;
            }

            if (i > this.selectedIndex) {
                y2 += this.expandHeight;
                y1 += this.expandHeight;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.deltaX2, y1, buttonNumber, wrapWidth);

            for (int mapIndex = 0; mapIndex < MapRegistry.maps.size(); ++mapIndex) {
                MapFile mf = (MapFile) MapRegistry.maps.elementAt(mapIndex);
                mf.mapName.startsWith("Boss");
            }

            if (this.sleeping[i]) {
                g.drawRegion(coinIcon, 0, 0, 12, 14, 0, x + 10, y2 + 11, 3);
            }

            used.drawText(g, fileNameList[i], this.offsetX + 20, y1 + 5, 0);
        }

    }
}
