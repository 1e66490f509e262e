package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose update() routes keys by screenState. In this class isCancelHeld picks
 * an entry and isOkHeld backs out. nextState holds where to return when a screen closes.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	boolean paused = false;
	boolean busy = false;

	// 关闭当前画面后要回到的状态
	static byte nextState;
	public static byte screenState = -1;
	static byte gameMode = 0;

	public static final javax.microedition.lcdui.Font m_smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public static final javax.microedition.lcdui.Font m_largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_LARGE);
	static final int smallHeight = m_smallFont.getHeight();

	Army buildingOperator;

	public static MainMenu player;

	byte pageMode;
	static byte currentTab;

	// 音量档位 0~4
	static byte musicVolume;

	public static int money;

	// 已发送短信条数
	public static int comboCount;
	final int textTopOffset;

	static int panelX;
	static int downKeyCode;
	static int screenWidth;
	static int screenHeight;
	static int frameCounter2;
	static int checksumB = -2013265920;
	static int baseValue = 50;

	int storyScroll;
	int storyIndent;
	int scrollOffset;
	int prevMenuIndex;
	int menuIndex;
	int exp;
	int lineIndex;
	int panelWidth;
	int windowY;
	int colIndex;

	boolean blocked;
	boolean blockedByUnit;
	boolean isDialogOpen;
	boolean exitRequested;
	boolean isPaused;

	int charIndex;

	// 方向键是否按下过
	static boolean movedUp;
	static boolean movedDown;
	static boolean movedLeft;
	static boolean movedRight;

	static boolean allStoriesUnlocked;

	String bannerText;

	String[] storyLines;
	static String[] dialogLines2;
	private boolean menuOpen;

	// 音量档位对应的百分比
	static final byte[] percentSteps = {0, 25, 50, 75, 100};

	int bonusAmount;
	byte actionCode;
	byte difficulty;
	int coinBonus;

	public static int channelId = 1;

	String lastMessage;

	Image backgroundImage;

	final int baseY;

	int barX;

	static int giftCounter = 0;

	static Hero heroActor;

	// 战斗队伍
	static Vector heroes = new Vector(3);

	static Vector activeEffects = new Vector(20);

	String blockerName;

	int bossHp;
	int bossAtk;

	static int[][] heroStats = new int[3][9];

	static int loadCounter = 0;

	/* Menus */
	SelectionList buttonMenu;
	SelectionList confirmDialog;
	SelectionList battleMenu;
	SelectionList helpPanel;
	SelectionList confirmMenu;
	SelectionList composeMenu;
	SelectionList itemMenu;
	SelectionList dialogPanel;
	SelectionList confirmMenu2;
	SelectionList bonusMenu;
	SelectionList endPanel;
	SelectionList dialogMenu;
	MessageBox messageBox;
	FightScene audioPlayer;
	ImageSet inputHandler;

	boolean enemyToggleOwned;
	boolean enemyToggleOn;	// 是否打开遇敌开关

	public static boolean dirty = false;	// 飞行中
	public static boolean autoStart = true;		// 当前地点能否使用飞毯
	// 是否购买永久飞毯
	public static boolean extraFlagB = false;

	public static int bannerX = -60;
	public static int bannerTimer = 0;

	public boolean actionPending;

	public int selectedIndex;

	int textScroll;
	int textScrollMax;
	String footerText;
	public String deviceId;
	public String appKey;

	/**
	 * Handles held keys for the current screenState. With no key held, only the map screen (18)
	 * does anything: it counts idle updates in bannerTimer.
	 */
	void update() {
		if (!Input.hasInput()) {
			if (screenState == 18) {
				bannerTimer++;
				if (bannerTimer == 50) {
					// After 50 idle updates the banner moves to minus its own pixel width, so its
					// right edge sits at x=0. For example, a 120 px string starts at -120, fully
					// off-screen.
					bannerX = -m_smallFont.stringWidth(bannerText);
				}
			}
			return;
		}

		switch (screenState) {
		// 主菜单
		case 1:
			if (isLeftHeld()) {
				prevMenuIndex = menuIndex;
				menuIndex--;
				// The main menu has seven entries, 0..6, and wraps at both ends.
				if (menuIndex < 0) {
					menuIndex = 6;
				}
			} else if (isRightHeld()) {
				prevMenuIndex = menuIndex;
				menuIndex++;
				if (menuIndex > 6) {
					menuIndex = 0;
				}
			}
			if (isCancelHeld()) {
				switch (menuIndex) {
				case 0:
					startGame(false, 0);
					break;
				case 1:
					continueGame();
					break;
				case 2:
				case 4:
					// Only entries 2 and 4 reach here, so (menuIndex >> 1) - 1 is 0 or 1: 2>>1=1
					// gives 0, and 4>>1=2 gives 1. Lines are wrapped to 240 minus storyIndent
					// pixels.
					storyLines = wrapText(infoTexts[(menuIndex >> 1) - 1], 240 - storyIndent);
					storyScroll = 0;
					isPaused = false;
					charIndex = 0;
					menuOpen = true;
					screenState = 3;
					break;
				case 3:
					openSoundSettings();
					break;
				case 5:
					GameMidlet.openUrl("http://portal.example/.");
					break;
				case 6:
					exitRequested = true;
					break;
				default:
					break;
				}
			}
			break;

		case 3:
			updateTextPage();
			break;

		case 4:
			updateInfoPage();
			break;

		case 5:
			confirmMenu.handleKeys();
			if (isOkHeld()) {
				screenState = nextState;
				// Screen 7 needs its info panel rebuilt each time it is entered from here.
				if (screenState == 7) {
					this.buildInfoPanel();
				}
			}
			break;

		case 6:
			helpPanel.handleKeys();
			if (isOkHeld()) {
				screenState = nextState;
				if (screenState == 7) {
					this.buildInfoPanel();
				}
			}
			break;

		case 7:
			handleKeyAction();
			break;

		case 8:
			handleSelect();
			break;

		case 9:
			dialogMenu.handleKeys();
			if (isOkHeld()) {
				screenState = 7;
				dialogMenu = null;
			}
			break;

		// 对话文字翻页
		case 10:
			// Dialogue shows two lines per page and takes two presses per page. The first press
			// sets isDialogOpen and pageMode: 2 if at least two lines remain, else 1. The second
			// press either advances lineIndex by 2 or, on the last page, leaves. Example with 5
			// lines: pages start at 0, 2 and 4. At 4, only one line remains, so pageMode is 1, and
			// 4 < 3 fails, so the next press closes.
			if (isCancelHeld()) {
				if (!isDialogOpen) {
					isDialogOpen = true;
					if (dialogLines2.length - lineIndex >= 2) {
						pageMode = 2;
						break;
					}
					pageMode = 1;
					break;
				}
				if (lineIndex < dialogLines2.length - 2) {
					isDialogOpen = false;
					lineIndex += 2;
					pageMode = 0;
					scrollOffset = 0;
					break;
				}
				// Closing returns to the map and drops the background image before requesting a
				// collection, so its memory can be reclaimed.
				nextState = 10;
				if (MessageBox.mode != 5) {
					messageBox.changeScene(3);
				}
				backgroundImage = null;
				screenState = 18;
				System.gc();
			}
			break;

		case 11:
			// OK resets only after exp has counted down to zero or below.
			if (isOkHeld() && exp <= 0) {
				resetState();
			}
			break;

		case 12:
			handleKeys2();
			break;

		case 15:
			audioPlayer.updateState();
			break;

		// 地图行走
		case 18:
			// Any key on the map restarts the idle count that repositions the banner.
			bannerTimer = 0;
			// Map keys are ignored unless MessageBox.mode is 5 or busy is set.
			if (MessageBox.mode != 5 && !busy) {
				break;
			}
			// setDirection codes are 0 up, 1 down, 2 left, 3 right. Several directions can
			// register in one update. While busy, each direction sets actionPending only for its
			// own pair of selectedIndex values: up 2/3, down 7/8, left 1/4, right 6/9.
			if (isUpHeld()) {
				heroActor.setDirection(0);
				movedUp = true;
				if (busy) {
					switch (selectedIndex) {
					case 3:
					case 2:
						actionPending = true;
						break;
					}
				}
			}
			if (isDownHeld()) {
				heroActor.setDirection(1);
				movedDown = true;
				if (busy) {
					switch (selectedIndex) {
					case 8:
					case 7:
						actionPending = true;
						break;
					}
				}
			}
			if (isLeftHeld()) {
				heroActor.setDirection(2);
				movedLeft = true;
				if (busy) {
					switch (selectedIndex) {
					case 0x04:
					case 0x01:
						actionPending = true;
						break;
					}
				}
			}
			if (isRightHeld()) {
				heroActor.setDirection(3);
				movedRight = true;
				if (busy) {
					switch (selectedIndex) {
					case 0x06:
					case 0x09:
						actionPending = true;
						break;
					}
				}
			}

			// 飞毯
			if (isSpecialHeld()) {
				// Both early returns end update() for this frame, so Fire, OK and Cancel are not
				// checked in the same update.
				if (!extraFlagB) {
					if (MessageBox.getVar("ST") >= 17)
						messageBox.showMessage("\u98de\u6bef\u635f\u574f\u9700\u4fee\u8865\uff0c\u79d8\u7c4d\u83dc\u5355\u4e2d\u4fee\u8865\u9b54\u6bef", 0, true, false);
					return;
				}
				if (!autoStart) {
					messageBox.showMessage("\u8fd9\u91cc\u4e0d\u80fd\u4f7f\u7528\u98de\u6bef", 0, true, false);
					return;
				}

				if (dirty) {	// 判断是否在飞行中
					System.out.println(" \u964d\u843d~~~");
					setFlyMode(false);
				} else {
					System.out.println(" \u5f00\u98de\u673a~~~");
					setFlyMode(true);
				}
			}

			// Every entry in activeEffects is cast to Hero and its lastUpdate is stamped with the
			// current time before screen 7 opens. The break means OK and Cancel are not handled
			// when Fire is held.
			if (isFireHeld()) {
				if (!busy) {
					loadImages3();
					for (int i = 0; i < activeEffects.size(); i++) {
						((Hero) activeEffects.elementAt(i)).lastUpdate = System.currentTimeMillis();
					}
					screenState = 7;
				}
				break;
			}
			if (isOkHeld() && !busy) {
				openRewardMenu();
			}

			// 与前方的角色对话
			if (isCancelHeld() && !busy && (blockedByUnit || blocked)) {
				Hero hero = messageBox.findByName(blockerName);
				if (hero != null) {
					if (hero.state == 8 && hero.name == blockerName) {
						hero.setDirection(0);
						hero.state = 5;
					}
					if (hero.script != null) {
						// Unit 133 is never turned toward the hero.
						if (MessageBox.mode == 5 && hero.id != 133) {
							// 转向主角
							hero.setDirection(hero.directionTo(heroActor.tileX, heroActor.tileY, heroActor.facing));
						}
						messageBox.runScript(hero.script);
					}
				}
			}
			break;

		case 20:
			if (confirmDialog != null) {
				confirmDialog.handleKeys();
			}
			if (isOkHeld()) {
				confirmDialog = null;
				buildingOperator = null;
				screenState = 18;
			}
			break;

		case 24:
			// Either key resets, but only once exp is zero or below.
			if (!isOkHeld() && !isCancelHeld() || exp > 0) {
				break;
			}
			resetState();
			break;

		// 音量设置
		case 33:
			// A nextState of 0 or -1 means no return screen, so loadImages2 is used instead. No
			// break follows, so a volume key held in the same update still changes the level.
			if (isOkHeld() || isCancelHeld()) {
				battleMenu = null;
				if (nextState != 0 && nextState != -1) {
					screenState = nextState;
					if (screenState == 7) {
						this.buildInfoPanel();
					}
				} else {
					loadImages2();
				}
			}

			if (isRightHeld() || isUpHeld()) {
				// Volume steps up through 0..4 and wraps from 4 to 0. Moving from 0 to 1 calls
				// playSceneMusic(1). Other steps restart the existing player at
				// percentSteps[level], for example level 3 gives 75. Dropping to 0 closes the
				// player and nulls it. So player must be non-null whenever musicVolume is above 0.
				if (musicVolume < 4) {
					musicVolume++;
					if (musicVolume == 1) {
						playSceneMusic(1);
					} else {
						player.stop();
						player.setVolume(percentSteps[musicVolume]);
						player.play();
					}
				} else {
					musicVolume = 0;
					player.close();
					player = null;
				}
				// Settings are saved on every change, not on leaving the screen.
				this.saveSettings();
				this.updateVolumeLabel();
			}

			if (!isLeftHeld() && !isDownHeld()) {
				break;
			}
			// Stepping down from 1 to 0 closes the player. Stepping down from 0 wraps to 4, sets
			// the level first, then starts music through playSceneMusic(1).
			if (musicVolume > 0) {
				musicVolume--;
				if (musicVolume > 0) {
					player.stop();
					player.setVolume(percentSteps[musicVolume]);
					player.play();
				} else {
					player.close();
					player = null;
				}
			} else {
				musicVolume = 4;
				playSceneMusic(1);
			}
			this.saveSettings();
			this.updateVolumeLabel();
			break;

		case 101:
			buttonMenu.handleKeys();
			break;

		case 102:
			composeMenu.handleKeys();
			if (isOkHeld()) {
				composeMenu = null;
				screenState = 103;
				itemMenu.activate();
			}
			break;

		case 103:
			itemMenu.handleKeys();
			if (isOkHeld()) {
				itemMenu = null;
				screenState = 18;
			}
			break;

		case 109:
			inputHandler.lastPage.handleKeys();
			if (isOkHeld()) {
				inputHandler.lastPage = null;
				screenState = 18;
			}
			break;

		// 短信购买确认
		case 110:
			if (isFireHeld()) {
				// 124 is set before sending. Each branch then picks the next screen, except a
				// successful code 10, which leaves it unchanged here.
				screenState = 124;
				switch (actionCode) {
				case 0:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						difficulty = 1;
						messageBox.showMessage("\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 1:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						difficulty = 2;
						messageBox.showMessage("\u7ecf\u9a8c\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 2:
					// Code 2 is the only item sent with send and no channelId. All other codes use
					// sendRepeated.
					if (SmsSender.send(this.appKey,
							this.lastMessage, this.deviceId)) {
						screenState = 18;
						coinBonus = 1;
						messageBox.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 3:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						coinBonus = 2;
						messageBox.showMessage("\u91d1\u94b1\u6389\u843d\u5df2\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 4:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						this.grantGiftPack();
						messageBox.showMessage(footerText, 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 5:
					// 永久飞毯
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						extraFlagB = true;
						MessageBox.setVar("isGetFly", 1);
						MessageBox.setVar("zxrw1", 2);
						messageBox.showMessage("\u6e38\u620f\u5df2\u7ecf\u8d2d\u4e70\u6c38\u4e45\u98de\u6bef\u529f\u80fd\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 6:
					// 开启所有剧情
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						// The unlock flag is saved with the settings so it persists.
						allStoriesUnlocked = true;
						this.saveSettings();
						screenState = 18;
						messageBox.showMessage("\u6e38\u620f\u5df2\u5f00\u542f\u6240\u6709\u5267\u60c5\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					screenState = 18;
					// A failed send for code 6 ends in clearGame(0), the same as declining it in
					// the OK branch below.
					clearGame(0);
					break;
				case 7:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 15;
						audioPlayer.forceWin();
						break;
					}
					screenState = 15;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 8:
					// 全角色升2级
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						// Each party member gets two upgradeSkill calls.
						for (int i = 0; i < heroes.size(); i++) {
							upgradeSkill(i);
							upgradeSkill(i);
						}
						messageBox.showMessage("\u5168\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 9:
					// 礼包
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						// Five independent draws, so the same item can be granted more than once.
						for (int i = 0; i < 5; i++) {
							int k = 0;
							// 随机获得物品
							k = DrawUtil.random(0, 47);
							messageBox.addItem(k, 1, false);
						}
						messageBox.showMessage("\u5df2\u6210\u529f\u8d2d\u4e70\u300a\u9a91\u58eb\u300b\u5e78\u798f\u5927\u793c\u5305\uff0c\u5f97\u52305\u6837\u7269\u54c1\u8bf7\u67e5\u6536", 0, true, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 10:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						int j = 0;
						// Indexing heroStats by party position requires heroes to hold at most 3
						// entries, the row count of heroStats. Columns 6 and 7 are copied into 0
						// and 1.
						for (int i = 0; i < heroes.size(); i++) {
							j = i;
							heroStats[j][0] = heroStats[j][6];
							heroStats[j][1] = heroStats[j][7];
						}
						audioPlayer.resetBattle();
						break;
					}
					screenState = 15;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 11:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(2, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 12:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(5, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 13:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(8, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 14:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(11, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 15:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(14, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 16:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addEquipment(17, 1, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 17:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						// The tankNum script variable goes up by 2 per purchase.
						int tankCount = MessageBox.getVar("tankNum");
						tankCount += 2;
						MessageBox.setVar("tankNum", tankCount);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 18:
					// 遇敌开关
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						enemyToggleOwned = true;
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 19:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						screenState = 18;
						messageBox.addGold(20000, false);
						break;
					}
					screenState = 18;
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 20:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						// For codes 20 and 21, isSend ends as 0 after a successful send and as 1
						// after a failure or a decline.
						MessageBox.setVar("isSend", 0);
						screenState = 18;
						break;
					}
					screenState = 18;
					MessageBox.setVar("isSend", 1);
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 21:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						MessageBox.setVar("isSend", 0);
						screenState = 18;
						break;
					}
					screenState = 18;
					MessageBox.setVar("isSend", 1);
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				default:
					break;
				}
			}

			// 取消购买
			if (isOkHeld()) {
				if (actionCode == 7) {
					screenState = 15;
					return;
				}
				if (actionCode == 6) {
					clearGame(0);
					return;
				}
				if (actionCode == 10) {
					openReviveMenu();
				} else if (actionCode == 20) {
					MessageBox.setVar("isSend", 1);
					screenState = 18;
				} else if (actionCode == 21) {
					MessageBox.setVar("isSend", 1);
					screenState = 18;
				} else {
					screenState = 115;
				}
			}

			// textScroll stays within 0..textScrollMax.
			if (isUpHeld() && textScroll > 0) {
				textScroll--;
			}
			if (isDownHeld() && textScroll < textScrollMax) {
				textScroll++;
			}
			break;

		case 111:
			inputHandler.firstPage.handleKeys();
			if (isOkHeld()) {
				inputHandler.firstPage = null;
				inputHandler.secondPage.activate();
				screenState = 112;
			}
			break;

		case 112:
			inputHandler.secondPage.handleKeys();
			if (isOkHeld()) {
				inputHandler.secondPage = null;
				inputHandler.lastPage.activate();
				screenState = 109;
			}
			break;

		// 计费项目列表
		case 114:
			if (isCancelHeld()) {
				// The selected index is narrowed to byte before being stored. It becomes the
				// category that screen 115 switches on.
				bonusAmount = (byte) dialogPanel.getSelectedIndex();
				System.out.println("dev_b_smsItemIndex2==" + bonusAmount);
				openShopMenu();
			}
			dialogPanel.handleKeys();
			if (isOkHeld()) {
				dialogPanel = null;
				screenState = 18;
			}
			break;

		// 计费项目详情
		case 115:
			if (isCancelHeld()) {
				int smsItemIndex = confirmMenu2.getSelectedIndex();
				System.out.println("dev_b_smsItemIndex1" + bonusAmount);

				// In each category's detail list, entry 0 buys, entry 1 shows a description and
				// entry 2 goes back. Category 8 differs: entries 0..5 buy, 6 describes and 7 goes
				// back.
				switch (bonusAmount) {
				case 0:
					switch (smsItemIndex) {
					case 0:
						// Offered only while coinBonus is 0. Item 3 sets it to 2, after which this
						// entry reports already bought.
						if (coinBonus == 0) {
							selectSmsItem(3);
							break;
						}
						messageBox.showMessage("\u5df2\u8d2d\u4e70", 0, true, false);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u90012\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 1:
					switch (smsItemIndex) {
					case 0:
						// Two-step upgrade. At difficulty 0 item 0 is offered, which sets 1. At 1
						// item 1 is offered, which sets 2. At 2 the entry reports already bought.
						if (difficulty == 0) {
							selectSmsItem(0);
							break;
						}
						if (difficulty == 1) {
							selectSmsItem(1);
							break;
						}
						messageBox.showMessage("\u5df2\u8d2d\u4e70", 0, true, false);
						break;
					case 1:
						if (difficulty == 0) {
							messageBox.showMessage("\u53d1\u90012\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
									0, true, false);
							break;
						}
						if (difficulty == 1) {
							messageBox.showMessage("\u53d1\u90012\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
									0, true, false);
							break;
						}
						messageBox.showMessage("\u5df2\u8d2d\u4e70", 0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(4);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u90012\u6761\u77ed\u4fe1\u5c06\u83b7\u5f97\u5927\u793c\u5305\uff01\u6781\u54c1\u6b66\u5668\u88c5\u5907\uff0c\u5927\u91cf\u91d1\u94b1\u548c\u5b9e\u7528\u9053\u5177\u7b49\u4f60\u62ff\uff01",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (smsItemIndex) {
					case 0:
						// Offered only until extraFlagB is set by item 5.
						if (!extraFlagB) {
							selectSmsItem(5);
							break;
						}
						messageBox.showMessage("\u5df2\u8d2d\u4e70", 0, true, false);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u90012\u6761\u77ed\u4fe1\u5c06\u83b7\u5f97\u6c38\u4e45\u98de\u6bef\u529f\u80fd\uff01",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 4:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(5);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u83b7\u5f97\u7684\u5373\u65f6\u5b58\u6863\u7684\u529f\u80fd\uff01",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 5:
					switch (smsItemIndex) {
					case 0:
						// loadCounter 0 offers item 6 and 1 offers item 7. Any other value does
						// nothing.
						if (loadCounter == 0) {
							selectSmsItem(6);
							break;
						}
						if (loadCounter == 1) {
							selectSmsItem(7);
						}
						break;
					case 1:
						if (loadCounter == 0) {
							messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
									0, true, false);
							break;
						}
						if (loadCounter == 1) {
							messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
									0, true, false);
						}
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 6:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(8);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5168\u4f53\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 7:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(9);
						break;
					case 1:
						messageBox.showMessage("\u8d2d\u4e70\u300a\u9a91\u58eb\u300b\u5e78\u798f\u5927\u793c\u5305\uff0c\u968f\u673a\u83b7\u5f975\u4ef6\u7269\u54c1\u9053\u5177",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 8:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(11);
						break;
					case 1:
						selectSmsItem(12);
						break;
					case 2:
						selectSmsItem(13);
						break;
					case 3:
						selectSmsItem(14);
						break;
					case 4:
						selectSmsItem(15);
						break;
					case 5:
						selectSmsItem(16);
						break;
					case 6:
						messageBox.showMessage("\u8d2d\u4e70\u9876\u7ea7\u9b54\u77f3\u4e00\u9897", 0, true, false);
						break;
					case 7:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 9:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(17);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5f97\u5230\u6728\u677f2\u5757",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 10:
					switch (smsItemIndex) {
					case 0:
						// Once owned, entry 0 only flips enemyToggleOn and relabels
						// dialogPanel.items[9], so the list needs at least 10 entries. It then
						// returns to the list so the new label shows. Before ownership it offers
						// item 18.
						if (enemyToggleOwned) {
							if (enemyToggleOn) {
								enemyToggleOn = false;
								dialogPanel.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5173\u95ed)";
							} else {
								enemyToggleOn = true;
								dialogPanel.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5f00\u542f)";
							}
							confirmMenu2 = null;
							dialogPanel.activate();
							screenState = 114;
							break;
						}
						selectSmsItem(18);
						break;
					case 1:
						if (enemyToggleOwned) {
							messageBox.showMessage("\u5f00\u542f\u9047\u654c\u5f00\u5173\u9047\u5230\u654c\u4eba\u5c06\u4e0d\u4f1a\u8fdb\u5165\u6218\u6597\uff0c\u5173\u95ed\u56de\u590d\u6b63\u5e38",
									0, true, false);
							break;
						}
						messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u8d2d\u4e70\u9047\u654c\u5f00\u5173\u529f\u80fd",
								0, true, false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				case 11:
					switch (smsItemIndex) {
					case 0:
						selectSmsItem(19);
						break;
					case 1:
						messageBox.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5f97\u523020000G", 0, true,
								false);
						break;
					case 2:
						confirmMenu2 = null;
						dialogPanel.activate();
						screenState = 114;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			// The back entry may have nulled confirmMenu2 earlier in this same update, hence the
			// check.
			if (confirmMenu2 != null) {
				confirmMenu2.handleKeys();
			}
			if (isOkHeld()) {
				confirmMenu2 = null;
				dialogPanel.activate();
				screenState = 114;
			}
			break;

		case 116:
			if (isCancelHeld()) {
				// Entry 0 offers item 10. Entry 1 goes to screen 15 in the ending state.
				switch (bonusMenu.getSelectedIndex()) {
				case 0:
					selectSmsItem(10);
					break;
				case 1:
					screenState = 15;
					audioPlayer.setEndingState();
					bonusMenu = null;
					break;
				default:
					break;
				}
			}
			// Entry 1 above nulls bonusMenu in the same update.
			if (bonusMenu != null) {
				bonusMenu.handleKeys();
			}
			break;

		// UI币说明
		case 125:
			if (isCancelHeld()) {
				// Entries 0..3 only show messages. Entry 4 goes back to the item list.
				switch (endPanel.getSelectedIndex()) {
				case 0:
					messageBox.showMessage("\u5728\u6e38\u620f\u4e2d\u53d1\u9001\u4e94\u6b21\u77ed\u4fe1\u83b7\u5f971\u4e2aUI\u5e01\uff0c\u53d1\u900110\u6b21\u5f972\u4e2aUI\u5e01\uff0c20\u6b21\u5f9710\u4e2aUI\u5e01\uff0c50\u6b21\u5f97100\u4e2aUI\u5e01",
							0, true, false);
					break;
				case 1:
					messageBox.showMessage("\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u4f7f\u7528UI\u5e01\u83b7\u5f97\u539f\u672c\u5fc5\u987b\u901a\u8fc7\u53d1\u9001\u77ed\u4fe1\u624d\u80fd\u83b7\u5f97\u7684\u5956\u52b1\uff0c\u4f7f\u7528\u65f6\u4e0d\u9700\u8981\u7279\u610f\u9009\u62e9\uff0c\u7cfb\u7edf\u4f1a\u4f18\u5148\u9009\u62e9\u6263\u9664UI\u5e01",
							0, true, false);
					break;
				case 2:
					messageBox.showMessage("UI\u5e01\uff1a" + money,
							0, true, false);
					break;
				case 3:
					messageBox.showMessage("\u5df2\u53d1\u9001" + comboCount + "\u6761\u77ed\u4fe1", 0, true, false);
					break;
				case 4:
					endPanel = null;
					dialogPanel.activate();
					screenState = 114;
					break;
				default:
					break;
				}
			}
			// Entry 4 above may have nulled endPanel in the same update.
			if (endPanel != null) {
				endPanel.handleKeys();
			}
			if (isOkHeld()) {
				endPanel = null;
				dialogPanel.activate();
				screenState = 114;
			}
			break;

		default:
			break;
		}
	}

}
