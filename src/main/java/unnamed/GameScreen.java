package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener
{
	private static final byte[] bytes;
	private static final String[] items;
	private static final int[] lookupTableS;
	private static short[][] charTables;
	private static GameScreen instance;
	private static long[] lastTimes;
	private static short count2;
	private static Player[] players;
	private static Font[] fonts;
	private static Object[] cachedObjects;
	private static boolean[] booleanFlags;
	private static boolean enabled;
	private static long[] longValues;
	private static boolean[] flags;
	private static byte[] byteData;
	private static short[] offsets;
	private static Object[] cachedObjects2;
	private static boolean active;
	private static byte[] byteFlags;
	private static short[] charWidths;
	private static Object[] freeHead;
	private static boolean ready;
	private static short[] indexes;
	private static short[] fontMetrics;
	private static short[] handles;
	private static short[] keys;
	private static short[] frameData;
	private static short[] frameTable;
	private static int[] intBuffer;
	private static int lastIndex;
	private static int baseIndex;
	private static int count3;
	private static int count;
	private static int currentIndex;
	private static int[] intBuffer2;
	private static int activeIdx;
	private static int maxSize;
	private static int fps = 60;
	private static int currentFont;
	private static int current;
	private static int usedMemory;
	private static int frameRate;

	public static int[][] frameTables;
	public static long timeStamp;
	public static short[] baseTable;
	public static int[] mapTable;
	public static long durationMillis;
	public static int[] colorTable;
	public static int[] flags2;
	public static int[] attackFrames;
	public static int[] durations;
	public static int[] angleTable;
	public static int[] finishFrames;
	public static int[] valueTable;

	private Graphics graphics;
	public int[] currentFrames;
	public int layer;
	public String[] lines;
	public boolean animating;
	public GameBoard canvas;
	public char separator;
	public int backColor;
	public int channel;
	public int level;
	public int attempts;
	public int cellSize;
	public int height;
	public int baseY;
	public int frameCount;
	public int[] frameSetUp;
	public int column;
	public int[] frameSetDown;
	public int cursorY;
	public int[] frameSetStand;
	public int row;
	public int[] frameSetLeft;
	public int[] frameSetRight;
	public int[] frameSetFall;
	public int[] frameSetCrouch;
	public int[] colors;
	public int[] angles;
	public int[] values;

	static
	{
		currentIndex = 60;
		baseIndex = -1;
		current = -1;
		frameRate = -1;
		count3 = -1;

		items = new String[]
				{
					"", "", "", "", "", "",
					"", "", ""
				};

		// Decoded tables that are only loaded here, not kept
		readCharCodes(166, "");
		readCharCodes(206, "");
		readCharCodes(174, "");
		readCharCodes(158, "");
		readCharCodes(150, "");
		readCharCodes(190, "");
		readCharCodes(198, "");

		bytes = new byte[] {};
		maxSize = 5 * 1024 * 1024;
		lastIndex = -1;

		lookupTableS = readCharCodes(182, "");

		active = true;

		frameTables = new int[][] {readCharCodes(30, ""), readCharCodes(60, ""), readCharCodes(25, ""), readCharCodes(100, ""), readCharCodes(110, ""), readCharCodes(130, ""), readCharCodes(20, ""), readCharCodes(40, ""), readCharCodes(125, ""), readCharCodes(5, ""), readCharCodes(70, ""), readCharCodes(105, ""), readCharCodes(140, ""), readCharCodes(35, ""), readCharCodes(10, ""), readCharCodes(85, ""), readCharCodes(95, ""), readCharCodes(0, ""), readCharCodes(55, ""), readCharCodes(115, ""), readCharCodes(15, ""), readCharCodes(75, ""), readCharCodes(120, ""), readCharCodes(145, ""), readCharCodes(50, ""), readCharCodes(90, ""), readCharCodes(80, ""), readCharCodes(65, ""), readCharCodes(135, ""), readCharCodes(45, "")};

		mapTable = readCharCodes(275, "");
		colorTable = readCharCodes(286, "");
		flags2 = readCharCodes(257, "");
		attackFrames = readCharCodes(291, "");
		durations = readCharCodes(269, "");
		angleTable = readCharCodes(280, "");
		finishFrames = readCharCodes(263, "");
	}
}
