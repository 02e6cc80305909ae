package unnamed;

public final class Menu2 {

    public int originX;
    public int originY;
    public int width;
    public int height;

    // gap added to the position of each newly placed slot
    public int scrollOffset;

    public MenuEntry[] slots;

    public int slotCount;

    // index of the highlighted slot, -1 when none
    public int focusIndex;

    // values returned by handleKey for the two soft keys
    public int selectValue;
    public int selectOffset;

    // caption id; a nonzero value also draws the frame
    public int bordered;

    // handed on to the created items
    public boolean enabled;

    // set once a slot of the scroll window lies outside of it
    public boolean scrolling;

    // scroll window: slot index range and its visible area
    public int firstVisible;
    public int lastVisible;
    public int scrollTop;
    public int scrollHeight;

    public int spare;

    private void init(int px, int py, int w, int h, int n, boolean enabled) {
        this.originX = px;
        this.originY = py;
        this.width = w;
        this.height = h;
        this.scrollOffset = 0;
        this.slotCount = n;
        this.slots = new MenuEntry[n];
        this.focusIndex = -1;
        this.selectValue = 0;
        this.selectOffset = 0;
        this.bordered = 0;
        this.enabled = enabled;
        this.scrolling = false;
        this.spare = 0;
    }

    public Menu2(int px, int py, int w, int h, int n, boolean enabled) {
        init(px, py, w, h, n, enabled);
    }

    // Standard layout: reserves two extra slots for the top bar and the caption label.
    // When enabled, both sides are inset by the measured width of string 305.
    public Menu2(int caption, int lines, boolean enabled) {
        if (enabled) {
            int inset = Renderer.measureString(305);
            // Example: with an inset of 5, the menu spans x 7 to 119 with width 114; the two slots
            // reserved here are why slotCount is lines + 2.
            init(2 + inset, 10, 124 - 2 * inset, 96, lines + 2, enabled);
        } else {
            init(2, 10, 124, 96, lines + 2, enabled);
        }
        this.bordered = caption;
        // Slot 0 and slot 1 are filled directly, so findFreeSlot with a start search returns 2 for
        // the first added item.
        addSlot(new ScrollBar(47, 126, 12, 10, 1), 0);
        addSlot(new TextLabel(caption, 2, 0, 12, 6), 1);
    }

    public final void setSelection(int itemId, int itemValue) {
        this.selectValue = itemId;
        this.selectOffset = itemValue;
    }

    // Moves the slots of the scroll window by dir, limited so the window stays filled.
    private void scrollSlots(int dir) {
        if (!scrolling || dir == 0) {
            return;
        }
        int diff;
        if (dir < 0) {
            // Downward scroll: diff is the gap between the window's bottom edge and the last
            // slot's bottom, zero or negative while content hangs below; taking the max with dir
            // means a step of -lineHeight stops once the last slot's bottom meets the window's
            // bottom.
            diff = scrollTop + scrollHeight - slots[lastVisible].bottom();
            diff = Ui.max(dir, diff); // cap downward
        } else {
            // Upward scroll: diff is the gap between the window top and the first slot's top, zero
            // or positive while content sits above; the min with dir stops once the first slot's
            // top meets scrollTop.
            diff = scrollTop - slots[firstVisible].top();
            diff = Ui.min(dir, diff); // cap upward
        }
        // Null entries inside firstVisible..lastVisible are skipped, but slots[firstVisible] and
        // slots[lastVisible] are read above without a check, so both ends of the window must hold
        // a slot.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (slots[i] != null) {
                slots[i].y += diff;
            }
        }
    }

    // Returns the soft key value when one is pressed, else passes the key to all slots and returns 0.
    public final int handleKey(int key) {
        if (Ui.isUpKey(key)) { // up
            selectPrevious();
            // Up moves content down by one line (positive dir) and down moves it up; the focus
            // change runs first, so the step is taken even when no focusable slot lies in that
            // direction.
            scrollSlots(Renderer.lineHeight(1));
        } else if (Ui.isDownKey(key)) { // down
            selectNext();
            scrollSlots(-Renderer.lineHeight(1));
        } else {
            if (Ui.isLeftSoftKey(key)) {
                return selectValue;
            }
            if (Ui.isRightSoftKey(key)) {
                return selectOffset;
            }
        }
        // Up and down keys also reach this loop, so every slot sees every key except the two soft
        // keys, which return before any slot gets them.
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null) {
                slots[i].handleKey(key);
            }
        }
        return 0;
    }

    // Draws the frame when bordered and every slot; slots of the scroll window are clipped
    // to it and a scrollbar is drawn beside it.
    public final void paint(Renderer g) {
        g.setClip(0, 0, 128, 116);
        if (bordered != 0) {
            Ui.drawFrame(g, 2, 10, 124, 96);
        }
        int yOffset = 0;
        // Start values outside the usual range so the first window slot always replaces them;
        // maxBottom - minTop then gives the total content height passed to the scrollbar.
        int minTop = 100;
        int maxBottom = -100;
        // The first scroll window slot whose bottom is below scrollTop sets yOffset, the amount of
        // content scrolled off the top; it stays 0 when that slot starts inside the window.
        boolean firstRow = false;
        for (int i = 0; i < slotCount; i++) {
            if (scrolling) {
                if (i >= firstVisible && i <= lastVisible) {
                    // Clipping is set again on every slot because slots inside and outside the
                    // scroll window are drawn in one pass in index order.
                    g.setClip(0, scrollTop, 128, scrollHeight); // clip to scroll window
                } else {
                    g.setClip(0, 0, 128, 116);
                }
            }
            if (slots[i] != null) {
                if (i >= firstVisible && i <= lastVisible && scrolling) {
                    if (slots[i].top() < minTop) {
                        minTop = slots[i].top();
                    }
                    if (slots[i].bottom() > maxBottom) {
                        maxBottom = slots[i].bottom();
                    }
                    if (!firstRow && slots[i].bottom() > scrollTop) {
                        yOffset = scrollTop - minTop;
                        if (slots[i].top() >= scrollTop) {
                            yOffset = 0;
                        }
                        firstRow = true;
                    }
                }
                slots[i].paint(g);
            }
        }
        if (scrolling) {
            g.setClip(0, 0, 128, 116);
            // Drawn 3 pixels left of the right edge, with the window height as both track and
            // visible extent.
            Ui.drawScrollBar(g, originX + width - 3, scrollTop, scrollHeight, yOffset, scrollHeight, maxBottom - minTop); // scrollbar
        }
    }

    // Stores the slot; the first focusable one added gets the highlight.
    private void addSlot(MenuEntry slot, int slotIdx) {
        // The cast assumes every focusable slot is a TextItem, as do selectNext, selectPrevious
        // and the value lookups.
        if (slot.focusable && focusIndex < 0) {
            focusIndex = slotIdx;
            ((TextItem) slot).setHighlighted(true);
        }
        // slotIdx of -1 from a full menu makes this store throw ArrayIndexOutOfBoundsException.
        slots[slotIdx] = slot;
        // scrollOffset applies to one placement only: shiftOffset before an add spaces out that
        // single slot.
        scrollOffset = 0;
    }

    // Flag 0x20 searches from the end, otherwise from the start; -1 when all slots are taken.
    private int findFreeSlot(int slotAlign) {
        int slot;
        if ((slotAlign & 0x20) == 0x20) {
            for (slot = slotCount - 1; slot >= 0; slot--) {
                if (slots[slot] == null) {
                    return slot;
                }
            }
        } else {
            for (slot = 0; slot < slotCount; slot++) {
                if (slots[slot] == null) {
                    return slot;
                }
            }
        }
        return -1;
    }

    // slotAlign & 0x8 -> right edge, & 0x1 -> center, else left edge.
    private int slotX(int slotAlign) {
        return ((slotAlign & 0x8) == 0x8) ? originX + width
                : ((slotAlign & 0x1) == 0x1) ? originX + width / 2
                : originX;
    }

    // slotAlign & 0x20 -> placed above the next slot (or the bottom edge), otherwise below the previous slot (or the top edge).
    private int slotY(int slotIdx, int slotAlign) {
        // A bottom-up slot reads the top of the slot after it, so that slot must already be
        // placed; with slotIdx -1 both branches index out of range.
        return ((slotAlign & 0x20) == 0x20) ? ((slotIdx < slotCount - 1) ? slots[slotIdx + 1].top() : originY + height) - scrollOffset
                : ((slotIdx > 0) ? slots[slotIdx - 1].bottom() : originY) + scrollOffset;
    }

    public final TextItem addTextItem(String text, int textColor, int itemId, int slotAlign) {
        int slotIdx = findFreeSlot(slotAlign);
        TextItem item = new TextItem(text, textColor, itemId, slotX(slotAlign), slotY(slotIdx, slotAlign), slotAlign, enabled,
                false, false);
        addSlot(item, slotIdx);
        return item;
    }

    // Creates a TextItem and stores id as its item id.
    public final TextItem addSelectable(int id, int drawStyle, int slotAlign, boolean autoFit, boolean itemId) {
        int slotIdx = findFreeSlot(slotAlign);
        TextItem item;
        (item = new TextItem(0, drawStyle, slotX(slotAlign), slotY(slotIdx, slotAlign), slotAlign, enabled, autoFit, itemId)).itemId = id;
        addSlot(item, slotIdx);
        return item;
    }

    public final TextItem addItem(int textId, int drawStyle, int slotAlign) {
        int slotIdx = findFreeSlot(slotAlign);
        TextItem item = new TextItem(textId, drawStyle, slotX(slotAlign), slotY(slotIdx, slotAlign), slotAlign, enabled, false, false);
        addSlot(item, slotIdx);
        return item;
    }

    public final void addLabel(String text, int textColor, int slotAlign) {
        int slotIdx = findFreeSlot(slotAlign);
        addSlot(new TextLabel(text, textColor, slotX(slotAlign), slotY(slotIdx, slotAlign), slotAlign), slotIdx);
    }

    public final void addLabelById(int itemId, int colorId, int slotAlign) {
        int slotIdx = findFreeSlot(slotAlign);
        addSlot(new TextLabel(itemId, colorId, slotX(slotAlign), slotY(slotIdx, slotAlign), slotAlign), slotIdx);
    }

    // Adds a label at y 114 for each value that is not negative, one per soft key position.
    public final void addScrollArrows(int upValue, int downValue) {
        int slotAlign;
        int slotIdx;
        if (upValue >= 0) {
            slotAlign = Ui.leftSoftKeyAnchor();
            slotIdx = findFreeSlot(slotAlign);
            // The 0x20 flag only goes to the label; the free slot is searched with the plain
            // anchor, so the label is placed by its anchor flags.
            addSlot(new TextLabel(upValue, 2, Ui.softKeyX(slotAlign), 114, slotAlign | 0x20), slotIdx);
        }
        if (downValue >= 0) {
            slotAlign = Ui.rightSoftKeyAnchor();
            addSlot(new TextLabel(downValue, 2, Ui.softKeyX(slotAlign), 114, slotAlign | 0x20), findFreeSlot(slotAlign));
        }
    }

    // Same positions as addScrollArrows, with a separate flag for each label.
    public final void addScrollArrowsWithFlags(int upValue, int downValue, boolean upFlag, boolean downFlag) {
        int slotAlign;
        int slotIdx;
        if (upValue >= 0) {
            slotAlign = Ui.leftSoftKeyAnchor();
            slotIdx = findFreeSlot(slotAlign);
            addSlot(new TextLabel(upValue, 2, Ui.softKeyX(slotAlign), 114, slotAlign | 0x20, upFlag), slotIdx);
        }
        if (downValue >= 0) {
            slotAlign = Ui.rightSoftKeyAnchor();
            addSlot(new TextLabel(downValue, 2, Ui.softKeyX(slotAlign), 114, slotAlign | 0x20, downFlag), findFreeSlot(slotAlign));
        }
    }

    // Left-aligned text starts one pixel inside the left edge.
    public final void addCaption(String text, int flags, int maxWidth, int slotAlign) {
        int slotIdx = findFreeSlot(slotAlign);
        // Same x rule as slotX except the left edge, which is offset by one.
        addSlot(new ScrollList(text, flags, (slotAlign & 0x8) == 0x8 ? originX + width
                : (slotAlign & 0x1) == 0x1 ? originX + width / 2
                : originX + 1, slotY(slotIdx, slotAlign), width, maxWidth, slotAlign), slotIdx);
    }

    // Spans the full menu width in the first free slot.
    public final void addDivider(int thickness) {
        int slotIdx = findFreeSlot(0);
        addSlot(new HighScoreList(originX, slotY(slotIdx, 0), width, thickness), slotIdx);
    }

    /**
     * The ScrollBar is placed one pixel below the computed slot position.
     */
    public final void addScrollBar(int height, int slotAlign, int type) {
        int slotIdx = findFreeSlot(slotAlign);
        addSlot(new ScrollBar(height, slotX(slotAlign), slotY(slotIdx, slotAlign) + 1, slotAlign, type), slotIdx);
    }

    // Moves the highlight to the next focusable slot after focusIndex, if any.
    private void selectNext() {
        for (int i = focusIndex + 1; i < slotCount; i++) {
            if (slots[i] != null && slots[i].focusable) {
                // With no focusable slot further on, focus and highlight stay as they are.
                if (focusIndex >= 0) {
                    ((TextItem) slots[focusIndex]).setHighlighted(false);
                }
                focusIndex = i;
                ((TextItem) slots[i]).setHighlighted(true);
                return;
            }
        }
    }

    // Moves the highlight to the previous focusable slot before focusIndex, if any.
    private void selectPrevious() {
        for (int i = focusIndex - 1; i >= 0; i--) {
            if (slots[i] != null && slots[i].focusable) {
                // focusIndex is -1 only before any focusable slot exists, so then nothing gets
                // unhighlighted.
                if (focusIndex >= 0) {
                    ((TextItem) slots[focusIndex]).setHighlighted(false);
                }
                focusIndex = i;
                ((TextItem) slots[i]).setHighlighted(true);
                return;
            }
        }
    }

    // Index of the focusable slot with the given item id, or -1.
    private int findSlotByValue(int itemId) {
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null && slots[i].focusable && ((TextItem) slots[i]).itemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    public final void selectByValue(int itemId) {
        int idx = findSlotByValue(itemId);
        if (idx >= 0) {
            if (focusIndex >= 0) {
                ((TextItem) slots[focusIndex]).setHighlighted(false);
            }
            focusIndex = idx;
            ((TextItem) slots[idx]).setHighlighted(true);
        }
    }

    public final TextItem getByValue(int itemId) {
        int idx = findSlotByValue(itemId);
        return (idx >= 0) ? (TextItem) slots[idx] : null;
    }

    public final TextItem getSelected() {
        // Returns null when nothing is highlighted, while getSelectedValue returns 0, which an
        // item id of 0 cannot be told apart from.
        return (focusIndex >= 0 && slots[focusIndex] != null) ? (TextItem) slots[focusIndex] : null;
    }

    // Item id of the highlighted slot, or 0.
    public final int getSelectedValue() {
        return (focusIndex >= 0 && slots[focusIndex] != null) ? ((TextItem) slots[focusIndex]).itemId : 0;
    }

    // Finds the widest measured text of the items with a detail; when it exceeds half the
    // width, shifts those items by the excess.
    public final void expandToContent() {
        int maxContent = 0;
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] == null || !slots[i].focusable) {
                continue;
            }
            TextItem it = (TextItem) slots[i];
            if (it.detail == null) {
                continue;
            }
            int w = Renderer.measureText(it.rowState, it.label);
            if (w > maxContent) {
                maxContent = w;
            }
        }
        // Example: width 124 and widest text 70 give an excess of 8, so each item with a detail
        // moves right by 8; 62 or less moves nothing.
        int excess = maxContent - width / 2;
        if (excess > 0) {
            for (int i = 0; i < slotCount; i++) {
                if (slots[i] != null && slots[i].focusable && ((TextItem) slots[i]).detail != null) {
                    ((TextItem) slots[i]).x += excess;
                }
            }
        }
    }

    // Sets the scroll window to the slots first..last, starting at the top of the first one;
    // scrolling turns on when any of them lies outside it.
    public final void setScrollWindow(int first, int last, int visibleHeight) {
        firstVisible = first;
        lastVisible = last;
        // scrolling is only ever set to true, never back to false, so a later call with a window
        // that fits keeps scrolling on.
        scrollTop = slots[first].top();
        scrollHeight = visibleHeight;
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (slots[i] != null && (slots[i].top() < scrollTop || slots[i].bottom() > scrollTop + scrollHeight)) {
                // One slot outside the window is enough; the rest are not checked.
                scrolling = true;
                return;
            }
        }
    }

    public final void shiftOffset(int deltaY) {
        scrollOffset += deltaY;
    }
}
