package unnamed;

public class MenuItem
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int anchor;
    public boolean selectable;

    public void paint(Graphics screen)
    {
    }

    /**
     * This returns only the top edge aligned by the anchor, and getBottom adds height to it.
     */
    public final int getTop()
    {
        return Keys.anchorTop(this.y, this.height, this.anchor);
    }

    public void handleKey(int key)
    {
    }

    public final int getBottom()
    {
        return Keys.anchorTop(this.y, this.height, this.anchor) + this.height;
    }

    public MenuItem(int x, int y, int width, int height, int anchor)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchor = anchor;
    }
}
