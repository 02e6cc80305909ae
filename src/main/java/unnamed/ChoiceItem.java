/*
 * Draws one selectable menu label, optionally paired with a value string loaded from a string id
 * and flanked by left and right arrow sprites, and marks it with an animated cursor while
 * selected. setSelected switches the font that paint uses, setArrowState and setValue replace the
 * value string, and paint picks one of three layouts depending on whether arrows or a value are
 * present.
 */
package unnamed;

public final class ChoiceItem extends MenuItem {

   public boolean showLeftIcon;
   public boolean animated;
   public String options;
   public int font;
   public String text;
   public boolean showRightIcon;
   public int id;
   public boolean selected;


   /**
    * A hintId of 0 leaves the arrow flags and the value string untouched; any other id sets both
    * flags and reloads the string.
    */
   public final void setArrowState(int hintId, boolean leftIcon, boolean rightIcon) {
      if(hintId != 0) {
         this.showLeftIcon = leftIcon;
         this.showRightIcon = rightIcon;
         this.options = RecordStore.getString(hintId);
      }

   }

   /**
    * Font 2 marks the selected item and font 3 the rest, the same pair BarItem uses for the
    * player's row.
    */
   public final void setSelected(boolean isSelected) {
      this.selected = isSelected;
      this.font = isSelected ? 2 : 3;
   }

   public final void paint(Graphics screen) {
      screen.selectFont(this.font);
      int cursorOffset;
      // With neither arrow and no value, the label follows the item's own anchor; with a value,
      // the label ends at x (right-top anchor 24) and the value starts at x (left-top anchor 20).
      if(!this.showLeftIcon && !this.showRightIcon) {
         if(this.options == null) {
            screen.drawText(this.text, super.x, super.y, super.anchor);
            int alignOffset;
            // cursorOffset moves the cursor to the text's left edge: 0 for left-anchored text,
            // half the width for centred (bit 1), the full width for right-anchored (bit 8); a
            // 60-pixel centred label gives 30.
            if((super.anchor & 8) == 0) {
               if((super.anchor & 1) != 0) {
                  alignOffset = super.width / 2;
               } else {
                  alignOffset = 0;
               }
            } else {
               alignOffset = super.width;
            }

            cursorOffset = alignOffset;
         } else {
            screen.drawText(this.text, super.x, super.y, 24);
            screen.drawText(this.options, super.x, super.y, 20);
            cursorOffset = super.width;
         }
      } else {
         screen.drawText(this.text, super.x, super.y, 24);
         int subtitleWidth = 2 + Graphics.textWidth(this.font, this.options);
         int iconWidth = 2 + Graphics.getImageWidth(52);
         // Subtraction binds tighter than the shift, so this centres the arrow vertically: a
         // height of 16 with a 10-pixel arrow gives 3.
         int iconOffsetY = super.height - Graphics.getImageHeight(52) >> 1;
         if(this.showLeftIcon) {
            screen.drawSprite(52, super.x + 2, super.y + iconOffsetY, 20);
         }

         // The value starts after the left arrow's slot whether or not that arrow is drawn, and
         // the right arrow follows the value's measured width.
         screen.drawText(this.options, super.x + 2 + iconWidth, super.y, 20);
         if(this.showRightIcon) {
            screen.drawSprite(53, super.x + 2 + subtitleWidth + iconWidth, super.y + iconOffsetY, 20);
         }

         cursorOffset = super.width;
      }

      // animated selection cursor drawn left of the label
      if(this.selected && this.animated) {
         // Game2.tickCounter is a shared counter cycling 0..9. It advances once per paint of each
         // selected animated label, so sprites 305..309 each show for two ticks. For example, a
         // counter of 7 gives sprite 308.
         Game2.tickCounter = (Game2.tickCounter + 1) % 10;
         int cursorSprite = 305 + Game2.tickCounter / 2;
         int cursorX = super.x - cursorOffset;
         int cursorY;
         // Anchor 40 puts the cursor's bottom-right corner at (cursorX, cursorY); for
         // bottom-anchored items y is already the bottom, otherwise the height is added.
         if((super.anchor & 32) == 0) {
            cursorY = super.y + super.height;
         } else {
            cursorY = super.y;
         }

         screen.drawSprite(cursorSprite, cursorX, cursorY, 40);
      }
   }

   /**
    * Icon flags are assigned after setArrowState, so they are always set, while the subtitle loads only
    * for a nonzero hintId. Size is measured once with font 3; setSelected's font 2 does not
    * re-measure it.
    */
   public ChoiceItem(String label, int item, int hintId, int x, int y, int anchor, boolean isAnimated, boolean leftIcon, boolean rightIcon) {
      super(x, y, 0, 0, anchor);
      super.selectable = true;
      this.id = item;
      this.text = label;
      this.setArrowState(hintId, false, false);
      this.font = 3;
      super.width = Graphics.textWidth(this.font, this.text);
      super.height = Graphics.getHeightOf(this.font);
      this.animated = isAnimated;
      this.showLeftIcon = leftIcon;
      this.showRightIcon = rightIcon;
   }

   /**
    * Passing false for both flags clears the arrows whenever hintId is nonzero, unlike the
    * constructors, which set the flags after this call.
    */
   public final void setValue(int hintId) {
      this.setArrowState(hintId, false, false);
   }

   public ChoiceItem(int item, int hintId, int x, int y, int anchor, boolean isAnimated, boolean leftIcon, boolean rightIcon) {
      super(x, y, 0, 0, anchor);
      super.selectable = true;
      this.id = item;
      // This constructor loads the label text from the string table using item, which also becomes
      // the id.
      this.text = RecordStore.getString(item);
      this.setArrowState(hintId, false, false);
      this.font = 3;
      super.width = Graphics.textWidth(this.font, this.text);
      super.height = Graphics.getHeightOf(this.font);
      this.animated = isAnimated;
      this.showLeftIcon = leftIcon;
      this.showRightIcon = rightIcon;
   }
}
