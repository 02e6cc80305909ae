package unnamed;

public class Widget
{
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    public boolean visible;

    public void paint(GameScreen screen)
    {
    }

    /**
     * padding holds the alignment given to the constructor. This returns only the aligned top
     * edge, and getBottom adds height to it.
     */
    public final int getBounds()
    {
        return Widget2.alignX(this.y, this.height, this.padding);
    }

    public void keyPressed(int key)
    {
    }

    public final int getBottom()
    {
        int i = Widget2.alignX(this.y, this.height, this.padding);
        return i + this.height;
    }

    public Widget(int x, int y, int width, int height, int alignment)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padding = alignment;
    }
}
