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
        int lineHeight = Graphics.getHeightOf(3);
        int dotOffsetY = (lineHeight - Graphics.getHeightOf(1)) / 2;
        int rank = Game2.game.saveData.rank;
        for (int line = 0; line < this.visibleRows; line++)
        {
            int row = line + this.scrollOffset;
            int rowY = this.y + line * lineHeight;

            // The row whose index equals saveData.rank uses font 2; the rest use font 3.
            int font = rank == row ? 2 : 3;

            // The player's own row (the rank row) is renamed in the shared array to the current
            // language's label, so the change lasts until the next constructor refills it.
            if (rank == row && ((names[row].startsWith("You")) || (names[row].startsWith("Voc")) || (names[row].startsWith("T")))) {
                names[row] = RecordStore.getString(101);
            }

            int nameWidth = Graphics.textWidth(font, names[row]);
            int scoreWidth = Graphics.textWidth(font, scores[row]);

            int dotWidth = Graphics.textWidth(1, ".");

            context.selectFont(1);
            // Dots fill the gap between the name and the right-aligned score.
            for (int dotX = this.x + nameWidth; dotX < this.x + this.width - scoreWidth; dotX += dotWidth)
            {
                context.drawText(".", dotX, rowY + dotOffsetY, 20);
            }
            context.selectFont(font);

            context.drawText(names[row], this.x, rowY, 20);
            context.drawText(scores[row], this.x + this.width - scoreWidth, rowY, 20);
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
                ++this.scrollOffset;
            }
        }
        else
        {
            if (!Keys.isUp(key))
                return;
            if (this.scrollOffset > 0)
                --this.scrollOffset;
        }
    }
}
