/*
 * Menu keeps a fixed array of item slots and lays items out as they are added. Each add method
 * picks a free slot with findEmptySlot, places the item with itemX (from the anchor flags) and
 * itemY (from the neighbouring slot and the pending offset), then registers it through addItem.
 * addItem selects the first selectable item it sees. handleKey moves that selection, scrolls any
 * clipped range and forwards keys to the items. Items must be added in stacking order, because
 * itemY reads the neighbouring slot, and setVisibleRange must come after the range's items exist.
 */
package unnamed;

public final class Menu {

    /**
     * Resets all layout and selection state; selectedIndex -1 means nothing is selected until
     * addItem meets a selectable item, and clipping stays off until setVisibleRange finds an
     * overflow.
     */
    private void init(int x, int y, int width, int height, int itemCount, boolean animated) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        offset = 0;
        this.itemCount = itemCount;
        items = new MenuItem[itemCount];
        selectedIndex = -1;
        leftId = 0;
        rightId = 0;
        kind = 0;
        this.animated = animated;
        clipping = false;
        scrollPos = 0;
    }

    /**
     * Only adds to scrollPos; item positions and the offset read by itemY are not touched.
     */
    public final void shift(int amount) {
        scrollPos += amount;
    }

    /**
     * Builds an empty menu over the given rectangle; every one of the itemCount slots starts null.
     */
    public Menu(int x, int y, int width, int height, int itemCount, boolean animated) {
        init(x, y, width, height, itemCount, animated);
    }

    /**
     * Adds a frame of three fixed items in slots 0 to 2, so extraSlots is the number of extra
     * slots. Kind 192 uses a different header icon.
     */
    public Menu(int title, int extraSlots, boolean animated) {
        boolean centredIcon = title == 192;
        if (animated) {
            int iconWidth = Graphics.getImageWidth(416);
            // With animated set the menu is narrowed by the icon width on both sides.
            init(45 + iconWidth, 95, 150 - 2 * iconWidth, 157, extraSlots + 3, animated);
        }
        else {
            init(45, 95, 150, 157, extraSlots + 3, animated);
        }
        // Set after init because init resets kind to 0; a nonzero kind makes paint draw the frame.
        kind = title;
        IconItem icon;
        if (centredIcon) {
            icon = new IconItem(89, 120, 94, 33, 1);
        }
        else {
            icon = new IconItem(81, 203, 94, 10, 1);
        }
        // Filling slots 0 to 2 directly means later top-anchored items get slot 3 onward, and
        // itemY places the first of them below item 2's bottom.
        addItem(icon, 0);
        addItem(new TextItem(title, 2, 50, 94, 6), 1);
        addItem(new IconItem(82, 37, 94, 3, 1), 2);
    }

    /**
     * These are the values handleKey returns for left and right; both stay 0 unless set here,
     * which matches handleKey's return value for other keys.
     */
    public final void setChoiceIds(int leftId, int rightId) {
        this.leftId = leftId;
        this.rightId = rightId;
    }

    // moves the clipped items, never past the first or last one
    private void scrollClipped(int amount) {
        if (!clipping || amount == 0) {
            return;
        }
        int step;
        if (amount < 0) {
            // For an upward move the bound is clipTop + clipHeight minus the last visible item's
            // bottom, which is zero or negative while that item hangs below the window.
            step = Keys.max(amount, clipTop + clipHeight - items[lastVisible].getBottom());
        }
        else {
            // For a downward move the bound is clipTop minus the first visible item's top, which
            // is zero or positive while that item sits above the window.
            step = Keys.min(amount, clipTop - items[firstVisible].getTop());
        }
        // Moves every non-null item in the visible range by the same step; items outside the range
        // keep their place. Items at firstVisible and lastVisible must be non-null for the bounds
        // above.
        for (int index = firstVisible; index <= lastVisible; index++) {
            if (items[index] != null) {
                items[index].y += step;
            }
        }

    }

    /**
     * Returns leftId or rightId at once for left and right, so those keys never reach the items.
     * Up, down and any other key are forwarded to every item, and the result is 0.
     */
    public final int handleKey(int key) {
        if (Keys.isUp(key)) {
            selectPrevious();
            // Up scrolls by a positive step, moving the content down, because the newly selected
            // item sits above; down uses the negative step.
            scrollClipped(Graphics.getHeightOf(1));
        }
        else if (Keys.isDown(key)) {
            selectNext();
            scrollClipped(-Graphics.getHeightOf(1));
        }
        else {
            if (Keys.isLeft(key)) {
                return leftId;
            }
            if (Keys.isRight(key)) {
                return rightId;
            }
        }
        // Each non-null item gets the key after the selection has already moved.
        for (int index = 0; index < itemCount; index++) {
            if (items[index] != null) {
                items[index].handleKey(key);
            }
        }

        return 0;
    }

    /**
     * Items in the visible range are drawn with the clip window; others with the full 240 by 320
     * screen. The range's extent contentTop to contentBottom and the scroll amount contentOffset
     * feed the scroll bar.
     */
    public final void paint(Graphics graphics) {
        // Starts from the full screen so the frame and items outside the visible range are never
        // cut.
        graphics.setClip(0, 0, 240, 320);
        if (kind != 0) {
            Keys.drawFrame(graphics, 37, 92, 166, 160);
        }
        // These starting values are replaced by the range's real extent only while clipping is on,
        // which is also the only case that draws the slider.
        int contentOffset = 0;
        int contentTop = 100;
        int contentBottom = -100;
        boolean offsetFound = false;
        for (int index = 0; index < itemCount; index++) {
            // The clip is set before the null check, so it always matches the slot being visited.
            if (clipping) {
                if (index >= firstVisible && index <= lastVisible) {
                    graphics.setClip(0, clipTop, 240, clipHeight);
                }
                else {
                    graphics.setClip(0, 0, 240, 320);
                }
            }
            if (items[index] == null) {
                continue;
            }
            if (index >= firstVisible && index <= lastVisible && clipping) {
                if (items[index].getTop() < contentTop) {
                    contentTop = items[index].getTop();
                }
                if (items[index].getBottom() > contentBottom) {
                    contentBottom = items[index].getBottom();
                }
                if (!offsetFound && items[index].getBottom() > clipTop) {
                    // contentOffset is how far the content top sits above the clip, taken at the
                    // first item that reaches into the window; zero when that item starts inside it.
                    contentOffset = clipTop - contentTop;
                    if (items[index].getTop() >= clipTop) {
                        contentOffset = 0;
                    }
                    offsetFound = true;
                }
            }
            // Drawn under whichever clip the loop chose for this slot.
            items[index].paint(graphics);
        }

        // The clip is reset so the slider, 3 pixels in from the right edge, is not cut. For
        // example, content 200 tall with its top 40 above a 100 high window passes offset 40,
        // visible 100 and total 200.
        if (clipping) {
            graphics.setClip(0, 0, 240, 320);
            Keys.drawSlider(graphics, x + width - 3, clipTop, clipHeight, contentOffset, clipHeight, contentBottom - contentTop);
        }
    }

    /**
     * Only the first selectable item added becomes selected; later ones keep their own state.
     */
    private void addItem(MenuItem item, int slot) {
        if (item.selectable && selectedIndex < 0) {
            selectedIndex = slot;
            ((ChoiceItem) item).setSelected(true);
        }
        items[slot] = item;
        // Clearing offset here makes a scrollBy call affect only the next item placed, because
        // itemY adds offset once.
        offset = 0;
    }

    // flag 0x20 fills slots from the end
    private int findEmptySlot(int anchor) {
        if ((anchor & 0x20) == 32) {
            for (int slot = itemCount - 1; slot >= 0; slot--) {
                if (items[slot] == null) {
                    return slot;
                }
            }

        }
        else {
            for (int slot = 0; slot < itemCount; slot++) {
                if (items[slot] == null) {
                    return slot;
                }
            }

        }
        // -1 when every slot is taken.
        return -1;
    }

    /**
     * Flag 8 wins over flag 1 when both are set. With x 45 and width 150 this gives 195 for flag
     * 8, 120 for flag 1 and 45 otherwise.
     */
    private int itemX(int anchor) {
        if ((anchor & 8) == 8) {
            return x + width;
        }
        if ((anchor & 1) == 1) {
            return x + width / 2;
        }
        else {
            return x;
        }
    }

    /**
     * Bottom-filled items end where the item in the next slot begins, or at y + height for the
     * last slot, less offset. Top-filled items start at the previous item's bottom, or at y for
     * slot 0, plus offset. The neighbouring slot must already hold an item.
     */
    private int itemY(int slot, int anchor) {
        if ((anchor & 0x20) == 32) {
            return (slot >= itemCount - 1 ? y + height : items[slot + 1].getTop()) - offset;
        }
        else {
            return offset + (slot <= 0 ? y : items[slot - 1].getBottom());
        }
    }

    /**
     * Each add method below finds a slot, computes the position and registers the item, so slot
     * choice and stacking follow the same anchor rules.
     */
    public final ChoiceItem addSelectable(int id, int hintId, int anchor, boolean leftIcon, boolean rightIcon) {
        int slot = findEmptySlot(anchor);
        ChoiceItem item = new ChoiceItem(id, hintId, itemX(anchor), itemY(slot, anchor), anchor, animated, leftIcon, rightIcon);
        addItem(item, slot);
        return item;
    }

    /**
     * Same as addChoice, but the item shows the given label instead of its id.
     */
    public final ChoiceItem addTextItem(String label, int id, int hintId, int anchor) {
        int slot = findEmptySlot(anchor);
        ChoiceItem item = new ChoiceItem(label, id, hintId, itemX(anchor), itemY(slot, anchor), anchor, animated, false, false);
        addItem(item, slot);
        return item;
    }

    /**
     * Same as addSelectable with both side icons off.
     */
    public final ChoiceItem addChoice(int id, int hintId, int anchor) {
        int slot = findEmptySlot(anchor);
        ChoiceItem item = new ChoiceItem(id, hintId, itemX(anchor), itemY(slot, anchor), anchor, animated, false, false);
        addItem(item, slot);
        return item;
    }

    /**
     * Plain text item; TextItem is not selectable here, so it never takes the selection.
     */
    public final void addText(String text, int font, int anchor) {
        int slot = findEmptySlot(anchor);
        addItem(new TextItem(text, font, itemX(anchor), itemY(slot, anchor), anchor), slot);
    }

    /**
     * Like addText, but the text is given by a string id.
     */
    public final void addString(int stringId, int font, int anchor) {
        int slot = findEmptySlot(anchor);
        addItem(new TextItem(stringId, font, itemX(anchor), itemY(slot, anchor), anchor), slot);
    }

    /**
     * A negative label skips that side. Each item is placed at the fixed y 318 and gets its anchor
     * with 0x20 set, but its slot is searched with the anchor from Keys as it stands.
     */
    public final void addSoftKeys(int leftLabel, int rightLabel) {
        if (leftLabel >= 0) {
            int anchor = Keys.leftSoftKeyAnchor();
            int slot = findEmptySlot(anchor);
            addItem(new TextItem(leftLabel, 2, Keys.softKeyX(anchor), 318, 32 | anchor), slot);
        }
        if (rightLabel >= 0) {
            int anchor = Keys.rightSoftKeyAnchor();
            addItem(new TextItem(rightLabel, 2, Keys.softKeyX(anchor), 318, 32 | anchor), findEmptySlot(anchor));
        }
    }

    /**
     * Same placement as the two-argument form; the dimmed flags are passed through to each
     * TextItem.
     */
    public final void addSoftKeys(int leftLabel, int rightLabel, boolean leftDimmed, boolean rightDimmed) {
        if (leftLabel >= 0) {
            int anchor = Keys.leftSoftKeyAnchor();
            int slot = findEmptySlot(anchor);
            addItem(new TextItem(leftLabel, 2, Keys.softKeyX(anchor), 318, 32 | anchor, leftDimmed), slot);
        }
        if (rightLabel >= 0) {
            int anchor = Keys.rightSoftKeyAnchor();
            addItem(new TextItem(rightLabel, 2, Keys.softKeyX(anchor), 318, 32 | anchor, rightDimmed), findEmptySlot(anchor));
        }
    }

    /**
     * The x choice repeats itemX, except that the left case is x + 1, one pixel in. The menu width
     * and maxVisibleLines go to LabelItem.
     */
    public final void addLabel(String text, int font, int maxVisibleLines, int anchor) {
        int slot = findEmptySlot(anchor);
        addItem(new LabelItem(text, font, (anchor & 8) == 8 ? x + width : (anchor & 1) == 1 ? x + width / 2 : x + 1, itemY(slot, anchor), width, maxVisibleLines, anchor), slot);
    }

    /**
     * Anchor 0 fills from the top and starts at the left edge; the bar spans the whole menu width.
     */
    public final void addScoreTable(int rows) {
        int slot = findEmptySlot(0);
        addItem(new BarItem(x, itemY(slot, 0), width, rows), slot);
    }

    /**
     * Adds one icon per nonzero unlock entry, all on the row of the first one added. Nothing is
     * added when saveData or its unlocks is null.
     */
    public final void addIconRow(int anchor, int frameCount) {
        int icon = 91;
        int iconX = itemX(anchor);
        int rowY = -1;
        SaveData saveData = Game2.game.saveData;
        if (saveData != null && saveData.unlocks != null) {
            for (int unlock = 0; unlock < saveData.unlocks.length; unlock++) {
                // Icon ids jump between groups: entries 0 to 2 use 91 to 93, entries 3 to 5 use 95
                // to 97, and from entry 6 they continue at 99. The id advances for every entry,
                // added or not.
                if (unlock == 3) {
                    icon = 95;
                }
                else if (unlock == 6) {
                    icon = 99;
                }
                if (saveData.unlocks[unlock] != 0) {
                    int slot = findEmptySlot(anchor);
                    if (rowY == -1) {
                        rowY = itemY(slot, anchor);
                    }
                    addItem(new IconItem(icon, iconX, rowY, anchor, frameCount), slot);
                    // Each next icon starts one pixel before the previous icon's right edge, so
                    // neighbours overlap by a pixel.
                    iconX += Graphics.getImageWidth(icon) - 1;
                }
                icon++;
            }

        }
    }

    public final void addSeparator(int frameBase, int anchor, int frameCount) {
        int slot = findEmptySlot(anchor);
        // Placed one pixel below where itemY would put it.
        addItem(new IconItem(frameBase, itemX(anchor), itemY(slot, anchor) + 1, anchor, frameCount), slot);
    }

    /**
     * The slot is searched from the start, because 24 lacks 0x20. The footer sits one pixel below
     * the previous item's y field, not its bottom, plus any pending offset, and always at the left
     * x.
     */
    public final void addFooter(int icon) {
        int slot = findEmptySlot(24);
        int previousY = slot <= 0 ? y : items[slot - 1].y;
        addItem(new IconItem(icon, x, offset + previousY + 1, 24, 1), slot);
    }

    /**
     * Scans forward from the item after the selection, starting at slot 0 when nothing is
     * selected. With no later selectable item the selection stays as it is; there is no wrap.
     */
    private void selectNext() {
        for (int index = selectedIndex + 1; index < itemCount; index++) {
            if (items[index] != null && items[index].selectable) {
                if (selectedIndex >= 0) {
                    ((ChoiceItem) items[selectedIndex]).setSelected(false);
                }
                selectedIndex = index;
                ((ChoiceItem) items[index]).setSelected(true);
                break;
            }
        }

    }

    /**
     * Scans backward; from slot 0 or with no selection the loop does not run, so the selection is
     * unchanged.
     */
    private void selectPrevious() {
        for (int index = selectedIndex - 1; index >= 0; index--) {
            if (items[index] != null && items[index].selectable) {
                if (selectedIndex >= 0) {
                    ((ChoiceItem) items[selectedIndex]).setSelected(false);
                }
                selectedIndex = index;
                ((ChoiceItem) items[index]).setSelected(true);
                break;
            }
        }

    }

    /**
     * Returns the lowest slot holding a selectable item with this id, so of duplicates the first
     * wins; -1 when none match.
     */
    private int findIndexById(int id) {
        for (int index = 0; index < itemCount; index++) {
            if (items[index] != null && items[index].selectable && ((ChoiceItem) items[index]).id == id) {
                return index;
            }
        }

        return -1;
    }

    /**
     * An unknown id leaves the current selection untouched.
     */
    public final void selectById(int id) {
        int index;
        if ((index = findIndexById(id)) >= 0) {
            if (selectedIndex >= 0) {
                ((ChoiceItem) items[selectedIndex]).setSelected(false);
            }
            selectedIndex = index;
            ((ChoiceItem) items[index]).setSelected(true);
        }
    }

    public final ChoiceItem getItemById(int id) {
        int index;
        if ((index = findIndexById(id)) >= 0) {
            return (ChoiceItem) items[index];
        }
        else {
            return null;
        }
    }

    public final ChoiceItem getSelected() {
        if (selectedIndex >= 0 && items[selectedIndex] != null) {
            return (ChoiceItem) items[selectedIndex];
        }
        else {
            return null;
        }
    }

    /**
     * 0 also means no selection, so a caller can't tell it apart from an item whose id is 0.
     */
    public final int getSelectedId() {
        if (selectedIndex >= 0 && items[selectedIndex] != null) {
            return ((ChoiceItem) items[selectedIndex]).id;
        }
        else {
            return 0;
        }
    }

    // shifts option texts right when the widest one exceeds half the menu width
    public final void expandToFit() {
        // Only selectable items with options count, each measured by its text in its own font.
        int widest = 0;
        for (int index = 0; index < itemCount; index++) {
            if (items[index] != null && items[index].selectable) {
                ChoiceItem choice = (ChoiceItem) items[index];
                if (choice.options != null) {
                    int textWidth = Graphics.textWidth(choice.font, choice.text);
                    if (textWidth > widest) {
                        widest = textWidth;
                    }
                }
            }
        }

        // widest becomes the overflow beyond half the width; for example, text 90 wide in a 150
        // wide menu moves option items 15 pixels right.
        if ((widest -= width / 2) > 0) {
            for (int index = 0; index < itemCount; index++) {
                if (items[index] != null && items[index].selectable) {
                    ChoiceItem choice = (ChoiceItem) items[index];
                    if (choice.options != null) {
                        choice.x += widest;
                    }
                }
            }

        }
    }

    /**
     * Clipping turns on only if some item in first to last spills outside the window starting at
     * item first's top and windowHeight high. Item first must be non-null.
     */
    public final void setVisibleRange(int first, int last, int windowHeight) {
        // Clipping is only ever switched on here, never off.
        firstVisible = first;
        lastVisible = last;
        clipTop = items[first].getTop();
        clipHeight = windowHeight;
        for (int index = first; index <= last; index++) {
            if (items[index] != null && (items[index].getTop() < clipTop || items[index].getBottom() > clipTop + clipHeight)) {
                clipping = true;
                break;
            }
        }

    }

    /**
     * Accumulates until the next addItem clears it, so consecutive calls add up.
     */
    public final void scrollBy(int amount) {
        offset += amount;
    }

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Extra gap for the next placed item; see scrollBy and addItem.
     */
    public int offset;
    public MenuItem items[];
    public int itemCount;
    /**
     * Slot of the selected ChoiceItem, or -1 for none.
     */
    public int selectedIndex;
    public int leftId;
    public int rightId;
    /**
     * Title id given to the framed constructor; 0 for plain menus, and nonzero draws a frame.
     */
    public int kind;
    public boolean animated;
    public boolean clipping;
    public int firstVisible;
    public int lastVisible;
    /**
     * Top of the clip window, taken from item firstVisible's top in setVisibleRange.
     */
    public int clipTop;
    public int clipHeight;
    public int scrollPos;
}
