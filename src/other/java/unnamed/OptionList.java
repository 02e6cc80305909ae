/*
 * Shows a small titled list of choices over a parent widget and reports the confirmed entry back
 * to that parent. `create` builds it from the fixed ids. The constructor loads the title and
 * labels and records the widest label. `onDrag` moves the selection or confirms it. `paint`
 * redraws the parent first, then the frame, labels and marker on top. Both a confirm and key 64
 * make the parent the active screen again.
 */
package unnamed;

public final class OptionList extends Widget2
{
    public String[] items;
    public int count;
    public int selected;
    public String title;
    public Widget2 parent2;
    public int rowHeight;
    /**
     * These are string-resource ids for the entries; their order sets the index order shared by
     * `items` and `itemIds`.
     */
    public static int[] choiceIds = { 115, 116 };
    public static OptionList create(Widget2 context)
    {
        return new OptionList(context, choiceIds, choiceIds.length);
    }

    public int[] itemIds;

    private OptionList(Widget2 context, int[] arrayIds, int arrayLength)
    {
        this.parent2 = context;
        this.count = arrayLength;
        this.itemIds = arrayIds;
        this.title = ResourceLoader.getString(112);
        this.items = new String[arrayLength];
        // `rowHeight` ends as the widest label's measured text plus 2, so labels measuring 30 and
        // 42 give 44; `paint` uses it as the box width.
        int index = 0; for (int j; index < arrayLength; index++)
        {
            this.items[index] = ResourceLoader.getString(arrayIds[index]);
            j = GameScreen.measureText(1, this.items[index]);
            if (this.rowHeight < j) {
                this.rowHeight = j;
            }
        }
        this.rowHeight += 2;
    }

    public final void onDrag(int key)
    {   // 携帯の決定ボタンを押すと
        if (key != 64) {
            if (isOkKey(key))
            {
                // The switch dispatches on the id rather than the index, so reordering `choiceIds`
                // still sends 115 to `onButton(0)`. The cast needs the parent to be a `GameBoard`.
                switch (itemIds[selected]) {
                    case 115:
                        ((GameBoard)parent2).onButton(0);
                        break;
                    case 116:
                        ((GameBoard)parent2).onButton(1);
                }

                Actor.instance.setActiveScreen(this.parent2);
            }
            else
            {
                if (Widget2.isMenuKey(key))
                {
                    // The selection stops at either end instead of wrapping, so it stays within
                    // 0..count-1.
                    if (this.selected < this.count - 1) {
                        this.selected = (1 + this.selected);
                    }
                }
                else {
                    if (!Widget2.isUpKey(key))
                        return;
                    if (this.selected > 0)
                        this.selected = (-1 + this.selected);
                }
            }
        }
        else
            Actor.instance.setActiveScreen(this.parent2);
    }

    public final void paint(GameScreen actor)
    {
        int i = GameScreen.getOffset(44);
        int j = GameScreen.getDuration(44);
        int k = i / 3;
        int l = GameScreen.getHeightOf(1);
        int i1 = l * this.count;
        int i2 = GameScreen.measureText(2, title);
        int i3 = GameScreen.getHeightOf(2);
        // `i4` is the box width and `i5` its left edge, 3 pixels in from 176. `b` is the top row,
        // so the list grows upward from 206: with count 2 and line height 12, `b` is 206 - 24 -
        // `i8`.
        int i4 = 5 + k + this.rowHeight;
        int i5 = 176 - i4 - 3;

        int i7 = j / 3;
        int i8 = i7 / 2;
        this.parent2.paint(actor);
        actor.backColor = 10878988;

        actor.count = 1;
        int b = 206 - i1 - i8;
        actor.drawRectBox(i5 + k, b - i3 + i8, i2, i3 + i8);
        actor.drawRectBox(i5 + k, b + i7, i4, i1);
        drawTile(actor, 44, i5, b - i3 - i8, 0, 0, k, i7);
        int i9;
        drawTile(actor, 44, i5 + i2, b - i3 - i8, 2 * k, 0, k, i7);
        drawTile(actor, 44, i5 + i2, b - i3 + i8, 2 * k, i7, k, i7);
        for (i9 = i5 + k; i9 < i5 + i2; i9 += k)
            drawTile(actor, 44, i9, b - i3 - i7 / 2, k, 0, k, i7);

        for (int i11 = i5 + i2 + k - 4; i11 < 176; i11 += k)
            drawTile(actor, 44, i11, b, k, 0, k, i7);

        i9 = b - i3 + i7 / 2;
        for (int i10 = i9; i10 < 206; i10 += i7)
            drawTile(actor, 44, i5, i10, 0, i7, k, i7);

        actor.setClipRect(0, 0, 176, 206);
        actor.selectFont(2);
        actor.drawText(title, i5 + k / 2, b - i3, 20);
        actor.selectFont(1);
        for (int i10 = 0; i10 < count; i10++)
        {
            String str = items[i10];
            // The selected label starts 5 pixels further left than the others.
            int i12 = i10 == this.selected ? 3 + (i5 + k) : 3 + (i5 + 5 + k);
            actor.drawText(str, i12, i7 / 2 + (b + i10 * l), 20);
        }



        int i12 = i5 + k;
        int i13 = l * this.selected + (b + (i7 + 7) / 2);
        // The marker is drawn once offset a pixel down and right in the darker colour, then in
        // place, so the first pass shows as a shadow.
        drawMeter(actor, i12 + 1, i13 + 1, -3, 7, 8629);
        drawMeter(actor, i12, i13, -3, 7, 16777215);
    }
}
