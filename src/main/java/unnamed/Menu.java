package unnamed;

public final class Menu {

    /**
     * selectedIndex starts at -1 so the first selectable item added becomes selected.
     */
    private void init(int i, int j, int k, int l, int i1, boolean flag) {
        x = i;
        y = j;
        width = k;
        height = l;
        offset = 0;
        itemCount = i1;
        items = new MenuItem[itemCount];
        selectedIndex = -1;
        choiceId = 0;
        choiceValue = 0;
        kind = 0;
        wrapping = flag;
        clipping = false;
        scrollPos = 0;
    }

    public final void shift(int i) {
        scrollPos += i;
    }

    public Menu(int i, int j, int k, int l, int i1, boolean flag) {
        init(i, j, k, l, i1, flag);
    }

    /**
     * Adds a frame of three fixed items in slots 0 to 2, so j is the number of extra slots. Kind
     * 192 uses a different header icon.
     */
    public Menu(int i, int j, boolean flag) {
        boolean flag1 = i == 192;
        if (flag) {
            int k = Graphics.getImageWidth(416);
            // With flag set the menu is narrowed by the icon width on both sides.
            init(45 + k, 95, 150 - 2 * k, 157, j + 3, flag);
        }
        else {
            init(45, 95, 150, 157, j + 3, flag);
        }
        kind = i;
        Object obj;
        if (flag1) {
            obj = new IconItem(89, 120, 94, 33, 1);
        }
        else {
            obj = new IconItem(81, 203, 94, 10, 1);
        }
        addItem(((MenuItem) (obj)), 0);
        addItem(new TextItem(i, 2, 50, 94, 6), 1);
        addItem(new IconItem(82, 37, 94, 3, 1), 2);
    }

    public final void setChoiceIds(int i, int j) {
        choiceId = i;
        choiceValue = j;
    }

    // moves the clipped items, never past the first or last one
    private void scrollClipped(int i) {
        if (!clipping || i == 0) {
            return;
        }
        int j;
        if (i < 0) {
            // Scrolling up is capped so the last visible item's bottom does not rise above the
            // clip bottom.
            j = Keys.max(i, clipTop + clipHeight - items[lastVisible].getBottom());
        }
        else {
            // Scrolling down is capped so the first visible item's top does not drop below the
            // clip top.
            j = Keys.min(i, clipTop - items[firstVisible].getTop());
        }
        for (int k = firstVisible; k <= lastVisible; k++) {
            if (items[k] != null) {
                items[k].y += j;
            }
        }

    }

    /**
     * Up and down move the selection and scroll by one line of font 1. Soft keys return the stored
     * ids at once without passing the key to items; other keys reach every item and return 0.
     */
    public final int handleKey(int i) {
        if (Keys.isUp(i)) {
            selectPrevious();
            scrollClipped(Graphics.getHeightOf(1));
        }
        else if (Keys.isDown(i)) {
            selectNext();
            scrollClipped(-Graphics.getHeightOf(1));
        }
        else {
            if (Keys.isLeft(i)) {
                return choiceId;
            }
            if (Keys.isRight(i)) {
                return choiceValue;
            }
        }
        for (int j = 0; j < itemCount; j++) {
            if (items[j] != null) {
                items[j].handleKey(i);
            }
        }

        return 0;
    }

    /**
     * Items in the visible range are drawn with the clip window; others with the full 240 by 320
     * screen. The range's extent k to l and the scroll amount j feed the scroll bar.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (kind != 0) {
            Keys.drawFrame(graphics, 37, 92, 166, 160);
        }
        int j = 0;
        int k = 100;
        int l = -100;
        boolean flag = false;
        for (int i = 0; i < itemCount; i++) {
            if (clipping) {
                if (i >= firstVisible && i <= lastVisible) {
                    graphics.setClip(0, clipTop, 240, clipHeight);
                }
                else {
                    graphics.setClip(0, 0, 240, 320);
                }
            }
            if (items[i] == null) {
                continue;
            }
            if (i >= firstVisible && i <= lastVisible && clipping) {
                if (items[i].getTop() < k) {
                    k = items[i].getTop();
                }
                if (items[i].getBottom() > l) {
                    l = items[i].getBottom();
                }
                if (!flag && items[i].getBottom() > clipTop) {
                    // j is how far the content top sits above the clip, taken at the first item
                    // that reaches into the window; zero when that item starts inside it.
                    j = clipTop - k;
                    if (items[i].getTop() >= clipTop) {
                        j = 0;
                    }
                    flag = true;
                }
            }
            items[i].paint(graphics);
        }

        if (clipping) {
            graphics.setClip(0, 0, 240, 320);
            Keys.drawSlider(graphics, x + width - 3, clipTop, clipHeight, j, clipHeight, l - k);
        }
    }

    /**
     * The first selectable item added becomes selected and must be a ChoiceItem, since it is cast.
     */
    private void addItem(MenuItem menuitem, int i) {
        if (menuitem.selectable && selectedIndex < 0) {
            selectedIndex = i;
            ((ChoiceItem) menuitem).setSelected(true);
        }
        items[i] = menuitem;
        offset = 0;
    }

    // flag 0x20 fills slots from the end
    private int findEmptySlot(int i) {
        // Returns -1 when every slot is full; callers then fail when storing at that index.
        if ((i & 0x20) == 32) {
            for (int j = itemCount - 1; j >= 0; j--) {
                if (items[j] == null) {
                    return j;
                }
            }

        }
        else {
            for (int k = 0; k < itemCount; k++) {
                if (items[k] == null) {
                    return k;
                }
            }

        }
        return -1;
    }

    /**
     * Flag 8 anchors at the right edge, flag 1 at the centre, otherwise the left edge.
     */
    private int itemX(int i) {
        if ((i & 8) == 8) {
            return x + width;
        }
        if ((i & 1) == 1) {
            return x + width / 2;
        }
        else {
            return x;
        }
    }

    /**
     * Items fill from the top under the previous item, or with 0x20 from the bottom above the next
     * one. The neighbour slot must already be filled.
     */
    private int itemY(int i, int j) {
        if ((j & 0x20) == 32) {
            return (i >= itemCount - 1 ? y + height : items[i + 1].getTop()) - offset;
        }
        else {
            return offset + (i <= 0 ? y : items[i - 1].getBottom());
        }
    }

    public final ChoiceItem addSelectable(int i, int j, int k, boolean flag, boolean flag1) {
        int l = findEmptySlot(k);
        Object obj = new ChoiceItem(i, j, itemX(k), itemY(l, k), k, wrapping, flag, flag1);
        addItem(((MenuItem) (obj)), l);
        return (ChoiceItem) obj;
    }

    public final ChoiceItem addTextItem(String s, int i, int j, int k) {
        int l = findEmptySlot(k);
        Object obj = new ChoiceItem(s, i, j, itemX(k), itemY(l, k), k, wrapping, false, false);
        addItem(((MenuItem) (obj)), l);
        return (ChoiceItem) obj;
    }

    public final ChoiceItem addChoice(int i, int j, int k) {
        int l = findEmptySlot(k);
        Object obj = new ChoiceItem(i, j, itemX(k), itemY(l, k), k, wrapping, false, false);
        addItem(((MenuItem) (obj)), l);
        return (ChoiceItem) obj;
    }

    public final void addText(String s, int i, int j) {
        int k = findEmptySlot(j);
        addItem(new TextItem(s, i, itemX(j), itemY(k, j), j), k);
    }

    public final void addIcon(int i, int j, int k) {
        int l = findEmptySlot(k);
        addItem(new TextItem(i, j, itemX(k), itemY(l, k), k), l);
    }

    public final void addArrows(int i, int j) {
        if (i >= 0) {
            int k = Keys.leftSoftKeyAnchor();
            int l = findEmptySlot(k);
            // Soft key items use anchor 32, so they take the last free slots, and sit at y 318
            // near the screen bottom.
            addItem(new TextItem(i, 2, Keys.softKeyX(k), 318, 32 | k), l);
        }
        if (j >= 0) {
            int i1 = Keys.rightSoftKeyAnchor();
            addItem(new TextItem(j, 2, Keys.softKeyX(i1), 318, 32 | i1), findEmptySlot(i1));
        }
    }

    public final void addArrowsFlagged(int i, int j, boolean flag, boolean flag1) {
        if (i >= 0) {
            int k = Keys.leftSoftKeyAnchor();
            int l = findEmptySlot(k);
            addItem(new TextItem(i, 2, Keys.softKeyX(k), 318, 32 | k, flag), l);
        }
        if (j >= 0) {
            int i1 = Keys.rightSoftKeyAnchor();
            addItem(new TextItem(j, 2, Keys.softKeyX(i1), 318, 32 | i1, flag1), findEmptySlot(i1));
        }
    }

    public final void addLabel(String s, int i, int j, int k) {
        int l = findEmptySlot(k);
        addItem(new LabelItem(s, i, (k & 8) == 8 ? x + width : (k & 1) == 1 ? x + width / 2 : x + 1, itemY(l, k), width, j, k), l);
    }

    public final void addBar(int i) {
        int j = findEmptySlot(0);
        addItem(new BarItem(x, itemY(j, 0), width, i), j);
    }

    /**
     * Adds one icon per nonzero unlock in a row, sharing the y of the first. Icon ids step from 91
     * and jump to 95 at index 3 and 99 at index 6, so each group of three starts on its own base.
     */
    public final void addIconRow(int i, int j) {
        int k = 91;
        int l = itemX(i);
        int i1 = -1;
        SaveData savecompact = Game2.game.saveData;
        if (savecompact != null && savecompact.unlocks != null) {
            for (int j1 = 0; j1 < savecompact.unlocks.length; j1++) {
                if (j1 == 3) {
                    k = 95;
                }
                else if (j1 == 6) {
                    k = 99;
                }
                if (savecompact.unlocks[j1] != 0) {
                    int k1 = findEmptySlot(i);
                    if (i1 == -1) {
                        i1 = itemY(k1, i);
                    }
                    addItem(new IconItem(k, l, i1, i, j), k1);
                    // Icons overlap by one pixel.
                    l += Graphics.getImageWidth(k) - 1;
                }
                k++;
            }

        }
    }

    public final void addSeparator(int i, int j, int k) {
        int l = findEmptySlot(j);
        addItem(new IconItem(i, itemX(j), itemY(l, j) + 1, j, k), l);
    }

    public final void addFooter(int i) {
        int j = findEmptySlot(24);
        int k = offset;
        // Uses the previous item's y rather than its bottom.
        int l = j <= 0 ? y : items[j - 1].y;
        addItem(new IconItem(i, x, k + l + 1, 24, 1), j);
    }

    /**
     * Stops at the last selectable item and does not wrap; selectPrevious does the same at the
     * first.
     */
    private void selectNext() {
        for (int i = selectedIndex + 1; i < itemCount; i++) {
            if (items[i] != null && items[i].selectable) {
                if (selectedIndex >= 0) {
                    ((ChoiceItem) items[selectedIndex]).setSelected(false);
                }
                selectedIndex = i;
                ((ChoiceItem) items[i]).setSelected(true);
                break;
            }
        }

    }

    private void selectPrevious() {
        for (int i = selectedIndex - 1; i >= 0; i--) {
            if (items[i] != null && items[i].selectable) {
                if (selectedIndex >= 0) {
                    ((ChoiceItem) items[selectedIndex]).setSelected(false);
                }
                selectedIndex = i;
                ((ChoiceItem) items[i]).setSelected(true);
                break;
            }
        }

    }

    /**
     * Returns the first selectable item with that id, or -1.
     */
    private int findIndexById(int i) {
        for (int j = 0; j < itemCount; j++) {
            if (items[j] != null && items[j].selectable && ((ChoiceItem) items[j]).id == i) {
                return j;
            }
        }

        return -1;
    }

    public final void selectById(int i) {
        int j;
        if ((j = findIndexById(i)) >= 0) {
            if (selectedIndex >= 0) {
                ((ChoiceItem) items[selectedIndex]).setSelected(false);
            }
            selectedIndex = j;
            ((ChoiceItem) items[j]).setSelected(true);
        }
    }

    public final ChoiceItem getItemById(int i) {
        int j;
        if ((j = findIndexById(i)) >= 0) {
            return (ChoiceItem) items[j];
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
        int i = 0;
        for (int j = 0; j < itemCount; j++) {
            if (items[j] != null && items[j].selectable) {
                ChoiceItem menuitem = (ChoiceItem) items[j];
                if (menuitem.options != null) {
                    int k = Graphics.textWidth(menuitem.font, menuitem.text);
                    if (k > i) {
                        i = k;
                    }
                }
            }
        }

        // i becomes the overflow beyond half the width; for example, text 90 wide in a 150 wide
        // menu moves option items 15 pixels right.
        if ((i -= width / 2) > 0) {
            for (int l = 0; l < itemCount; l++) {
                if (items[l] != null && items[l].selectable) {
                    ChoiceItem menuitem1 = (ChoiceItem) items[l];
                    if (menuitem1.options != null) {
                        menuitem1.x += i;
                    }
                }
            }

        }
    }

    /**
     * Clipping turns on only if some item in i to j spills outside the window starting at item i's
     * top and k high. Item i must be non-null.
     */
    public final void setVisibleRange(int i, int j, int k) {
        firstVisible = i;
        lastVisible = j;
        clipTop = items[i].getTop();
        clipHeight = k;
        for (int l = i; l <= j; l++) {
            if (items[l] != null && (items[l].getTop() < clipTop || items[l].getBottom() > clipTop + clipHeight)) {
                clipping = true;
                break;
            }
        }

    }

    public final void scrollBy(int i) {
        offset += i;
    }

    public int x;
    public int y;
    public int width;
    public int height;
    public int offset;
    public MenuItem items[];
    public int itemCount;
    public int selectedIndex;
    public int choiceId;
    public int choiceValue;
    public int kind;
    public boolean wrapping;
    public boolean clipping;
    public int firstVisible;
    public int lastVisible;
    public int clipTop;
    public int clipHeight;
    public int scrollPos;
}
