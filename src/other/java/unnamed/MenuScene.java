/*
 * Builds and drives the menu screens: static factories each create a MenuScene whose Menu2 holds
 * labels, items, sliders or text picked by string ids, and most of them store the scene to go back
 * to in sibling. Key codes reach setSpeed. It either passes the selected item's value to
 * handleCommand, goes back, steps a volume slider, or follows the page id that Menu2.handleKey
 * returns. Whatever scene then sits in neighbor is handed to Game.setScene. Each constructor
 * clears the static flags demoMode, listMode and cheatFound, so factories that need them set them
 * after construction. reset advances a bubble and fill-bar animation whose state lives in Game,
 * and render draws that animation under the menu.
 */
package unnamed;

public final class MenuScene extends DrawUtil
{
	/**
	 * Slider icons indexed by the current volume step; saveData.soundVolume selects from
	 * sliderIconsA and musicVolume from sliderIconsB.
	 */
	public static int[] sliderIconsA = { 25, 26, 27, 28 };
	public static int[] sliderIconsB = { 29, 30, 31 };
	/**
	 * On/off icons indexed by a 0/1 setting, so index 0 and 1 are the only valid positions.
	 */
	public static int[] toggleIconsA = { 52,53 }, toggleIconsB = { 52, 53 };
	public Menu2 codeWriter;
	/**
	 * Picks which way reset animates: true moves the bubble toward 108 and drains the bar, false
	 * fills the bar and moves the bubble back to 0.
	 */
	public boolean active;
	/**
	 * Read only in reset, where true keeps music 0 playing on each call unless Game.paused2 is
	 * set.
	 */
	public static boolean musicOn = false;
	/**
	 * Set by the sixth info page; while true, reset checks Game.matchCheat28 on every call.
	 */
	public static boolean cheatFound = false;
	/**
	 * While true, the back key in setSpeed saves progress instead of opening the about screen.
	 */
	public static boolean demoMode = false;
	/**
	 * While true, setSpeed ignores the back key entirely.
	 */
	public static boolean listMode = false;
	
	
	/**
	 * Time of the last accepted or rejected toggle press, 0 before the first one; shared by the
	 * three toggle commands 33, 34 and 35, so a press on one toggle also suppresses a quick press
	 * on another.
	 */
	public long lastKeyTime = 0;

	public static MenuScene getTitleScreen()
	{
		MenuScene titleScreen;
		// Reuses the title scene Game already holds; only when that is null is a new one built
		// here with four items.
		if ((titleScreen = Game.instance.titleScreen) == null)
		{
			titleScreen = new MenuScene(true);
			titleScreen.codeWriter = new Menu2(20, 5, 107, 91, 6, true);
			titleScreen.codeWriter.addItem(8, 0, 20);
			titleScreen.codeWriter.addItem(12, 0, 20);
			titleScreen.codeWriter.addItem(13, 0, 20);
			titleScreen.codeWriter.addItem(14, 0, 20);
			titleScreen.codeWriter.setSoftKeys(181, 182);
		}
		return titleScreen;
	}

	private static MenuScene createOptionsScreen(DrawUtil parent)
	{
		SaveData saveData = Game.instance.gameState;
		// Clamps the sound level to the slider's top step 2 before it indexes sliderIconsA and
		// sets the arrow flags.
		if (saveData.soundVolume > 2) saveData.soundVolume = 2; 
		MenuScene optionsScreen;
		(optionsScreen = new MenuScene(true)).codeWriter = new Menu2(20, 5, 107, 91, 9, true);
		optionsScreen.codeWriter.addLabel(21, 3, 17);
		optionsScreen.codeWriter.addItem(24, 0, 33);
		optionsScreen.codeWriter.addSpacing(5);
		optionsScreen.codeWriter.addLabel(22, 3, 20);
		// The two booleans show the lower and raise arrows: a level of 0 hides the first, a level
		// of 2 hides the second.
		optionsScreen.codeWriter.addSlider(22, sliderIconsA[saveData.soundVolume], 20, saveData.soundVolume != 0, saveData.soundVolume != 2);
		optionsScreen.codeWriter.addLabel(23, 3, 20);
		optionsScreen.codeWriter.addSlider(23, sliderIconsB[saveData.musicVolume], 20, saveData.musicVolume != 0, saveData.musicVolume != 2);
		// layout runs after every row has been added so it can place them all.
		optionsScreen.codeWriter.layout();
		optionsScreen.codeWriter.setSoftKeyStates(181, 183, true, false);
		optionsScreen.sibling = parent;
		return optionsScreen;
	}

	private static MenuScene createAudioScreen(DrawUtil parent)
	{
		MenuScene audioScreen;
		SaveData saveData = Game.instance.gameState;
		// Reuses the audio scene held by Game and only refreshes its three toggle icons from the
		// saved flags, so it always shows current settings.
		if ((audioScreen = Game.instance.audioScene) != null)
		{
			audioScreen.codeWriter.getItem(33).setIcon(toggleIconsA[saveData.bestScore]);
			audioScreen.codeWriter.getItem(34).setIcon(toggleIconsA[saveData.gamesPlayed]);
			audioScreen.codeWriter.getItem(35).setIcon(toggleIconsB[saveData.currentLevel]);
		} else
		{
			audioScreen = new MenuScene(true);
			audioScreen.codeWriter = new Menu2(20, 5, 107, 91, 6, true);
			audioScreen.codeWriter.addLabel(32, 2, 17);
			audioScreen.codeWriter.addSpacing(Canvas.lineHeight(2));
			audioScreen.codeWriter.addItem(33, toggleIconsA[saveData.bestScore], 17);
			audioScreen.codeWriter.addItem(34, toggleIconsA[saveData.gamesPlayed], 17);
			audioScreen.codeWriter.addItem(35, toggleIconsB[saveData.currentLevel], 17);
			audioScreen.codeWriter.layout();
		}
		audioScreen.codeWriter.setSoftKeys(181, 183);
		audioScreen.sibling = parent;
		return audioScreen;
	}

	
	private static MenuScene createToggleScreen(DrawUtil parent)
	{
		MenuScene sitem;
		SaveData saveData = Game.instance.gameState;
		// Reads the same Game.audioScene field as createAudioScreen; a fresh scene built here has
		// just the two toggles 33 and 34.
		if ((sitem = Game.instance.audioScene) != null)
		{
			sitem.codeWriter.getItem(33).setIcon(toggleIconsA[saveData.bestScore]);
			sitem.codeWriter.getItem(34).setIcon(toggleIconsA[saveData.gamesPlayed]);
		} else
		{
			sitem = new MenuScene(true);
			sitem.codeWriter = new Menu2(20, 5, 107, 91, 5, true);
			sitem.codeWriter.addLabel(32, 2, 17);
			sitem.codeWriter.addSpacing(Canvas.lineHeight(2));
			sitem.codeWriter.addItem(33, toggleIconsA[saveData.bestScore], 17);
			sitem.codeWriter.addItem(34, toggleIconsA[saveData.gamesPlayed], 17);
			sitem.codeWriter.layout();
		}
		sitem.codeWriter.setSoftKeys(181, 183);
		sitem.sibling = parent;
		return sitem;
	}
	
	
	public static Menu2 buildItemCode(int selected, int code, int left, int up, boolean rightreverse)
	{
		// rightreverse picks a compact menu with no heading; otherwise a full-screen panel gets
		// heading label 54 above the page title.
		Menu2 codeWriter = (rightreverse)? new Menu2(54, 3, false) : new Menu2(1, 5, 126, 111, 4, false);
		if (!rightreverse)
		{
			codeWriter.addLabel(54, 2, 20);
			codeWriter.addSpacing(0);
		}
		codeWriter.addLabel(selected, 2, 17);
		codeWriter.addSpacing(0);
		// Pages 68 and 69 get every "%s" in their text replaced with the MIDlet-Version
		// application property.
		if (selected == 69 || selected == 68)
		{
			codeWriter.addText(replaceAll(Strings.get(code), "%s", Game.getProperty("MIDlet-Version")), 1, 5, 20);
		} else
		{
			codeWriter.addText(Strings.get(code), 1, 5, 20);
		}
		codeWriter.setSoftKeys(-1, 185);
		// left and up are page ids that setSpeed's switch on handleKey maps back to builders,
		// which links the info pages into a chain.
		codeWriter.setNavigation(left, up);
		return codeWriter;
	}
	
	
	private static MenuScene createDemoScreen()
	{
		// Game.demoMode and this class's own static demoMode are separate flags; both are set.
		Game.demoMode = true;
		MenuScene demoScreen = new MenuScene(false);
		// Must follow the constructor, which clears demoMode.
		demoMode = true;
		demoScreen.codeWriter = new Menu2(1, 5, true);
		demoScreen.codeWriter.addText(Strings.get(2), 3, 3, 17);
		demoScreen.codeWriter.addItem(3, 0, 17);
		demoScreen.codeWriter.addItem(4, 0, 17);
		demoScreen.codeWriter.setSoftKeys(181, 182);
		return demoScreen;
	}
	
	public static MenuScene createLoadScreen()
	{
		MenuScene loadscreen = new MenuScene(false);
		// Set after construction for the same reason; while true, setSpeed drops the back key.
		listMode = true;
		loadscreen.codeWriter = new Menu2(222, 5, true);
		// optionLabels and optionValues are read in parallel, so optionValues must be at least as
		// long as optionLabels.
		for (int i = 0; i < ResourceIds.optionLabels.length; i++)
		{
			loadscreen.codeWriter.addOption(ResourceIds.optionLabels[i], ResourceIds.optionValues[i], 0, 17);
		}
		loadscreen.codeWriter.setSoftKeys(181, -1);
		return loadscreen;
	}
	
	private static MenuScene createLevelOne(DrawUtil parent)
	{
		MenuScene levelOne;
		(levelOne = new MenuScene(false)).codeWriter = MenuScene.buildItemCode(56, 57, 69, 58, false);
		levelOne.sibling = parent;
		return levelOne;
	}
	
	private static MenuScene createLevelTwo(DrawUtil parent)
	{
		MenuScene levelTwo;
		(levelTwo = new MenuScene(false)).codeWriter = MenuScene.buildItemCode(58, 59, 69, 60, false);
		levelTwo.sibling = parent;
		return levelTwo;
	}
	
	private static MenuScene createLevelThree(DrawUtil parent)
	{
		MenuScene levelThree;
		(levelThree = new MenuScene(false)).codeWriter = MenuScene.buildItemCode(60, 61, 58, 62, false);
		levelThree.sibling = parent;
		return levelThree;
	}
	
	private static MenuScene createLevelFour(DrawUtil parent)
	{
		MenuScene levelFour;
		(levelFour = new MenuScene(false)).codeWriter = MenuScene.buildItemCode(62, 63, 60, 64, false);
		levelFour.sibling = parent;
		return levelFour;
	}
	
	private static MenuScene createLevelFive(DrawUtil parent)
	{
		MenuScene levelFive;
		(levelFive = new MenuScene(false)).codeWriter = MenuScene.buildItemCode(64, 65, 62, 69, false);
		levelFive.sibling = parent;
		return levelFive;
	}
	
	private static MenuScene createLevelSix(DrawUtil parent)
	{
		MenuScene levelSix = new MenuScene(false);
		// Set after construction because the constructor clears cheatFound; reset then starts
		// checking for the cheat.
		cheatFound = true;
		levelSix.codeWriter = MenuScene.buildItemCode(69, 70, 64, 58, false);
		levelSix.sibling = parent;
		return levelSix;
	}
	
	
	private static MenuScene createScoreScreen(DrawUtil parent)
	{
		SaveData saveData = Game.instance.gameState;
		int items = saveData.countUnlocked();
		MenuScene scoreScreen;
		(scoreScreen = new MenuScene(true)).codeWriter =
				new Menu2(20, 5, 107, 91, 7 + items, true);
		scoreScreen.codeWriter.addLabel(71, 2, 20);
		scoreScreen.codeWriter.addSpacing(5);
		String s = Strings.get(72);
		// "%i" shows lastScore plus one, so a stored 0 appears as 1.
		s = replaceToken(s, "%i", saveData.lastScore + 1);
		scoreScreen.codeWriter.addStringLabel(s, 3, 20);
		scoreScreen.codeWriter.addLabel(73, 3, 20);
		// Item 74 appears only while record 73 exists; help item 49 writes null to that record.
		if (Storage.hasRecord(73))
		{
			scoreScreen.codeWriter.addItem(74, 0, 40);
		}
		scoreScreen.codeWriter.addItem(75, 0, 40);
		scoreScreen.codeWriter.setSoftKeys(181, 183);
		scoreScreen.sibling = parent;
		return scoreScreen;
	}
	
	private static MenuScene createPlayScreen(DrawUtil parent, int id, int left, int midle, int right, int hotleft, int hotup)
	{
		// Each missing entry shrinks the panel by one row of three
		int i = ((left >= 0) ? 0 : 1) + ((midle >= 0) ? 0 : 1) + ((right >= 0) ? 0 : 1);
		MenuScene playScreen;
		(playScreen = new MenuScene(false)).codeWriter = new Menu2(10, 5, 112, 111, 13 - 3 * i, true);
		playScreen.codeWriter.addLabel(76, 2, 17);
		playScreen.codeWriter.addSpacing(0);
		playScreen.codeWriter.addLabel(78, 3, 17);
		playScreen.codeWriter.addLabel(id, 2, 17);
		playScreen.codeWriter.addSpacing(0);
		// Worked example: createPanelC passes right = -1, so i = 1, giving 10 menu rows and a grid
		// of 8 instead of 13 and 11. Apart from this count, left, midle and right are not used.
		playScreen.codeWriter.addGrid(3, 11 - 3 * i, 4 * Canvas.lineHeight(3));
		playScreen.codeWriter.setSoftKeys(-1, 185);
		// The four panels point at each other through these ids (79, 86, 93, 100), which setSpeed
		// maps back to the panel builders.
		playScreen.codeWriter.setNavigation(hotleft, hotup);
		playScreen.sibling = parent;
		return playScreen;
	}
	
	private MenuScene createPanelA(DrawUtil parent)
	{
		return createPlayScreen(parent, 79, 0, 1, 2, 100, 86);
	}
	
	private MenuScene createPanelB(DrawUtil parent)
	{
		return createPlayScreen(parent, 86, 3, 4, 5, 79, 93);
	}
	
	private MenuScene createPanelC(DrawUtil parent)
	{
		return createPlayScreen(parent, 93, 6, 7, -1, 86, 100);
	}

	private static MenuScene createPanelD(DrawUtil parent)
	{
		MenuScene menuScene;
		(menuScene = new MenuScene(false)).codeWriter =
				new Menu2(10, 5, 112, 111, 13, true);
		menuScene.codeWriter.addLabel(76, 2, 17);
		menuScene.codeWriter.addSpacing(0);
		menuScene.codeWriter.addLabel(78, 3, 17);
		menuScene.codeWriter.addLabel(100, 2, 17);
		menuScene.codeWriter.addSpacing(0);
		// Panel D has a fixed gap where the other panels have a grid.
		menuScene.codeWriter.addGap(4);
		menuScene.codeWriter.setNavigation(93, 79);
		menuScene.codeWriter.setSoftKeys(-1, 185);
		menuScene.sibling = parent;
		return menuScene;
	}

	private static MenuScene createHelpScreen(DrawUtil parent)
	{
		MenuScene helpScreen;
		(helpScreen = new MenuScene(true)).codeWriter =
				new Menu2(20, 5, 107, 91, 6, true);
		helpScreen.codeWriter.addLabel(37, 2, 17);
		helpScreen.codeWriter.addSpacing(5);
		helpScreen.codeWriter.addText(Strings.get(38), 1, -1, 17);
		helpScreen.codeWriter.addSpacing(Canvas.lineHeight(1));
		helpScreen.codeWriter.addItem(49, 0, 17);
		helpScreen.codeWriter.addItem(50, 0, 17);
		// Selects item 50 (plain back) rather than 49, which resets saved data.
		helpScreen.codeWriter.selectItem(50);
		helpScreen.codeWriter.setSoftKeys(181, 183);
		helpScreen.codeWriter.layout();
		helpScreen.sibling = parent;
		return helpScreen;
	}
	

	private static MenuScene createAboutScreen(DrawUtil parent)
	{
		MenuScene aboutScreen;
		(aboutScreen = new MenuScene(true)).codeWriter =
				new Menu2(20, 5, 107, 91, 6, true);
		aboutScreen.codeWriter.addLabel(39, 2, 17);
		aboutScreen.codeWriter.addSpacing(5);
		aboutScreen.codeWriter.addText(Strings.get(42), 1, -1, 17);
		aboutScreen.codeWriter.addSpacing(Canvas.lineHeight(1));
		aboutScreen.codeWriter.addItem(45, 0, 17);
		aboutScreen.codeWriter.addItem(48, 0, 17);
		aboutScreen.codeWriter.selectItem(48);
		aboutScreen.codeWriter.setSoftKeys(181, 183);
		aboutScreen.codeWriter.layout();
		aboutScreen.sibling = parent;
		return aboutScreen;
	}

	private static Countdown createGameScreen()
	{
		Game.demoMode = true;
		Canvas.loadImage(457);
		// Sets Game.demoMode and preloads image 457 before the countdown scene that uses it is
		// created.
		return new Countdown(457)
				.withLimit(3000).withIcon(0).withAction(new Pickup());
	}

	private MenuScene(boolean active)
	{
		// These flags are static, so building any scene clears them for every scene.
		demoMode = false;
		listMode = false;
		codeWriter = null;
		this.active = active;
		hitPoints = 70;
		Canvas.loadImage(54);
		Canvas.loadImage(45);
		Canvas.loadImage(46);
		Canvas.loadImage(232);
		cheatFound = false;
	}

	public final void release()
	{
	}

	private static void drawParticles(Canvas graphics)
	{

		for (int i = 0; i < 3; i++)
		{
			if (Game.bubbleKinds[i] >= 0)
			{
				graphics.drawImage(73 + Game.bubbleKinds[i],
						Game.bubbleOffsets[i], 115, 3);
			}
		}
	}

	/**
	 * Drawing order sets the layering: background, bar, bubble, highlight, icon row, particles,
	 * then the menu on top.
	 */
	public final void render(Canvas graphics)
	{
		drawBackground(graphics);
		drawBar(graphics, 100, Game.fillLevel, 97);
		graphics.drawImage(45, Game.bubblePos, 115, 40);
		drawHighlight(graphics, 120, 2, 115);
		drawIconRow(graphics, 120, 2, 115, 5, Game.cheatSequence);
		drawParticles(graphics);
		codeWriter.paint(graphics);
	}

	/**
	 * Order matters: the list-mode back check runs first, then select (handled by handleCommand),
	 * then back, then slider adjustment, and only then handleKey navigation.
	 */
	public final void setSpeed(int code)
	{
		if (listMode)
		{
			if (code == 64)
			{
				return;
			}
		}
		if (isDoubleSize(code))
		{
			handleCommand(codeWriter.getSelectedValue());
			return;
		} else if (code == 64)
		{
			// Back goes to sibling if one is set; a root scene in demo mode saves progress; any
			// other root opens the about screen.
			if (sibling != null)
			{
				Game.instance.setScene(sibling);
			} else if (demoMode)
			{
				Game.instance.saveProgress();
			} else
			{
				Game.instance.setScene(createAboutScreen(this));
			}
			return;
		}
		int selected = codeWriter.getSelectedValue();
		SaveData saveData = Game.instance.gameState;
		if (selected == 22)
		{
			if (isType2(code))
			{
				// The bounds checks keep the level in 0..2, so the % 3 never wraps; e.g. raising
				// at 2 leaves it at 2, but the icon is still refreshed and the data saved.
				if (saveData.soundVolume < 2)
				{
					saveData.soundVolume = (saveData.soundVolume + 1) % 3;
				}
			}
			if (isType1(code))
			{
				if (saveData.soundVolume > 0) saveData.soundVolume = (saveData.soundVolume - 1) % 3;
			}
			codeWriter.getSelected().setSliderIcon(sliderIconsA[saveData.soundVolume],
					saveData.soundVolume != 0, saveData.soundVolume != 2);
			saveData.save();
		} else if (selected == 23)
		{
			if (isType2(code))
			{
				if (saveData.musicVolume < 2)
				{
					saveData.musicVolume = (saveData.musicVolume + 1) % 3;
				}
			}
			if (isType1(code))
			{
				if (saveData.musicVolume > 0)
					saveData.musicVolume = (saveData.musicVolume - 1) % 3;
			}
			codeWriter.getSelected().setSliderIcon(sliderIconsB[saveData.musicVolume],
					saveData.musicVolume != 0, saveData.musicVolume != 2);
			saveData.save();
		}
		switch (codeWriter.handleKey(code))
		{
		case 56:
			neighbor = createLevelOne(sibling);
			break;
		case 58:
			neighbor = createLevelTwo(sibling);
			break;
		case 60:
			neighbor = createLevelThree(sibling);
			break;
		case 62:
			neighbor = createLevelFour(sibling);
			break;
		case 64:
			neighbor = createLevelFive(sibling);
			break;
		case 69:
			neighbor = createLevelSix(sibling);
			break;
		case 79:
			neighbor = createPanelA(sibling);
			break;
		case 86:
			neighbor = createPanelB(sibling);
			break;
		case 93:
			neighbor = createPanelC(sibling);
			break;
		case 100:
			neighbor = createPanelD(sibling);
			break;
		}
		// neighbor is not cleared here, so whatever scene it holds when the switch ends is passed
		// to setScene.
		if (neighbor != null)
		{
			Game.instance.setScene(neighbor);
		}
	}
	
	private void handleCommand(int command)
	{
		SaveData saveData = Game.instance.gameState;
		switch (command)
		{
		// -103 and -102 reload the string table from languageData[2] or [1] before the demo screen
		// is built, so that screen reads the new strings.
		case -103:
			Strings.clear();
			Storage.loadStrings(ResourceIds.languageData[2]);
			neighbor = createDemoScreen();
			break;
		case -102:
			Strings.clear();
			Storage.loadStrings(ResourceIds.languageData[1]);
			neighbor = createDemoScreen();
			break;
		case -101:
			neighbor = createDemoScreen();
			break;
		case 3:
			// Sets both flags to 1, which turns music and sound effects off; command 4 sets them
			// to 0.
			saveData.bestScore = 1;
			saveData.gamesPlayed = 1;
			SoundManager.setMusicEnabled(false);
			SoundManager.setSfxEnabled(false);
			neighbor = createGameScreen();
			break;
		case 4:
			saveData.bestScore = 0;
			saveData.gamesPlayed = 0;
			neighbor = createGameScreen();
			break;
		case 6:
			neighbor = MenuScene.getTitleScreen();
			break;
		case 7:
		case 8:
			neighbor = createOptionsScreen(this);
			break;
		case 9:
			neighbor = createScoreScreen(this);
			break;
		case 10:
			neighbor = createPanelA(this);
			break;
		case 12:
			neighbor = createAudioScreen(this);
			break;
		case 13:
			neighbor = createLevelTwo(this);
			break;
		case 14:
			neighbor = createAboutScreen(this);
			break;
		case 24:
			SoundManager.reset();
			Game.setDelay(0);
			SoundManager.stopSound(0);
			// Starts play with the saved sound and music levels after resetting sound and setting
			// a delay of 0.
			neighbor = new Alert(saveData.soundVolume,
					saveData.musicVolume);
			Game.instance.playing = true;
			break;
		case 33:
			// Ignore toggles repeated within 300 ms
			if (lastKeyTime != 0L)
			{
				// Worked example: a press 200 ms after the previous one gives frame = 200, which
				// is below 300, so it is dropped. The stamp is still updated, so a steady run of
				// presses 200 ms apart stays suppressed.
				long frame = System.currentTimeMillis() - lastKeyTime;
				lastKeyTime = System.currentTimeMillis();
				if (frame < 300L)
				{
					return;
				}
			} else
			{
				lastKeyTime = System.currentTimeMillis();
			}
			// Flips 0 and 1; music is enabled when the flag is 0.
			saveData.bestScore = 1 - saveData.bestScore;
			codeWriter.getSelected().setIcon(toggleIconsA[saveData.bestScore]);
			SoundManager.setMusicEnabled(saveData.bestScore == 0);
			break;
		case 34:
			if (lastKeyTime != 0L)
			{
				long frame = System.currentTimeMillis() - lastKeyTime;
				lastKeyTime = System.currentTimeMillis();
				if (frame < 300L)
				{
					return;
				}
			} else
			{
				lastKeyTime = System.currentTimeMillis();
			}
			// Same debounce as the other toggles; sound effects are enabled when the flag is 0.
			saveData.gamesPlayed = 1 - saveData.gamesPlayed;
			codeWriter.getSelected().setIcon(toggleIconsA[saveData.gamesPlayed]);
			SoundManager.setSfxEnabled(saveData.gamesPlayed == 0);
			break;
		case 35:
			if (lastKeyTime != 0L)
			{
				long frame = System.currentTimeMillis() - lastKeyTime;
				lastKeyTime = System.currentTimeMillis();
				if (frame < 300L)
				{
					return;
				}
			} else
			{
				lastKeyTime = System.currentTimeMillis();
			}
			// Cycles 0 and 1 and, unlike the other two toggles, saves right away.
			saveData.currentLevel = (saveData.currentLevel + 1) % 2;
			codeWriter.getSelected().setIcon(toggleIconsB[saveData.currentLevel]);
			saveData.save();
			break;
		case 36:
			neighbor = createHelpScreen(this);
			break;
		case 45:
		case 199:
			// Saves progress, then falls through to return to the parent scene.
			Game.instance.saveProgress();
			/* fall-through */
		case 48:
			neighbor = sibling;
			break;
		case 46:
			SoundManager.reset();
			break;
		case 47:
			neighbor = sibling;
			break;
		case 49:
			// Clears record 73, which hides the score screen's item 74, and restores defaults
			// before returning to the parent.
			Storage.writeRecord(73, null);
			saveData.resetDefaults();
			/* fall-through */
		case 50:
			neighbor = sibling;
			break;
		case 55:
		case 77:
			neighbor = this.sibling;
			break;
		case 74:
			SoundManager.reset();
			Game.setDelay(0);
			break;
		case 193:
			openDemoLink();
			break;
		case 194:
			SoundManager.stopSound(0);
			// Returns to the parent scene, or to a freshly reset game when this scene has none.
			if ((neighbor = sibling) == null)
			{
				neighbor = createRestartScene();
			}
			break;
		case 195:
			neighbor = createToggleScreen(this);
			break;
		case 196:
			neighbor = createLevelSix(this);
			break;
		case 197:
			neighbor = createAboutScreen(this);
			break;
		case 198:
			openDemoLink();
			break;
		default:
			break;
		}
		if (neighbor != null)
		{
			Game.instance.setScene(neighbor);
		}
	}

	private static void openDemoLink()
	{
		try
		{
			String url;
			// Progress is saved only when Game.openUrl returns true; any exception leaves the
			// current scene as it is.
			if (Game.openUrl(url = InputHandler.getProperty("DemoLink")))
			{
				Game.instance.saveProgress();
			}
			return;
		} catch (Exception e)
		{
			return;
		}
	}

	private static DrawUtil createRestartScene()
	{
		SaveData saveData = Game.instance.gameState;
		SoundManager.stopSound(0);
		// Clears stage, score, last score and sound level before the new Alert is built, so it
		// starts with a sound level of 0 and a music value of 1.
		Board.stage = 0;
		Game.instance.playing = false;
		saveData.score = 0;
		saveData.lastScore = 0;
		saveData.soundVolume = 0;
		return new Alert(saveData.soundVolume, 1);
	}

	/**
	 * Runs the per-tick updates: slider highlight state, the cheat check, the bubble and bar
	 * animation, particle motion, and music.
	 */
	public final void reset()
	{
		int selected = codeWriter.getSelectedValue();
		TextLabel.sliderSelected = (selected == 22) || (selected == 23);
		if (cheatFound)
		{
			if (Game.matchCheat28(26705920))
			{
				System.out.println("Cheat Available");
				Game.cheatUnlocked = true;
			}
		}
		if (active)
		{
			if (Game.bubblePos != 108)
			{
				// Slows by 3 per tick down to a floor of 3. Worked example: position 100 at speed
				// 12 becomes 112 with speed 9, so speed is set to -4 and the next tick lands
				// exactly on 108.
				Game.bubblePos += Game.bubbleSpeed;
				Game.bubbleSpeed -= 3;
				if (Game.bubblePos >= 108)
				{
					Game.bubbleSpeed = 108 - Game.bubblePos;
				} else if (Game.bubbleSpeed < 3)
				{
					Game.bubbleSpeed = 3;
				}
			} else if (Game.fillLevel != 0)
			{
				// Only once the bubble sits at 108 does the bar drain, by 20 per tick and clamped
				// at 0.
				Game.fillLevel -= 20;
				if (Game.fillLevel < 0)
				{
					Game.fillLevel = 0;
				}
			}
			// Each tick has a 1-in-20 chance of spawning into the first free particle slot, one
			// with kind -1.
			if (DrawUtil.randomInt(20) == 0)
			{
				for (int k = 0; k < Game.bubbleKinds.length; k++)
				{
					if (Game.bubbleKinds[k] < 0)
					{
						Game.bubbleKinds[k] = DrawUtil.randomInt(6);
						break;
					}
				}
			}
		} else if (Game.fillLevel < 97)
		{
			// When inactive, the bar refills first, by 20 per tick up to 97, before the bubble
			// moves.
			Game.fillLevel += 20;
			if (Game.fillLevel > 97)
			{
				Game.fillLevel = 97;
			}
		} else if (Game.bubblePos != 0)
		{
			// The bubble speeds up by 3 per tick; the cap of 30 is applied after the move, and
			// reaching 0 clamps the position and sets speed to 30.
			Game.bubbleSpeed += 3;
			Game.bubblePos -= Game.bubbleSpeed;
			if (Game.bubbleSpeed > 30)
			{
				Game.bubbleSpeed = 30;
			}
			if (Game.bubblePos < 0)
			{
				Game.bubblePos = 0;
				Game.bubbleSpeed = 30;
			}
		}
		for (int l = 0; l < Game.bubbleKinds.length; l++)
		{
			if (Game.bubbleKinds[l] >= 0)
			{
				// Each live particle cycles through kinds 0 to 5 and drifts 5 pixels per tick;
				// past 133 its slot is freed as kind -1 at offset 0.
				Game.bubbleKinds[l] = (Game.bubbleKinds[l] + 1) % 6;
				Game.bubbleOffsets[l] += 5;
				if (Game.bubbleOffsets[l] > 133)
				{
					Game.bubbleKinds[l] = -1;
					Game.bubbleOffsets[l] = 0;
				}
			}
		}
		if (musicOn)
		{
			if (!Game.paused2)
				SoundManager.playMusic(0, true);
		}
		
	}
}
