package unnamed;

public class MenuItem
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    public boolean selectable;

    public void paint(Graphics screen)
    {
    }

    /**
     * padding holds the alignment given to the constructor. This returns only the aligned top
     * edge, and getBottom adds height to it.
     */
    public final int getTop()
    {
        return Keys.anchorTop(this.y, this.height, this.padding);
    }

    public void handleKey(int key)
    {
    }

    public final int getBottom()
    {
        int i = Keys.anchorTop(this.y, this.height, this.padding);
        return i + this.height;
    }

    public MenuItem(int x, int y, int width, int height, int alignment)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padding = alignment;
    }
}
