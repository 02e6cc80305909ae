package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** 绘图上下文：精灵、文字、文本框与提示气泡的绘制 */
public final class GameScreen implements PlayerListener {

    public boolean animating;
    /** 图形上下文 */
    private Graphics graphics;
    /** 线条/文字颜色 */
    public int channel;
    /** 填充颜色 */
    public int backColor;
    /** 绘制样式位：1 填充，2 描边 */
    public int count;
    public int baseY;
    public int cursorY;
    public int frameCount;
    public int layer;
    /** 待显示的文本行 */
    public String[] items;
    /** 播放器数组 */
    private static Player[] players;
    /** 当前字体索引 */
    private static int currentFont;
    /** 系统字体数组 */
    private static Font[] fonts;
    /** 当前位图字体索引，小于 0 时使用系统字体 */
    private static int currentIndex;
    private static boolean ready;
    private static boolean enabled;
    /** 帧变换表的起始帧号 */
    private static int baseIndex;
    /** 每个图片两个 short：宽、高 */
    public static short[] baseTable;
    /** 位图字体描述，每字体两字节：字形表索引、行倍数 */
    private static byte[] byteBuffer;
    /** 每项两个 int：变换类型索引、帧号 */
    private static int[] intBuffer;
    private static final int[] lookupTableS;
    private static byte[] byteData;
    private static final byte[] dataBytes;
    private static final String[] textTable;
    /** 位图字体的字形表 */
    private static short[][] glyphTables;
    /** 每帧 6 个 short 的变换后区域缓存 */
    private static short[] frameData;
    private static long[] longValues;
    private static long[] timeValues;
    /** 每帧 9 个 short 的帧参数 */
    private static short[] frameTable;
    private static boolean active;
    private static short[] charWidths;
    /** 每个位图字体 8 个 short 的参数 */
    private static short[] fontMetrics;
    public static int[] flags2;
    public static int[][] charTables;
    public static long timeStamp;
    private static int counter;
    private static int frameBase;
    private static short[] indexes;


    /** 将光标位置按每帧最多 6 像素向目标靠近 */
    public void stepCursor() {
        if (animating) {
            // frameCount alternates between 0 and 1 on each call. The menu and bubble also use it
            // as the font index.
            frameCount = frameCount + 1 & 1;
            int targetX = getScaledX();
            int targetY = getScaledY();
            if (targetX != baseY || targetY != cursorY) {
                int distX = Widget2.absValue(targetX - baseY);
                int distY = Widget2.absValue(targetY - cursorY);
                // The axis with the larger distance moves 6 pixels per call, and the other axis
                // moves a proportional integer step.
                if (distX <= distY) {
                    if (distY > 6) {
                        cursorY += targetY <= cursorY ? -6 : 6;
                        int step = 2 * distX / distY;
                        baseY += targetX <= baseY ? -step : step;
                    } else {
                        // Within 6 pixels the cursor snaps to the target, so it never overshoots
                        // or oscillates.
                        baseY = targetX;
                        cursorY = targetY;
                    }
                } else if (distX <= 6) {
                    baseY = targetX;
                    cursorY = targetY;
                } else {
                    // Example for the X-major case: distX 30 and distY 10 give a Y step of 6*10/30
                    // = 2.
                    int step = 6 * distY / distX;
                    baseY += targetX <= baseY ? -6 : 6;
                    cursorY += targetY <= cursorY ? -step : step;
                }
            }
        }
    }

    /** 在屏幕下方绘制带阴影的文本框 */
    public void drawMenu(GameScreen g2) {
        if (items != null) {
            int lineHeight = selectFontHeight(frameCount);
            // Example: a line height of 12 with 3 items gives a box height of 14 + 36 = 50. The
            // box bottom sits above the height of frame 51 measured from y 206.
            int boxHeight = 14 + lineHeight * items.length;
            int top = 206 - getDuration(51) - boxHeight + 1;
            int height = boxHeight;
            g2.selectFont(frameCount);
            g2.channel = 0;
            // The black shadow lines on the bottom and right edges are drawn before the box, so
            // the box's own edge is painted over them.
            g2.drawColoredLine(52, top + height, 176, top + height);
            g2.drawColoredLine(176, top + 1, 176, top + height);
            g2.channel = 16711680;
            g2.backColor = 16777215;
            // Per the field comment, 3 means both fill and outline.
            g2.count = 3;
            g2.drawRectBox(51, top, 125, height);
            g2.drawSprite(51, 176, 206, 40);
            for (int i = 0; i < items.length; i++) {
                // Anchor 17 is HCENTER|TOP. x 113 is roughly the middle of the 51..176 span.
                g2.drawText(items[i], 113, top + 7 + i * lineHeight, 17);
            }
        }
    }

    /** 在 (x, y) 上方绘制圆角提示气泡及其尖角 */
    public void drawScrollList(GameScreen g2, int x, int y) {
        if (Engine.instance.options.bubbleMode == 1 && items != null) {
            int lineHeight = selectFontHeight(frameCount);
            int boxWidth = getOffset(230) + 14;
            int tailHeight = getDuration(231);
            int lineCount = items.length;
            int half = boxWidth / 2;
            int textX = x + half;
            int textHeight = lineCount * lineHeight;
            // 限制在屏幕宽度内
            if (textX < half) {
                textX = half;
                x = 0;
            }
            if (textX + half > 176) {
                x = 176 - boxWidth;
                textX = 176 - half;
            }
            g2.selectFont(frameCount);
            g2.count = 1;
            g2.backColor = 16777215;
            int top = y - tailHeight - textHeight;
            // The fill pass is drawn one pixel smaller than the outline pass that follows, so the
            // outline covers the fill's edge.
            g2.drawRoundRect(x, top - 2, boxWidth - 1, textHeight + 1, 10, 10);
            g2.count = 2;
            g2.channel = 0;
            g2.drawRoundRect(x, top - 2, boxWidth, textHeight + 2, 10, 10);
            // The tail is left off when the first line equals string 228.
            if (!items[0].equals(ResourceStore.getString(228))) {
                // The tail leans 6 pixels right for bubbles starting at x 88 or more, and 6 pixels
                // left otherwise.
                int shift = (x >= 88) ? 6 : -6;
                int tipTop = top + textHeight - 1;
                int left = x + half - 3 + shift;
                int tipBottom = top + textHeight + 4;
                int tipX = x + half + shift;
                g2.count = 1;
                g2.backColor = 16777215;
                int right = x + half + 3 + shift;
                if ((g2.count & 1) != 0) {
                    g2.graphics.setColor(g2.backColor);
                    g2.graphics.fillTriangle(left, tipTop, right, tipTop, tipX, tipBottom);
                }
                if ((g2.count & 2) != 0) {
                    g2.graphics.setColor(g2.channel);
                    g2.graphics.drawLine(left, tipTop, right, tipTop);
                    g2.graphics.drawLine(right, tipTop, tipX, tipBottom);
                    g2.graphics.drawLine(left, tipTop, tipX, tipBottom);
                }
                // 尖角的两条边
                g2.channel = 0;
                g2.drawColoredLine(x + half - 3 + shift, tipTop, x + half + shift, tipBottom);
                g2.drawColoredLine(x + half + 3 + shift, tipTop, x + half + shift, tipBottom);
            }
            for (int i = 0; i < lineCount; i++) {
                g2.drawText(items[i], textX, top + i * lineHeight, 17);
            }
        }
    }

    /**
     * 测量文本宽度，支持位图字体。
     *
     * frameIndex >= fonts.length → 位图字体路径
     *   每字符查字形表累加宽度 + 字间距
     *   再减去最后一处字间距（末尾无间距）
     * frameIndex < fonts.length → 系统字体
     *   Font.substringWidth(text, offset, length)
     *
     * @param frameIndex 字体索引
     * @param text       文本内容
     * @param offset     起始字符偏移
     * @param length     字符数量（0 时返回 0）
     * @return 文本显示宽度（像素）
     */
    private static int textWidth(int frameIndex, String text,
            int offset, int length) {
        if (length == 0) return 0;
        if (frameIndex >= fonts.length) {
            int gap = getWidthOf(frameIndex);
            int totalWidth = 0;
            // Every character adds its width plus the gap, and the final gap is taken back off.
            // Widths 5, 6, 5 with gap 1 give 18.
            for (int i = offset; i < offset + length; i++) {
                char ch = text.charAt(i);
                int charWidth;

                if (frameIndex >= fonts.length) {
                    int encIdx = frameIndex - fonts.length;
                    short[] fontEntry = glyphTables[byteBuffer[encIdx * 2]];
                    int charIndex = findKey(fontEntry, ch);
                    if (charIndex < 0) {
                        // Characters missing from the glyph table use the font's default width
                        // (metric 5).
                        charWidth = fontMetrics[byteBuffer[encIdx * 2] * 8 + 5];
                    } else {
                        charWidth = fontEntry[charIndex + 2];
                    }
                } else {
                    charWidth = fonts[frameIndex].charWidth(ch);
                }
                totalWidth += charWidth + gap;
            }
            return totalWidth - gap;
        }
        return fonts[frameIndex].substringWidth(text, offset, length);
    }

    /** 按帧的变换类型计算并缓存其源区域与偏移 */
    private static void setFrameData(int frameIndex, int drawMode) {
        int entryOfs = (frameIndex - baseIndex);
        // Slot 0 equal to 0 marks an entry as not yet computed. An entry whose cached value is
        // really 0 is recomputed on every call. Entries below baseIndex are never cached.
        int drawIdx = entryOfs * 6;
        if (entryOfs >= 0 && frameData[drawIdx + 0] == 0) {
            short srcW = baseTable[drawMode << 1];
            short srcH = baseTable[drawMode * 2 + 1];
            // kind is a MIDP Sprite transform: 1 mirror+180, 2 mirror, 3 rotate 180, 4 to 7 the
            // 90/270 variants. drawSprite passes the same value to drawRegion.
            int kind = lookupTableS[intBuffer[(entryOfs << 1) + 0]];
            int relFrameIdx = intBuffer[(entryOfs << 1) + 1] - frameBase;
            int flagRec = relFrameIdx * 9;
            frameData[drawIdx + 2] = (relFrameIdx >= 0 ? frameTable[flagRec + 7] : srcW);
            frameData[drawIdx + 3] = (relFrameIdx >= 0 ? frameTable[flagRec + 8] : srcH);
            frameData[drawIdx + 0] = (relFrameIdx >= 0 ? frameTable[flagRec + 3] : srcW);
            frameData[drawIdx + 1] = (relFrameIdx >= 0 ? frameTable[flagRec + 4] : srcH);
            frameData[drawIdx + 4] = (relFrameIdx >= 0 ? frameTable[flagRec + 5] : 0);
            frameData[drawIdx + 5] = (relFrameIdx >= 0 ? frameTable[flagRec + 6] : 0);
            // 按变换类型调整偏移
            if (relFrameIdx >= 0) {
                switch (kind) {
                case 1:
                    // A flip moves the offset to the far edge. With full height 40, source height
                    // 30 and offset 4, the offset becomes -(40-30+4) = -14.
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    break;
                case 2:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                case 3:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    break;
                case 4:
                    // For 90/270 transforms the x and y offsets trade places. This happens before
                    // the width/height swap below.
                    frameData[drawIdx + 4] = frameTable[flagRec + 6];
                    frameData[drawIdx + 5] = frameTable[flagRec + 5];
                    break;
                case 5:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    frameData[drawIdx + 5] = frameTable[flagRec + 5];
                    break;
                case 6:
                    frameData[drawIdx + 4] = frameTable[flagRec + 6];
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                case 7:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                default:
                    break;
                }
            }
            // 旋转 90/270 度的变换交换宽高
            if (kind == 5 || kind == 6 || kind == 7 || kind == 4) {
                short t0 = frameData[drawIdx + 0];
                frameData[drawIdx + 0] = frameData[drawIdx + 1];
                frameData[drawIdx + 1] = t0;
                short t2 = frameData[drawIdx + 2];
                frameData[drawIdx + 2] = frameData[drawIdx + 3];
                frameData[drawIdx + 3] = t2;
            }
        }
    }

    /** 按锚点绘制一帧图像，必要时带变换 */
    public void drawSprite(int frameIndex, int x, int y, int anchor) {
        int handle = resolveHandle(frameIndex);
        short entry = indexes[frameIndex];
        Object object = loadFrame(handle, frameIndex, layer);
        applyLevel(frameIndex, handle, layer);
        int entryOfs = entry - baseIndex;
        int transform;
        if (entryOfs >= 0) {
            transform = lookupTableS[intBuffer[entryOfs << 1]];
        } else {
            transform = 0;
        }
        int relFrameIdx;
        if (entryOfs >= 0) {
            relFrameIdx = intBuffer[(entryOfs << 1) + 1] - frameBase;
        } else {
            relFrameIdx = entry - frameBase;
        }
        Image image = (Image) object;
        if (relFrameIdx >= 0) {
            int width = getOffset(frameIndex);
            int height = getDuration(frameIndex);
            int relFrameOfs = relFrameIdx * 9;
            short srcX = frameTable[relFrameOfs + 1];
            short srcY = frameTable[relFrameOfs + 2];
            short srcW = frameTable[relFrameOfs + 3];
            short srcH = frameTable[relFrameOfs + 4];
            short offsetX;
            if (transform == 0) {
                offsetX = frameTable[relFrameOfs + 5];
            } else {
                // A non-zero transform reads the offsets cached in frameData for this entry, so
                // that cache must already be filled. Transform 0 reads the raw record.
                offsetX = frameData[entryOfs * 6 + 4];
            }
            int drawX = anchorX(x - offsetX, width, anchor);
            short offsetY;
            if (transform != 0) {
                offsetY = frameData[entryOfs * 6 + 5];
            } else {
                offsetY = frameTable[relFrameOfs + 6];
            }
            int drawY = anchorY(y - offsetY, height, anchor);
            // Anchoring has already been applied to drawX/drawY, so drawRegion gets 20 (TOP|LEFT).
            graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, drawX, drawY, 20);
            return;
        }
        if (transform != 0) {
            // Without a frame record the whole image is drawn and the caller's anchor goes
            // straight to MIDP.
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            return;
        }
        graphics.drawImage(image, x, y, anchor);
    }

    /** 按锚点绘制文字；currentIndex 不小于 0 时逐字使用位图字体 */
    public void drawText(String text, int x, int y, int anchor) {
        if (text != null) {
            int font = currentFont;
            int drawY;
            // 0x40 is MIDP BASELINE. The baseline offset comes from metric 7 for bitmap fonts, or
            // from charWidths for system fonts.
            if ((anchor & 0x40) == 64) {
                if (font >= fonts.length) {
                    drawY = y - fontMetrics[byteBuffer[(font - fonts.length) * 2] * 8 + 7];
                } else {
                    drawY = y - charWidths[font];
                }
            } else {
                drawY = anchorY(y, selectFontHeight(font), anchor);
            }
            if (currentIndex >= 0) {
                int index = 0;
                int offsetX = 0;
                int length = text.length();
                // With LEFT (4) set, x is used as is. Otherwise the string is measured once and x
                // is shifted by the anchor.
                if ((anchor & 4) != 4) {
                    x = anchorX(x, textWidth(currentFont, text, 0, length), anchor);
                }
                int end = length + 0;
                for (; index < end; index++) {
                    char ch = text.charAt(index);
                    int desc = currentIndex * 2;
                    short frame = fontMetrics[byteBuffer[desc] * 8 + 0];
                    int handle = resolveHandle(frame);
                    Object object = loadFrame(handle, frame, layer);
                    int sizeIndex = handle << 1;
                    short glyphHeight = fontMetrics[byteBuffer[desc] * 8 + 2];
                    // rowOffset selects the block of glyph rows that belongs to this font
                    // descriptor's row multiple.
                    int rowOffset = glyphHeight * byteBuffer[desc + 1] * fontMetrics[byteBuffer[desc] * 8 + 6];
                    int drawX = x + offsetX;
                    short[] glyphs = glyphTables[byteBuffer[desc]];
                    int gap = getWidthOf(currentFont);
                    short imageWidth = baseTable[sizeIndex];
                    int glyph = findKey(glyphs, ch);
                    int advance;
                    if (-1 != glyph) {
                        short glyphWidth = glyphs[glyph + 2];
                        int srcX = glyphs[glyph + 1];
                        // 字形位置超出图片宽度时换行
                        int row = srcX / imageWidth;
                        Graphics g = this.graphics;
                        Image image = (Image) object;
                        if (row != 0) {
                            srcX %= imageWidth;
                        }
                        g.drawRegion(image, srcX, rowOffset + row * glyphHeight, glyphWidth, glyphHeight, 0, drawX, drawY, 0);
                        advance = glyphWidth + gap;
                    } else {
                        // A character missing from the glyph table is not drawn but still advances
                        // by metric 5 plus the gap.
                        advance = fontMetrics[byteBuffer[desc] * 8 + 5] + gap;
                    }
                    offsetX += advance;
                }
            } else {
                if ((anchor & 4) != 4) {
                    x = anchorX(x, measureText(currentFont, text), anchor);
                }
                if (0 != 0) {
                    Graphics g = graphics;
                    int outlineColor = (frameCount < 0 ? backColor : frameCount);
                    int outline = 0 & 4;
                    g.setColor(outlineColor);
                    if (outline != 0) graphics.drawString(text, x - 1, drawY, 0);
                    if (outline != 0) graphics.drawString(text, x + 1, drawY, 0);
                    if (outline != 0) graphics.drawString(text, x, drawY - 1, 0);
                    if (outline != 0) graphics.drawString(text, x, drawY + 1, 0);
                }
                graphics.setColor(channel);
                graphics.drawString(text, x, drawY, 0);
            }
        }
    }


    /**
     * The unchecked generic cast lets any Throwable, checked ones included, be thrown unwrapped
     * without a throws clause. The RuntimeException return type only lets callers write throw
     * rethrow$(t). The method never returns.
     */
    private static <Whatever extends Throwable> RuntimeException rethrow$(Throwable t) throws Whatever {
        throw (Whatever) t;
    }
}
