package unnamed;

public final class BarItem extends MenuItem
{
    /**
     * Shared by all instances. Each constructor refills all 10 entries from saveData, so
     * names and scores need at least 10 items.
     */
    public static String[] names = new String[10];
    public static String[] scores = new String[10];
    public int scrollOffset;
    public int visibleRows;

    public BarItem(int x, int y, int width, int rows)
    {
        super(x, y, width, rows * Graphics.getHeightOf(3), 20);

        SaveData saveData = Game2.game.saveData;

        this.scrollOffset = 0;
        // At most 10 rows show, and handleKey keeps scrollOffset + visibleRows within 10.
        this.visibleRows = Keys.min(10, rows);

        for (int i = 0; i < 10; i++) {
            names[i] = saveData.names[i];
            scores[i] = Integer.toString(saveData.scores[i]);
        }
    }

    public final void paint(Graphics context)
    {
        int i = Graphics.getHeightOf(3);
        int j = (i - Graphics.getHeightOf(1)) / 2;
        int k = Game2.game.saveData.rank;
        for (int l = 0; l < this.visibleRows; l++)
        {
            int i1 = l + this.scrollOffset;
            int i2 = this.y + l * i;

            // The row whose index equals saveData.rank uses font 2; the rest use font 3.
            int i3 = k == i1 ? 2 : 3;

            // The player's own row (the rank row) is renamed in the shared array to the current
            // language's label, so the change lasts until the next constructor refills it.
            if (k == i1 && ((names[i1].startsWith("You")) || (names[i1].startsWith("Voc")) || (names[i1].startsWith("T")))) {
                names[i1] = RecordStore.getString(101);
            }

            int i4 = Graphics.textWidth(i3, names[i1]);
            int i5 = Graphics.textWidth(i3, scores[i1]);

            int i6 = Graphics.textWidth(1, ".");

            context.selectFont(1);
            // Dots fill the gap between the name and the right-aligned score.
            for (int i7 = this.x + i4; i7 < this.x + this.width - i5; i7 += i6)
            {
                context.drawText(".", i7, i2 + j, 20);
            }
            context.selectFont(i3);

            context.drawText(names[i1], this.x, i2, 20);
            context.drawText(scores[i1], this.x + this.width - i5, i2, 20);
        }

        // The scroll bar appears only when not all 10 rows fit.
        if (visibleRows < 10) {
            Keys.drawSlider(context, this.x + this.width + 1, this.y, this.height, this.scrollOffset, this.visibleRows, 10);
        }
    }

    public final void handleKey(int key)
    {
        if (Keys.isDown(key)) {
            if (this.scrollOffset + this.visibleRows < 10) {
                this.scrollOffset = (1 + this.scrollOffset);
            }
        }
        else
        {
            if (!Keys.isUp(key))
                return;
            if (this.scrollOffset > 0)
                this.scrollOffset = (-1 + this.scrollOffset);
        }
    }
}
