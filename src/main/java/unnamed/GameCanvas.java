/*
 * Runs the game on a full-screen canvas driven by its own loop thread. The constructor reads the
 * item, NPC, enemy, skill and mission tables from resources and starts run, which each frame reads
 * keys in update, advances actors and timers in updateWorld and repaints through renderFrame. All
 * three, plus drawSoftKeys, branch on the static screenState. Handlers switch screens by assigning
 * it, usually keeping the screen to come back to in nextState. Party, inventory, quest and
 * purchase state lives in shared fields such as heroStats, equipTable, itemCounts2, heroes and
 * entities, and saveGame writes them to a per-slot record store in the exact order that loadGame
 * and loadSaveSlot read them back. Map walking and collision, the six-tab party menu, shops, stone
 * combining, the volume screen and the SMS purchase screens all read and change these same fields.
 */
package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Game canvas: shared fonts, state flags and counters, text and colour tables,
// and the image and menu fields.
public class GameCanvas extends FullCanvas implements Runnable {

	boolean initialized = false;
	/**
	 * On screen 18 this makes the direction keys set actionPending when selectedIndex matches
	 * their pair. It also keeps the menu, OK and talk keys from acting and hides the soft key
	 * labels. updateWorld clears it ten ticks after actionPending is set.
	 */
	boolean busy = false;
	/**
	 * Screen to return to when a menu or timed message closes. The open* methods copy screenState
	 * here before switching, and resetState and screens 5, 6 and 33 read it back. On screen 33 a
	 * value of 0 or -1 means the main menu is loaded instead.
	 */
	static byte nextState;
	/**
	 * Current screen, which update, updateWorld, renderFrame and drawSoftKeys all switch on. It is
	 * -1 until loadResources sets 0 for the splash. Other values used here include 1 main menu, 2
	 * loading, 3 help text, 5 and 6 slot lists, 7 party menu, 15 battle, 18 map walking, 23 camera
	 * pan, 33 volume, and 110 to 125 for the purchase screens.
	 */
	public static byte screenState = -1;
	static byte gameStage = 0;

	// System fonts: small, medium and large, all plain
	public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
	public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font FONT_TITLE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// 全局单行字高
	static final int fontHeight = smallFont.getHeight();

	/**
	 * Text block drawn as the current description in menus and on screen 20. While it is not null,
	 * updateWorld calls its update every tick.
	 */
	Army currentScene;
	Thread gameThread;
	/**
	 * Music object. playSceneMusic replaces it, the volume screen restarts it at new levels, and
	 * both hideNotify and a volume of 0 drop it to null.
	 */
	public static MainMenu player;

	/**
	 * ParticleEffect objects. updateWorld updates each one and removes the finished ones, and
	 * renderFrame paints them over the world layer.
	 */
	Vector effects = new Vector(20);
	byte[] equipSlots = new byte[]{-1, -1, -1, -1, -1};
	/**
	 * Reveal stage of the current dialog page in drawDialog: 0 types the first line, 1 shows it
	 * and types the second, and 2 shows both.
	 */
	byte pageMode;
	byte chapter = 1;
	/**
	 * Party menu tab from 0 to 5. It picks what drawMenuScreen draws and what buildInfoPanel
	 * fills, and left and right wrap it round from 0 to 5.
	 */
	static byte currentTab = 0;
	/**
	 * Picks which of two button frames drawDetailPanel lights: 0 the left button, 1 the right.
	 */
	byte animFrame;
	/**
	 * Volume step from 0 to 4, used as an index into percentSteps. At 0 there is no sound and no
	 * player. It is stored with allStoriesUnlocked in the GameSet record.
	 */
	static byte musicVolume;
	int stepCount;
	public static String resourceText;
	/**
	 * Coins that addScore grants at combo milestones, kept in saves; screen 125 shows the count.
	 */
	public static int money;
	/**
	 * Raised by one on each addScore call; screen 125 shows it and saves keep it.
	 */
	public static int comboCount;
	final int baseY = 2;
	static int panelX;
	static int panelY;
	static int panelWidth;
	static int panelHeight;
	static int frameCount2;
	static int timer;

	// Translucent ARGB colours
	static int panelColor = -1996496005;
	static int shadowColor = -2013265920;
	static int highlightColor = -1996496004;
	/**
	 * Target frame time in ms, which run fills by sleeping. It also serves as the per-tick step
	 * for cooldowns and timed screens, where a value of 1 is replaced by baseValue so a step is
	 * never just 1.
	 */
	static int frameDelay;
	static int baseValue = 50;

	/**
	 * Vertical offset of the help text in pixels. It is 0 at the top and grows more negative as
	 * the text scrolls up.
	 */
	int scrollOffset = 0;
	/**
	 * Margin taken off the 240 px width when help text is wrapped, so each line gets 180 px.
	 */
	int cursor = 60;
	/**
	 * Characters of the line being typed in drawDialog. It goes back to 0 when a line finishes or
	 * a page turns.
	 */
	int charIndex2;
	int prevMenuIndex;
	/**
	 * Main menu selection from 0 to 6. drawOptionMenu also uses it as the row it cuts from
	 * dialogImage.
	 */
	int menuIndex;
	/**
	 * Cycles 0 to 4 on screen 10 and lowers the page arrow in drawDialog by that many pixels.
	 */
	int blinkTimer;
	/**
	 * Timeout in ms for screens 11 and 24. Above 0 the screen closes by itself once bonusCounter
	 * reaches it; at 0 or less it waits for a key.
	 */
	int exp;
	/**
	 * Milliseconds spent so far on screen 11 or 24, compared with exp; resetState sets it back to
	 * 0.
	 */
	int bonusCounter;
	/**
	 * Index of the first dialogLines2 line on the current page. A page shows two lines, so it
	 * steps by 2.
	 */
	int lineIndex = 0;
	int pageCount;
	int waitTime;
	/**
	 * Counts from 0 to dirY - 1 once per world tick, then wraps to 0.
	 */
	byte currentPage2;
	byte dirY;
	int colIndex;

	int bagSize;
	int money2;
	/**
	 * Set when walk had to slide the hero with movePlayer. It is cleared when the hero walks
	 * freely or when any key is released.
	 */
	boolean isFighting;
	/**
	 * Set when the hero's next step touches an entity of type 2 or 3, whose name goes to
	 * blockerName. Screen 18 then lets the choose key run that entity's script.
	 */
	boolean blocked;
	/**
	 * Set when a moving entity of type 1, 2, 3 or 6 runs into the hero without starting an
	 * encounter. It is cleared once that entity can move again.
	 */
	boolean blockedByUnit;
	/**
	 * Set on the first touch between the hero and a type 1 entity while scripts are idle (mode 5).
	 * From then on isPassable refuses every hero step until the flag is cleared.
	 */
	boolean heroEncounterFlag;
	/**
	 * While set, renderFrame paints the battle over a black screen and updateWorld moves no
	 * actors.
	 */
	static boolean inBattle;
	/**
	 * True once the current dialog page is fully shown, so the next choose key turns the page
	 * instead of finishing the reveal.
	 */
	boolean isDialogOpen;
	boolean exitRequested;
	/**
	 * Set when the help text has auto-scrolled to its end; after that, charIndex drives the
	 * scrolling.
	 */
	boolean isPaused;
	/**
	 * Help scroll direction once paused: 1 scrolls back up, 2 scrolls down, 0 stops. Releasing a
	 * key on screen 3 sets it to 0.
	 */
	int charIndex = 0;
	int rowIndex;
	boolean isConfirming;
	/**
	 * In the party menu, true once focus has moved from the tab strip into the tab's content.
	 * handleKeyAction then sends keys to the content instead of switching tabs.
	 */
	boolean animating;
	boolean showDetail;
	boolean clearBackground;
	/**
	 * Walking requests set on screen 18 and read by handleKeys. Up sets holdUpRight (walk 0), down
	 * sets holdDownLeft (walk 1), left sets holdUpLeft (walk 2) and right sets holdDownRight (walk
	 * 3). The loop clears all four when any key is released.
	 */
	static boolean holdUpRight;
	static boolean holdDownLeft;
	static boolean holdUpLeft;
	static boolean holdDownRight;
	/**
	 * Stored in the GameSet record. While it is false, startGame opens purchase item 6, and both
	 * declining that item and a failed send return to the title.
	 */
	static boolean allStoriesUnlocked;

	public static String systemText;
	/**
	 * Text that renderFrame slides in at the top right of the world screens; null hides it.
	 */
	String bannerText;
	/**
	 * Name line drawn above the dialog box, next to the portrait when backgroundImage is set.
	 */
	String helpText;
	/**
	 * Text shown again after a choice on screen 101, once the chosen index is stored in the
	 * optionIndex script variable.
	 */
	String currentTitle;
	String currentMap;
	String savedMapName;
	/**
	 * When a scripted walker with this name finishes its steps, the message box is reset to mode
	 * 3.
	 */
	String lastSceneName;
	/**
	 * Entries of the choice list that openListMenu builds.
	 */
	String[] listItems;
	/**
	 * Help text after wrapText; drawHelpText draws one line every fontHeight + 4 pixels.
	 */
	String[] menuItems;
	/**
	 * Wrapped dialog text, shown two lines at a time on screen 10.
	 */
	static String[] dialogLines2;
	static String[] itemNames2;
	/**
	 * Where the help screen goes on exit: true returns to the main menu (screen 1), false to the
	 * party menu (screen 7).
	 */
	private boolean menuOpen;

	// 操作说明与关于
	static final String[] infoTexts = { " \n\n\n\n\n\n\n- 操作方法 -\n人物移动：\n    导航键 及 2,4,6,8键\n    或1,3,7,9,键\n\n游戏菜单及确定：\n    左软键\n\n取消：\n  右软键\n\n对话：\n数字键5及确定键", " 魔盒传奇\n发行商：示例发行商\n开发商：示例开发商\n客服电话：555-0100" };

	/**
	 * Text of the current quest, shown by showMessage(4) and kept in saves.
	 */
	static String questText = "暂无任务";
	static String taskDetail = "暂无任务";
	static final String[] soundLabels = {"音效："};
	/**
	 * Volume percent for each musicVolume step, in quarters from 0 to 100.
	 */
	static final byte[] percentSteps = {0, 25, 50, 75, 100};

	/**
	 * Eighteen stones, three tiers for each of six elements, so index = element * 3 + tier.
	 * combineItems, the stone list and elementMatrix all use these indexes.
	 */
	static final String[] elementNames = { "地之本", "地之意", "地之极", "水之本", "水之意", "水之极", "火之本", "火之意", "火之极", "金之本", "金之意", "金之极", "光之本", "光之意", "光之极", "暗之本", "暗之意", "暗之极" };

	/**
	 * Parallel to elementNames. Both arrays must keep the same 18 entries in the same order.
	 */
	static final String[] elementDescriptions = { "初级的地属性魔石，具有低级的属性能力。可以由100个地属性的魔石晶体碎片合成。", "中级的地属性魔石，中等属性能力，由1枚地之本和320个地属性的魔石晶体碎片合成。", "高级的地属性魔石，具有较高的属性能力，由1枚地之意和600个地属性的魔石晶体碎片合成。", "初级的水属性魔石，具有低级的属性能力。可以由100个水属性的魔石晶体碎片合成。", "中级的水属性魔石，中等属性能力，由1枚水之本和320个水属性的魔石晶体碎片合成。", "高级的水属性魔石，具有较高的属性能力，由1枚水之意和600个水属性的魔石晶体碎片合成。", "初级的火属性魔石，具有低级的属性能力。可以由100个火属性的魔石晶体碎片合成。", "中级的火属性魔石，中等属性能力，由1枚火之本和320个火属性的魔石晶体碎片合成。", "高级的火属性魔石，具有较高的属性能力，由1枚火之意和600个火属性的魔石晶体碎片合成。", "初级的金属性魔石，具有低级的属性能力。可以由100个金属性的魔石晶体碎片合成。", "中级的金属性魔石，中等属性能力，由1枚金之本和320个金属性的魔石晶体碎片合成。", "高级的金属性魔石，具有较高的属性能力，由1枚金之意和600个金属性的魔石晶体碎片合成。", "初级的光属性魔石，具有低级的属性能力。可以由230个光属性的魔石晶体碎片合成。", "中级的光属性魔石，中等属性能力，由1枚光之本和500个光属性的魔石晶体碎片合成。", "高级的光属性魔石，具有较高的属性能力，由1枚光之意和1000个光属性的魔石晶体碎片合成。", "初级的暗属性魔石，具有低级的属性能力。可以由300个暗属性的魔石晶体碎片合成。", "中级的暗属性魔石，中等属性能力，由1枚暗之本和700个暗属性的魔石晶体碎片合成。", "高级的暗属性魔石，具有较高的属性能力，由1枚暗之意和1200个暗属性的魔石晶体碎片合成。" };

	/**
	 * One shard name per element group; the shard counts themselves sit at itemCounts2[48 +
	 * group].
	 */
	static final String[] shardNames = { "地属性魔石碎片", "水属性魔石碎片", "火属性魔石碎片", "金属性魔石碎片", "光属性魔石碎片", "暗属性魔石碎片" };

	/**
	 * Slot labels for the save and load lists, rebuilt by loadSaveSlot from each record's map
	 * name.
	 */
	static String[] propNames = new String[3];
	static String[] saveLabels = { "存档一：", "存档二：", "存档三：" };

	static final String[] EQUIP_SHOP_MENU = { "购买装备", "卖出装备" };
	static final String[] ITEM_SHOP_MENU = { "购买道具", "卖出道具" };

	static final String[] BUY_MENU = { "购买", "说明", "取消" };
	static final String[] SELL_MENU = { "卖出", "说明", "取消" };
	static final String[] EQUIP_MENU = { "选择装备", "卸下装备" };
	static final String[] undoErrors = { "撤退失败！", "无法撤退！" };
	static final String[] EXP_BONUS_NAMES = { "双倍战斗经验奖励", "四倍战斗经验奖励" };
	static final String[] COIN_MENU = { "如何获得UI币", "UI币的作用", "UI币数量", "已发送短信", "返回" };
	/**
	 * Entries of the purchase detail list: index 0 buys, 1 describes and 2 goes back, matching the
	 * inner cases of screen 115.
	 */
	static final String[] pageMenuItems = {"获取", "说明", "返回"};

	/**
	 * One top-tier stone per element, in the same element order as elementNames. The last two
	 * entries sit at indices 6 and 7.
	 */
	static final String[] STONE_SHOP_MENU = { "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "说明", "返回" };
	static final String[] FLY_MENU = { "永久开启御剑飞仙", "说明", "暂不开启" };
	static final String[] ENTER_MENU = { "进入", "说明", "离开" };
	static final String[] EXP_BONUS_DESCRIPTIONS = { "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！" };
	static final String[] EXP_BONUS_RESULTS = { "经验已调整为初始设定值的2倍，请继续游戏", "经验已调整为初始设定值的4倍，请继续游戏" };

	static boolean isFirstRun = true;
	/**
	 * Category chosen on screen 114; screen 115 uses it to map its entries to purchase items.
	 */
	int bonusAmount;
	/**
	 * Price per message, put into the price line that openShopMenu and openReviveMenu build.
	 */
	int hp = 1;
	/**
	 * Purchase item from 0 to 21, set by selectSmsItem. It indexes npcNames and npcDialogs and
	 * picks the reward on screen 110.
	 */
	byte actionCode;
	/**
	 * Experience purchase level: 0 none, 1 after item 0 succeeds, 2 after item 1. openRewardMenu
	 * labels its entry from it, category 1 offers the next item by it, and saves keep it.
	 */
	byte difficulty;
	/**
	 * Money purchase level: 1 after item 2 succeeds and 2 after item 3. While it is 0, category 0
	 * offers item 3.
	 */
	int coinBonus;
	boolean hasGiftPack = true;

	/**
	 * Price line text, built when the purchase detail and revive menus open.
	 */
	String currentMapName;
	/**
	 * Purchase titles indexed by actionCode. With npcDialogs (same 22 entries, same order) they
	 * form the text of screen 110, and the indexes match the cases there.
	 */
	String[] npcNames = new String[]{"开启2倍经验", "开启5倍经验", "开启2倍金钱掉落", "开启5倍金钱掉落", "开启大礼包", "开启永久飞毯", "开启游戏全剧情", "使用一击必杀", "全角色等级提升2级", "购买《骑士》幸福大礼包", "短信复活", "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "购买木板", "购买遇敌开关功能", "购买金币", "开启传送门", "开启智力宝箱"};
	String[] npcDialogs = new String[]{"将战斗经验调整为2倍！", "将战斗经验调整到5倍！", "将金钱掉落调整到2倍！", "将金钱掉落调整为初始设定值的5倍！", "将荣获超值大礼包", "开启开启永久飞毯的功能", "开启游戏的所有剧情", "使用一击必杀瞬间消灭所有怪物~", "所有角色提升2个等级", "随机得到5个物品道具", "全体队员满状态复活继续战斗", "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "购买木板2块", "购买遇敌开关功能可随时设置是否战斗", "一次购买金币（20000G）", "传送回魔法镇", "开启智力宝箱，得到宝箱中的配方"};

	// 渠道代号
	public static int channelId = 1;
	/**
	 * Purchase text wrapped to 200 px, paged by drawOptionList.
	 */
	String[] messageLines;
	/**
	 * Passed as the message argument of every SmsSender call on screen 110.
	 */
	String lastMessage = "";

	int helpOffset;
	/**
	 * Track that playSceneMusic(1) plays.
	 */
	static String bgmPath;
	/**
	 * Splash images shown in turn on screen 0; loadImages2 drops them.
	 */
	Image bgImage;
	Image bgImageB;
	/**
	 * Full-screen cover drawn behind the main menu; restart drops it and loadImages2 loads it
	 * again.
	 */
	Image buttonImage;
	Image bgImage2;
	static Image logoImage;
	static Image arrowDownImage;
	static Image backImage2;
	Image itemSlot;
	Image buttonImage2;
	Image backgroundImage;
	/**
	 * Strip of 16 px tile columns; drawTiledPanel picks a column to fill panel interiors.
	 */
	static Image tileImage;
	/**
	 * Frame image for the dialog box; drawTiledPanel insets by 4 px instead of 3 when given this
	 * image.
	 */
	static Image battleImage;
	/**
	 * Frame image used by the help page, the detail panel and the info box.
	 */
	static Image bannerImage;
	static Image cornerImage;
	final int homeX;
	/**
	 * Bars that updateWorld shrinks by 20 px per tick down to 0 on party menu tabs 1 to 3. Both
	 * constructor and menu exit start them at 85 for a panel 176 wide.
	 */
	int barWidth;
	int barHeight;
	/**
	 * Kept in step with the camera during the screen 23 pan, and stored in saves.
	 */
	int barX;
	int barY;
	static short[] npcIds;
	/**
	 * Enemy table rows, enemyColumns ints each. startGame also reads rows 0 to 2 as the party's
	 * starting stats.
	 */
	static int[][] armParams;
	/**
	 * Item table rows, armColumns shorts each. Column 1 is a role id (99 fits every role) and
	 * column 2 the kind: 0 to 3 and -1 are equipment slots, 4 and up are usable items. Column 6 is
	 * the level needed, and columns 7 to 11 hold the amounts that equipping or using applies.
	 */
	static short[][] armData;
	int armCount;
	static byte enemyColumns = 7;
	static byte armColumns = 13;
	static byte skillColumns = 9;
	/**
	 * Tick counter shared by several screens, each with its own range: splash 0 to 40, menus 0 to
	 * 8, loading stripes 0 to 60 and world screens 0 to 3.
	 */
	static int frameCounter;
	Image dialogImage;
	Image arrowImage;
	/**
	 * Current tile map. enterMap builds it once and then reloads it for each later map.
	 */
	TileMap map;
	static int giftCounter = 0;
	/**
	 * The player-controlled Hero. enterMap puts it first in both entities and heroes.
	 */
	static Hero heroActor;
	/**
	 * Every actor on the current map. They are drawn in depth order and checked by isPassable and
	 * canPlaceEntity.
	 */
	static Vector entities = new Vector(40);
	/**
	 * The party, with the player's Hero at index 0; members at 1 and 2 follow it through
	 * heroTrail.
	 */
	static Vector heroes = new Vector(3);
	/**
	 * Hero objects waiting to come back. updateWorld restores one to state 1 after 60 s, with the
	 * time spent in the party menu set aside in timeOffset.
	 */
	static Vector activeEffects = new Vector(20);
	/**
	 * Map scroll offsets, zero or negative, so that screen position = world position + camera.
	 * centerCamera keeps them within the map.
	 */
	static int cameraX;
	static int cameraY;
	/**
	 * Name of the running script; saves keep it and loading passes it back to messageBox.load.
	 */
	String sceneName;
	/**
	 * While set, every direction test returns false.
	 */
	static boolean inputLocked;
	/**
	 * Name of the entity that blocks the hero or that the hero bumped; the choose key on screen 18
	 * runs that entity's script.
	 */
	String blockerName;
	/**
	 * Name of the type 1 entity whose encounter script was started.
	 */
	String encounterName;
	boolean isAnimating;
	boolean flashing;
	boolean hitWall;
	/**
	 * Ticks left of the screen flash; renderFrame fills the screen white on even values.
	 */
	int flashTimer;
	/**
	 * Tile index under the hero's centre at the last walk call.
	 */
	int lastCellIndex;
	/**
	 * Camera and hero position as loaded from the last save.
	 */
	int savedPlayerX;
	int savedPlayerY;
	int savedHeroX;
	int savedHeroY;
	byte savedHeroDirection;
	int savedCameraX;
	int savedCameraY;

	static Random random = new Random();

	/**
	 * Each group holds the matching name from HERO_SPRITES, in the same order. FLIGHT_ANIMATIONS
	 * pairs with FLIGHT_SPRITES the same way.
	 */
	static final String[][] HERO_ANIMATIONS = {{"r011"}, {"r0031"}, {"r0021"}};

	static final String[] HERO_SPRITES = {"r011", "r0031", "r0021"};
	static final String[] FLIGHT_SPRITES = {"ft_2", "ft_1"};
	static final String[][] FLIGHT_ANIMATIONS = {{"ft_2"}, {"ft_1"}};

	// 道具名与道具描述
	static String[] itemNames;
	static String[] itemDescriptions;

	// RGB colours
	static int orangeColor = 16748838;
	static int colorGreen = 65280;
	static int blueColor = 255;
	static int whiteColor = 16777215;
	static int blackColor = 0;
	static int colorYellow = 16776960;
	static int colorRed = 16711680;

	/**
	 * Nine values per member. 0 and 1 are current values capped by the maxima at 6 and 7, 2 to 4
	 * are further stats, 5 is a gauge capped at 100 and 8 is the level.
	 */
	static int[][] heroStats = new int[3][9];
	/**
	 * Per member, [0] is the experience gathered and [1] the amount set by upgradeSkill. A new
	 * game starts every member at 0 and 1.
	 */
	static long[][] expNeeded = new long[3][2];
	boolean[][] skillLearned;
	/**
	 * Names and ids of extra party members. Entries start at index 1, because index 0 is the hero.
	 */
	String[] memberNames;
	int[] memberIds;
	/**
	 * Gold. A new game starts with 5500, the shop adds and subtracts it, and saves keep it.
	 */
	int coins = 500;
	/**
	 * Last nine hero positions as x, y and direction, newest first. onHeroMoved shifts it and
	 * places member i on row 4 * i.
	 */
	int[][] heroTrail = new int[9][3];
	/**
	 * Selected party member in the menus, used as an index into heroes and the per-member tables.
	 */
	byte dirFacing;
	/**
	 * Selected row in the usable item list and the equipment slot for dialogMenu; on tab 4, up and
	 * down cycle it from 0 to 5.
	 */
	byte animFrame2;
	int[][] equipStats;
	int[][] itemStats;

	/**
	 * Equipped item index per member and slot, -1 for an empty slot; stat bonuses use slots 0 to
	 * 4.
	 */
	static byte[][] equipTable = new byte[3][6];
	/**
	 * Items that fit the current slot, from findArmorIndexes. Entry k + 1 of the equip list is
	 * armorList[k], and entry 0 unequips.
	 */
	byte[] armorList;
	byte[] itemTypes;
	byte itemIndex;
	/**
	 * Indexes of the usable items owned, from findAvailableUnits; null when there are none.
	 */
	static byte[] usableItems;
	/**
	 * Count owned of each item index. Entries 48 to 53 hold the shard pools that combineItems
	 * spends.
	 */
	static int[] itemCounts2;
	/**
	 * Spare count of each item, owned minus equipped, as set by computeAvailableCounts.
	 */
	static int[] armLevel;
	/**
	 * Count of each of the 18 stones, in elementNames order.
	 */
	static int[] elementMatrix = new int[18];
	/**
	 * Maps shop goods index to item index. startGame also writes its first entries while
	 * collecting indexes 33 to 47.
	 */
	static byte[] armType;
	/**
	 * Shop price by goods index; buying subtracts it from coins and selling adds it.
	 */
	static int[] armValue;
	/**
	 * Item indexes from 33 to 47 whose column 4 is 0, as collected by startGame.
	 */
	static int[] availableKeys;

	/**
	 * Weather mode for renderFrame: 0 none, while 1 and 2 spawn different particle bursts every
	 * eighth frame.
	 */
	int bootStep;
	/**
	 * Particles per burst.
	 */
	int loadStep;
	Image[] particleFrames;
	boolean mapReady;

	/**
	 * Signed pixels left to pan on screen 23, along x here and along y in loadTotal.
	 */
	int loadProgress;
	int loadTotal;
	/**
	 * Pan step per tick on screen 23.
	 */
	int loadIndex;

	/**
	 * Picks which purchase item category 5 offers: 0 gives item 6, 1 gives item 7. It is reset on
	 * a new game and kept in saves.
	 */
	static int loadCounter = 0;

	/**
	 * Choice list of screen 101; the choice goes to the optionIndex script variable.
	 */
	SelectionList buttonMenu;
	/**
	 * List shown on screen 20; OK drops it and returns to the map.
	 */
	SelectionList confirmDialog;
	/**
	 * Volume list of screen 33; updateVolumeLabel rewrites its only entry.
	 */
	SelectionList battleMenu;
	SelectionList shopMenu;
	/**
	 * Save list of screen 6, labelled from propNames; loadSlotMenu is its load counterpart on
	 * screen 5.
	 */
	SelectionList saveSlotMenu;
	SelectionList loadSlotMenu;
	/**
	 * Combine, describe and cancel options for one stone (screen 102).
	 */
	SelectionList composeMenu;
	/**
	 * List of the 18 stones (screen 103).
	 */
	SelectionList itemMenu;
	SelectionList sellMenu;
	/**
	 * Purchase category list of screen 114.
	 */
	SelectionList dialogPanel;
	/**
	 * Purchase detail list of screen 115.
	 */
	SelectionList confirmMenu2;
	/**
	 * Revive choice list of screen 116.
	 */
	SelectionList bonusMenu;
	/**
	 * Coin info list of screen 125.
	 */
	SelectionList endPanel;
	/**
	 * Menu of screen 9; choosing entry 0 equips the selected item.
	 */
	SelectionList dialogMenu;
	SelectionList taskMenu;
	MessageBox messageBox;
	FightScene fightScene;
	ImageSet shop;

	/**
	 * Images and animations keyed by resource path. loadImage stores only action (type 3) images
	 * here, and clearGame and releaseResources empty it.
	 */
	public static Hashtable imageCache = new Hashtable();
	/**
	 * When false, row 2 is skipped as tab 4 cycles animFrame2.
	 */
	boolean equipLocked;
	boolean questDone;
	/**
	 * Bought encounter switch. Once it is owned, category 10 toggles enemyToggleOn instead of
	 * offering the purchase.
	 */
	boolean enemyToggleOwned = false;
	/**
	 * While on, the encounter count stops and type 1 entities neither block nor start encounters.
	 * Flight turns it on as well.
	 */
	boolean enemyToggleOn = false;
	/**
	 * Steps counted toward the next encounter limit, which is encounterBaseSteps plus a jitter
	 * drawn from encounterJitterRange.
	 */
	int encounterSteps = 0;
	int encounterJitter = 0;
	int encounterBaseSteps = 50;
	int encounterJitterRange = 30;
	/**
	 * Set by keyReleased on the event thread and consumed once per frame by run, so release
	 * handling happens on the loop thread.
	 */
	static boolean keyReleasePending = false;
	int releasedKey = 0;

	/**
	 * Frame sheet that drawFrame cuts 8 px cells from; the colour index picks the column.
	 */
	Image backgroundImage2;
	/**
	 * One name image per party member.
	 */
	Image[] classIcons;
	/**
	 * One portrait image per party member, drawn on each card.
	 */
	Image[] digitImages;
	/**
	 * Strip of ten digit glyphs read by drawNumber.
	 */
	Image digitImage;
	/**
	 * Image drawn between a current value and its maximum.
	 */
	Image enemyImage;
	/**
	 * Tab strip of six cells, used for the tabs not selected.
	 */
	Image bossImage;
	/**
	 * Tab strip of six cells, used for the selected tab.
	 */
	Image petImage;
	/**
	 * Five-frame strip over the selected tab, stepped by fadeLevel.
	 */
	Image sparkImage;
	Image armorImage;
	Image bulletImage;
	Image arrowImage2;
	Image iconImage;
	/**
	 * Tile repeated over the whole party menu background.
	 */
	Image backgroundTile;
	Image backImage;

	/**
	 * Fill colours for drawFrame, chosen by the same index that picks the frame's cell column;
	 * member cards use 1 + member index.
	 */
	static int[] colorPalette = new int[]{11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
	static int menuX = 15;
	static int menuY = 15;
	static int boxWidth = 215;
	static int boxHeight = 35;
	/**
	 * Frame of sparkImage, cycling 0 to 4 once per paint.
	 */
	static int fadeLevel = 0;
	static int margin = 15;
	static int panelTop = 65;
	static int bottomEdge = 240;
	/**
	 * Flips between 0 and 1 on each paint to blink the selection frame.
	 */
	static int blinkState=0;
	/**
	 * Tab 1: true while editing a member's equipment instead of choosing a member.
	 */
	boolean isSkillMode;
	/**
	 * Tab 1 editing: false while moving over the slots (equipMenu), true while choosing from the
	 * item list (equipPanel).
	 */
	boolean equipArmorMode = false;
	/**
	 * Tab 4: false lists the main quests, true the side quests.
	 */
	boolean busyFlag;
	/**
	 * While set, onHeroMoved leaves party members where they are; the end of a scripted hero walk
	 * clears it.
	 */
	static boolean isDrawingMap = false;
	/**
	 * Puts the dialog portrait on the left instead of the right.
	 */
	static boolean flipLayout = false;
	SelectionList equipPanel;
	SelectionList equipMenu;
	Army descPanel;
	/**
	 * Tab 5 entries; each index matches a case in the tab 5 branch of handleKeyAction.
	 */
	String[] areaNames = new String[]{"返回游戏", "读取进度", "储存进度", "音量设置", "游戏帮助", "回主菜单"};

	/**
	 * Main quest names read from mission.tbd; armorNames holds each one's detail text at the same
	 * index.
	 */
	public static String[] missionNames;
	public static String[] armorNames;
	public static String[] accessoryNames;
	public static String[] altTaskNames;
	public static String[] sideMissionTexts;
	public static String[] activeAltDetails;
	/**
	 * Main quest state per mission: 0 hidden, while 1 and 2 are listed with different colour tags.
	 */
	public static int[] expTable;
	/**
	 * Side quest state per entry, with the same values as expTable.
	 */
	public static int[] altTaskStates;
	/**
	 * Cursor value at the last description rebuild. Panels rebuild the description only when the
	 * cursor differs from it.
	 */
	int lastSelection = 0;
	/**
	 * True while the hero uses the flight sprite; enterMap keeps it across maps.
	 */
	public static boolean flightMode = false;
	/**
	 * When false, the flight key only shows a message; enterMap sets it back to true.
	 */
	public static boolean restoreFlight = true;

	public static String[] tips = new String[]{"别在我的坟前哭。脏了我轮回的路。", "我这人从不记仇,一般有仇当场我就报了。", "人物有不同的性格，性格相克会影响互相的攻击力和防御力。", " 怒气值可通过战斗获得，也可以从商人那里购买怒气丸来获得怒气。", "张小盒性格的改变会让整个团队的战斗力发生相应改变。", "做支线任务可以获得飞毯、技能等各种奖励。不要错过哦！", "性格值可以购买勇气汉堡和寂寞可乐来改变。", "每一个成功的奥特曼背后，都有一个默默挨打的小怪兽。", "人生就像刷牙，一手握着杯具，一手握着洗具。", "英雄不问出路，流氓不看岁数。", "80后的重要任务是制造08后。"};
	/**
	 * Index of the tip chosen by pickRandomTip.
	 */
	public static int frameCount = 0;
	/**
	 * Text block of the chosen tip, drawn on the loading screen and on screen 24.
	 */
	public static Army mapLoader;
	/**
	 * Image centred on screen 24; resetState drops it.
	 */
	public static Image cursorImage;
	/**
	 * While set, the world screens skip the map and sprites.
	 */
	public static boolean hideWorld = false;
	/**
	 * Adds a fourth category to the purchase category list.
	 */
	public static boolean extraFlagA = false;
	/**
	 * Flight has been bought; without it the flight key does nothing but possibly show a message.
	 */
	public static boolean extraFlagB = false;
	/**
	 * Banner slide position. renderFrame adds 2 per paint up to 500, and update resets it to minus
	 * the text width after 50 idle frames on screen 18.
	 */
	public static int bannerX = -60;
	/**
	 * Frames without input on screen 18; any input there sets it back to 0.
	 */
	public static int bannerTimer = 0;
	/**
	 * Set by a direction key whose pair matches selectedIndex while busy.
	 */
	public boolean actionPending;
	public int selectedIndex = -1;
	/**
	 * Lines shown per page on screen 110, computed by selectSmsItem.
	 */
	int charsPerLine;
	/**
	 * Current page on screen 110, from 0 to cursorLimit.
	 */
	int textScroll;
	/**
	 * Last page index on screen 110.
	 */
	int cursorLimit;
	/**
	 * Picks the second sprite set for the hero, both walking and in flight.
	 */
	static boolean altSkin;
	String leftSoftKey;
	String rightSoftKey;
	/**
	 * Summary that grantGiftPack builds and screen 110 shows after the gift pack purchase.
	 */
	String footerText;
	int actionTimer;
	/**
	 * Read with appKey from one resource by loadPortInfo, and passed to every SmsSender call.
	 */
	public String deviceId;
	public String appKey;
	/**
	 * Text appended to every purchase description on screen 110.
	 */
	public String descText;
	boolean eventEncounterFlag;
	SelectionList itemMenu2;
	Object lastEncounter;
	String bgName;

    /**
     * Builds the helpers, sets the panel layout, starts the loop thread, and then reads the data
     * tables and the first images.
     */
    public GameCanvas() {
        // Runs before any SelectionList is built below.
        this.initFields();
        this.initTables();
        // fightScene must exist before loadSkillTable, which sizes its roleSkills.
        this.messageBox = new MessageBox(this);
        this.fightScene = new FightScene(this);
        this.shop = new ImageSet(this);
        // Panel box used by the item list and the detail panels: x 32, y 56, 176 by 208.
        frameCount2 = 56;
        timer = 96;
        panelX = 32;
        panelY = 56;
        panelWidth = 176;
        panelHeight = 208;
        // horizontal centre of the panel, shifted a little to the left
        int center = (panelWidth >> 1) - 3;
        // With panelWidth 176 all three start at 85 (176 / 2 - 3).
        this.homeX = center;
        this.barHeight = center;
        this.barWidth = center;
        frameDelay = baseValue;
        // The loop starts here, so it runs while the tables below are still being read on this
        // thread.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.loadItemTable();
        this.loadNpcTable();
        this.loadEnemyTable();
        this.loadSkillTable();
        this.loadMissionTable();
        // loadResources goes last; its screenState of 0 starts the splash count in updateWorld.
        this.loadResources();
    }

    // Hands the canvas to the lists that call back into it.
    void initFields() {
        SelectionList.game = this;
    }

    // Reads the SMS address and command and the offer text that the purchase screens use.
    void initTables() {
        this.loadPortInfo();
        this.loadDescText();
    }

    /**
     * Whole seconds since startMillis. The division truncates, so 59 999 ms gives 59.
     */
    long elapsedSeconds(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000L;
    }

    /**
     * Reads the GameSet record: a volume byte, then the story flag. With no record, volume is 0
     * and the flag off. Music starts only for a nonzero volume, and errors go to
     * DrawUtil.handleException.
     */
    void loadSettings() {
        try {
            int n2;
            RecordStore recordStore = RecordStore.openRecordStore("GameSet", true);
            if (recordStore.getNumRecords() > 0) {
                byte[] arrby = recordStore.getRecord(1);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrby);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                musicVolume = dataInputStream.readByte();
                allStoriesUnlocked = dataInputStream.readBoolean();
            } else {
                musicVolume = 0;
                allStoriesUnlocked = false;
            }
            recordStore.closeRecordStore();
            n2 = musicVolume > 0 ? 1 : 0;
            if (n2 != 0) {
                playSceneMusic(1);
            }
        }
        catch (Exception ex) {
            DrawUtil.handleException(ex);
        }
    }

    /**
     * Writes the same two values as one record. It overwrites record 1 when there is one and adds
     * it otherwise, so the store keeps a single record.
     */
    void saveSettings() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("GameSet", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(musicVolume);
            dataOutputStream.writeBoolean(allStoriesUnlocked);
            byte[] arrby = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, arrby, 0, arrby.length);
            } else {
                recordStore.addRecord(arrby, 0, arrby.length);
            }
            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            DrawUtil.handleException(ex);
        }
    }

    /**
     * Stops and drops the music when the canvas is hidden, if sound is on.
     */
    protected void hideNotify() {
        if (musicVolume != 0) {
            player.stop();
            player = null;
        }
    }

    /**
     * Builds a fresh player through playSceneMusic when the canvas is shown again, if sound is on.
     */
    protected void showNotify() {
        if (musicVolume != 0) {
            playSceneMusic(1);
        }
    }

    /**
     * Reads /item.tbd: an int row count, then per row the id short, the name, shorts for columns 1
     * to 12 and the description. It also sizes every per-item array to that count, and a read
     * error leaves the later rows unset.
     */
    void loadItemTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
            // The row count sizes itemCounts2, which fixes how many counts saves hold.
            this.armCount = stream.readInt();
            System.out.println("dev_readArmList_armNum==" + this.armCount);
            armData = new short[this.armCount][armColumns];
            itemNames = new String[this.armCount];
            itemDescriptions = new String[this.armCount];
            itemCounts2 = new int[this.armCount];
            armLevel = new int[this.armCount];
            armType = new byte[this.armCount];
            armValue = new int[this.armCount];
            for (int i2 = 0; i2 < this.armCount; ++i2) {
                armData[i2][0] = stream.readShort();
                itemNames[i2] = stream.readUTF();
                for (int j2 = 1; j2 < armColumns; ++j2) {
                    armData[i2][j2] = stream.readShort();
                }
                itemDescriptions[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads /npc.tbd: a count, then per entry a short id, three strings and three bytes, stored in
     * parallel arrays of Sprite.
     */
    void loadNpcTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
            int n2 = stream.readInt();
            npcIds = new short[n2];
            Sprite.names = new String[n2];
            Sprite.talks = new String[n2];
            Sprite.descriptions = new String[n2];
            Sprite.types = new byte[n2];
            Sprite.groups = new byte[n2];
            Sprite.modes = new byte[n2];
            int i2 = 0;
            while (i2 < n2) {
                npcIds[i2] = stream.readShort();
                Sprite.names[i2] = stream.readUTF();
                Sprite.talks[i2] = stream.readUTF();
                Sprite.descriptions[i2] = stream.readUTF();
                Sprite.types[i2] = stream.readByte();
                Sprite.groups[i2] = stream.readByte();
                Sprite.modes[i2] = stream.readByte();
                ++i2;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads /enemy.tbd: a count, then per row the first int, the name, ints for columns 1 to 6,
     * two strings, an int value and one more string.
     */
    void loadEnemyTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
            Fighter.enemyCount = stream.readInt();
            armParams = new int[Fighter.enemyCount][enemyColumns];
            Fighter.enemyNames = new String[Fighter.enemyCount];
            Fighter.enemyDescriptions = new String[Fighter.enemyCount];
            Fighter.enemyNotes = new String[Fighter.enemyCount];
            Fighter.enemyTexts = new String[Fighter.enemyCount];
            Fighter.enemyValues = new int[Fighter.enemyCount];
            for (int i2 = 0; i2 < Fighter.enemyCount; ++i2) {
                armParams[i2][0] = stream.readInt();
                Fighter.enemyNames[i2] = stream.readUTF();
                for (int j2 = 1; j2 < enemyColumns; ++j2) {
                    armParams[i2][j2] = stream.readInt();
                }
                Fighter.enemyDescriptions[i2] = stream.readUTF();
                Fighter.enemyNotes[i2] = stream.readUTF();
                Fighter.enemyValues[i2] = stream.readInt();
                Fighter.enemyTexts[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads /skill.tbd in the same shape, with shorts and three trailing strings. It sizes the
     * per-member skill tables to the skill count, so fightScene must already exist.
     */
    void loadSkillTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
            FightScene.skillCount = stream.readInt();
            FightScene.skillTable = new short[FightScene.skillCount][skillColumns];
            this.fightScene.roleSkills = new byte[3][FightScene.skillCount];
            this.skillLearned = new boolean[3][FightScene.skillCount];
            MagicData.names = new String[FightScene.skillCount];
            MagicData.descriptions = new String[FightScene.skillCount];
            MagicData.effects = new String[FightScene.skillCount];
            MagicData.notes = new String[FightScene.skillCount];
            for (int i2 = 0; i2 < FightScene.skillCount; ++i2) {
                FightScene.skillTable[i2][0] = stream.readShort();
                MagicData.names[i2] = stream.readUTF();
                for (int j2 = 1; j2 < skillColumns; ++j2) {
                    FightScene.skillTable[i2][j2] = stream.readShort();
                }
                MagicData.descriptions[i2] = stream.readUTF();
                MagicData.effects[i2] = stream.readUTF();
                MagicData.notes[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the main quests from /mission.tbd and the side quests from /mission2.tbd. Each file is
     * an int count followed by name and detail strings, and both state arrays are sized to match
     * and start at 0.
     */
    void loadMissionTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
            int n2 = stream.readInt();
            missionNames = new String[n2];
            armorNames = new String[n2];
            expTable = new int[n2];
            for (int i2 = 0; i2 < n2; ++i2) {
                missionNames[i2] = stream.readUTF();
                armorNames[i2] = stream.readUTF();
            }
            stream.close();
            // The first stream is closed before the variable is reused, so the finally block
            // closes only the second.
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
            int n3 = stream.readInt();
            altTaskNames = new String[n3];
            sideMissionTexts = new String[n3];
            altTaskStates = new int[n3];
            for (int j2 = 0; j2 < n3; ++j2) {
                altTaskNames[j2] = stream.readUTF();
                sideMissionTexts[j2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the splash and frame images and moves to screen 0, where updateWorld counts 40 ticks
     * before loading the settings and opening the volume screen.
     */
    void loadResources() {
        bgImage = this.loadImage("logo01", 0, null);
        bgImageB = this.loadImage("logo02", 0, null);
        backImage2 = this.loadImage("back", 0, null);
        tileImage = this.loadImage("tile", 1, null);
        bannerImage = this.loadImage("bgframe", 1, null);
        arrowImage = this.loadImage("arrow_l", 1, null);
        frameCounter = 0;
        bgmPath = "/mofashijie.mid";
        screenState = 0;
    }

    /**
     * Loads only the menu images that are still null, so repeated calls reuse them. The two
     * background images are dropped. Music starts only when musicVolume is nonzero, and
     * screenState switches to 1 last.
     */
    void loadImages2() {
        bgImage = bgImageB = null;
        bgmPath = "/mofashijie.mid";
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("bg", 4, null);
        }
        if (buttonImage == null) {
            buttonImage = loadImage("cover", 0, null);
        }
        if (dialogImage == null) {
            dialogImage = loadImage("option", 0, null);
        }
        if (arrowImage == null) {
            arrowImage = loadImage("arrow_l", 1, null);
        }
        if (battleImage == null) {
            battleImage = loadImage("talkframe", 1, null);
        }
        if (bannerImage == null) {
            bannerImage = loadImage("bgframe", 1, null);
        }
        if (arrowDownImage == null) {
            arrowDownImage = loadImage("arrow_d", 1, null);
        }
        if (tileImage == null) {
            tileImage = loadImage("tile", 1, null);
        }
        if (backImage2 == null) {
            backImage2 = loadImage("back", 0, null);
        }
        if (musicVolume != 0) {
            playSceneMusic(1);
        }
        frameCounter = 0;
        isConfirming = false;
        menuIndex = 0;
        screenState = 1;
    }

    /**
     * Leaves the current game. With fromSave true it starts again from that slot; otherwise it
     * clears the script lines, resets the message box and the help scroll state, and starts a new
     * game.
     */
    void restart(boolean paramBoolean, int paramInt) {
        isConfirming = false;
        screenState = -1;
        buttonImage = dialogImage = null;
        DrawUtil.reset();
        if (paramBoolean) {
            startGame(paramBoolean, paramInt);
        } else {
            MessageBox.scriptLines = new Vector(90);
            this.messageBox.reset(3);
            scrollOffset = 0;
            isPaused = false;
            charIndex = 0;
            startGame(false, 0);
            frameCounter = 0;
        }
    }

    /**
     * Counts one call and pays coins at the 5th, 10th, 20th and 50th: +1, +2, +10 and +100. Each
     * milestone matches only once, so after 20 calls money has grown by 13 and after 50 by 113;
     * later calls pay nothing.
     */
    public static void addScore() {
        comboCount++;
        if (comboCount == 50) {
            money += 100;
        } else if (comboCount == 20) {
            money += 10;
        } else if (comboCount == 10) {
            money += 2;
        } else if (comboCount == 5) {
            money++;
        }
    }

    /**
     * Game loop that runs until exitRequested and then quits the app. Each frame does input,
     * DrawUtil.tick, world update and repaint, then sleeps for what is left of frameDelay ms.
     */
    public void run() {
        while (!exitRequested) {
            long l = System.currentTimeMillis();
            update();
            // The release is applied after update has already seen the key, so a press and release
            // within one frame still act once. Clearing the hold flags stops walking.
            if (keyReleasePending) {
                keyReleasePending = false;
                Input.release(releasedKey);
                Input.clear();
                isFighting = holdUpLeft = holdDownRight = holdDownLeft = holdUpRight = false;
                releasedKey = 0;
            }
            DrawUtil.tick();
            updateWorld();
            refreshScreen();
            l = System.currentTimeMillis() - l;
            // keep a fixed frame time
            if (l < frameDelay) {
                try {
                    // With frameDelay at 50 and a 30 ms frame, this sleeps 20 ms. A slower frame,
                    // or frameDelay of 0, skips the sleep.
                    Thread.sleep(frameDelay - l);
                } catch (Exception localException) {
                }
            }
        }
        GameMidlet.quitApp();
    }

    /**
     * Advances one tick of world state: the scene text, respawns, actor movement and animation on
     * world screens, then per-screen counters and timers, particles and the two flash timers.
     */
    void updateWorld() {
        if (currentScene != null) {
            currentScene.update();
        }
        // The message box advances only on these screens.
        switch (screenState) {
            case 0:
            case 2:
            case 15:
            case 18:
                this.messageBox.update();
                break;
            default:
                break;
        }
        // Actors move only on world screens above 9 outside battle. The excluded screens (the
        // purchase lists, the timed screens and list 20) freeze the map behind them.
        if (screenState > 9 && !inBattle && screenState != 114 && screenState != 115 && screenState != 110 && screenState != 24 && screenState != 11 && screenState != 20) {
            Hero localHero;
            // bring defeated characters back after 60 seconds
            for (int i = 0; i < activeEffects.size(); i++) {
                localHero = (Hero) activeEffects.elementAt(i);
                // deathTime + timeOffset moves the start forward by the time spent in the party
                // menu, so only time on the map counts toward the 60 s.
                if (elapsedSeconds(localHero.deathTime + localHero.timeOffset) > 60L) {
                    localHero.state = 1;
                    localHero.timeOffset = 0L;
                    activeEffects.removeElementAt(i);
                    localHero = null;
                }
            }
            if (screenState != 33) {
                // On the volume screen the paint advances frameCounter instead.
                frameCounter = frameCounter < 3 ? frameCounter + 1 : 0;
            }
            // Wraps at dirY.
            currentPage2 = currentPage2 < dirY - 1 ? (byte) (currentPage2 + 1) : 0;
            // moved is cleared every tick and set again by a step; the end of the loop uses it to
            // pick walking or standing frames.
            for (int i = 0; i < entities.size(); i++) {
                ((Hero) entities.elementAt(i)).moved = false;
            }
            // The hero walks from held keys only on screen 18, and only while scripts are idle
            // (mode 5), the hero is not in state 4 and input is unlocked, or while busy.
            if (screenState == 18 && (MessageBox.mode == 5 && heroActor.state != 4 && !inputLocked || busy)) {
                handleKeys();
            }
            // Checked again after handleKeys; when set, no actor moves this tick.
            if (inBattle) {
                return;
            }
            for (int i = 0; i < entities.size(); i++) {
                localHero = (Hero) entities.elementAt(i);
                if (localHero.cooling) {
                    // The step is frameDelay, or baseValue when frameDelay is 1. With a step of 50,
                    // a cooldown of 120 goes 70, 20, then 0, and cooling is cleared.
                    if (localHero.cooldown >= (frameDelay == 1 ? baseValue : frameDelay)) {
                        localHero.cooldown -= frameDelay == 1 ? baseValue : frameDelay;
                    } else {
                        localHero.cooldown = 0;
                        localHero.cooling = false;
                    }
                }
                // Scripted walkers take moveDir for a fixed number of steps. The hero goes through
                // walk, and the named blocker waits while scripts run. A looping walker that
                // cannot move gives back its count so it retries the step.
                if (localHero.scripted) {
                    // Post-increment, so the test sees the old count: a stepLimit of 3 allows four
                    // steps, at counts 0 to 3.
                    if (localHero.stepCount++ <= localHero.stepLimit) {
                        if (localHero.name == heroActor.name) {
                            walk(localHero.moveDir);
                        } else if (MessageBox.mode != 5 && localHero.name == blockerName) {
                            if (localHero.looping) {
                                localHero.stepCount--;
                            }
                        } else {
                            localHero.setDirection(localHero.moveDir);
                            if (isPassable(localHero)) {
                                localHero.step(localHero.direction);
                            } else if (localHero.looping) {
                                localHero.stepCount--;
                            }
                        }
                    } else if (!localHero.looping) {
                        if (localHero.name == heroActor.name && isDrawingMap) {
                            isDrawingMap = false;
                        }
                        // A non-looping walk ends here, while a looping one turns to nextDirection
                        // and starts over.
                        localHero.scripted = localHero.scriptBusy = false;
                        if (localHero.name.equals(lastSceneName)) {
                            this.messageBox.reset(3);
                        }
                    } else {
                        localHero.moveDir = localHero.nextDirection(localHero.moveDir);
                        localHero.stepCount = 0;
                    }
                } else {
                    // A roaming entity (state 1, not frozen) goes home if it has one. Otherwise it
                    // chases a visible nearby hero while no encounter runs and encounters are on.
                    // Failing both, it turns at random now and then or keeps walking.
                    if (localHero.state == 1 && !localHero.frozen) {
                        if (localHero.hasHome()) {
                            localHero.setTarget(localHero.homeX, localHero.homeY);
                            applyTurn(localHero);
                        } else if (localHero.isNear(heroActor) && localHero.canSee(heroActor) && MessageBox.mode == 5 && !heroEncounterFlag && !enemyToggleOn) {
                            // chase the hero, re-aiming at its centre every few frames
                            if (localHero.chaseTick >= localHero.chaseDelay) {
                                localHero.chaseTick = 0;
                                localHero.setTarget(heroActor.posX + (heroActor.sprite.frameWidth >> 1), heroActor.posY + (heroActor.sprite.frameHeight >> 1));
                            } else {
                                localHero.chaseTick++;
                            }
                            applyTurn(localHero);
                        } else if (DrawUtil.random(0, 20) == 0) {
                            localHero.setDirection(DrawUtil.random(0, 4));
                        } else {
                            applyTurn(localHero);
                        }
                    }
                    // State 6 keeps walking, and after waitTime ticks gets about one chance in
                    // four to turn.
                    if (localHero.state == 6 && localHero.waitTime > 0) {
                        applyTurn(localHero);
                        localHero.waitCounter++;
                        if (localHero.waitCounter >= localHero.waitTime) {
                            localHero.waitCounter = 0;
                            turnRandomly(localHero, 4);
                        }
                    }
                }
                // Walking frames only for actors that moved this tick and are not in state 4.
                if (localHero.moved && localHero.state != 4) {
                    localHero.animateWalk(localHero.direction);
                } else {
                    localHero.standStill(localHero.direction);
                }
                localHero = null;
            }
        }
        // Per-screen counters and timers, run on every screen including menus.
        switch (screenState) {
            case 0:
                // Splash: 40 ticks, then the settings load and the volume screen opens with
                // nextState 0, which leads on to the main menu.
                if (frameCounter < 40) {
                    frameCounter++;
                    break;
                }
                loadSettings();
                openSoundMenu();
                break;
            case 1:
            case 8:
                if (frameCounter < 8) {
                    frameCounter++;
                    break;
                }
                frameCounter = 0;
                break;
            case 2:
                // Loading stripes move 3 px per tick and wrap after 60, one full stripe period in
                // drawLoading.
                frameCounter += 3;
                if (frameCounter > 60) {
                    frameCounter = 0;
                }
                break;
            case 7:
                if (animating) {
                    frameCounter = frameCounter == 5 ? 0 : frameCounter + 1;
                }
                // Tabs 1 and 3 shrink barWidth and tabs 2 and 3 shrink barHeight, by 20 per tick:
                // 85 goes 65, 45, 25, 5, 0.
                if (currentTab == 1 || currentTab == 3) {
                    if (barWidth >= 20) {
                        barWidth -= 20;
                    } else {
                        barWidth = 0;
                    }
                }
                if (currentTab != 2 && currentTab != 3) {
                    break;
                }
                if (barHeight >= 20) {
                    barHeight -= 20;
                    break;
                }
                barHeight = 0;
                break;
            case 10:
                // The post-increment test fires at 4, so the values cycle 0 to 4.
                if (screenState == 10 && blinkTimer++ > 3) {
                    blinkTimer = 0;
                }
                break;
            case 11:
                // Timed message: each tick adds the frame step, and once exp ms have passed
                // resetState closes it.
                bonusCounter += frameDelay == 1 ? baseValue : frameDelay;
                if (exp > 0 && bonusCounter >= exp) {
                    resetState();
                }
                break;
            case 15:
                fightScene.updateBattle();
                break;
            case 18:
                // Ten ticks after a matching direction key, busy ends and the message box goes
                // back to mode 3.
                if (busy && actionPending) {
                    if (actionTimer < 10) {
                        actionTimer++;
                        break;
                    }
                    actionTimer = 0;
                    actionPending = false;
                    selectedIndex = -1;
                    busy = false;
                    MessageBox.mode = 3;
                }
                break;
            case 23:
                // pan the camera by up to loadIndex pixels per frame until the remaining offset is used up
                if (loadProgress == 0 && loadTotal == 0) {
                    this.messageBox.reset(3);
                    screenState = 18;
                    break;
                }
                // Each axis moves by loadIndex until less than that remains, then by the
                // remainder: 25 px at 10 per tick takes 10, 10 and 5.
                if (loadProgress > 0) {
                    if (loadProgress >= loadIndex) {
                        loadProgress -= loadIndex;
                        barX -= loadIndex;
                        cameraX -= loadIndex;
                    } else {
                        barX -= loadProgress;
                        cameraX -= loadProgress;
                        loadProgress = 0;
                    }
                }
                if (loadProgress < 0) {
                    if (loadProgress <= -loadIndex) {
                        loadProgress += loadIndex;
                        barX += loadIndex;
                        cameraX += loadIndex;
                    } else {
                        barX += loadProgress;
                        cameraX += loadProgress;
                        loadProgress = 0;
                    }
                }
                if (loadTotal > 0) {
                    if (loadTotal >= loadIndex) {
                        loadTotal -= loadIndex;
                        barY -= loadIndex;
                        cameraY -= loadIndex;
                    } else {
                        barY -= loadTotal;
                        cameraY -= loadTotal;
                        loadTotal = 0;
                    }
                }
                if (loadTotal < 0) {
                    if (loadTotal <= -loadIndex) {
                        loadTotal += loadIndex;
                        barY += loadIndex;
                        cameraY += loadIndex;
                        break;
                    }
                    barY += loadTotal;
                    cameraY += loadTotal;
                    loadTotal = 0;
                }
                break;
            case 24:
                bonusCounter += frameDelay == 1 ? baseValue : frameDelay;
                if (exp > 0 && bonusCounter >= exp) {
                    resetState();
                }
                break;
            default:
                break;
        }
        // i-- keeps the index on the element that moved into the removed slot.
        for (int i = 0; i < effects.size(); i++) {
            if (((ParticleEffect) effects.elementAt(i)).finished) {
                effects.removeElementAt(i--);
            } else {
                ((ParticleEffect) effects.elementAt(i)).update();
            }
        }
        // isAnimating lasts until map.effectTimer counts down to 0. flashing works the same way
        // with flashTimer.
        if (isAnimating) {
            if (map.effectTimer > 0) {
                map.effectTimer--;
            } else {
                isAnimating = false;
            }
        }
        if (flashing) {
            if (flashTimer > 0) {
                flashTimer--;
            } else {
                flashing = false;
            }
        }
    }

    /**
     * Draws text with a one-pixel outline: four offset passes in outlineColor, then the text
     * itself in color. The clip is set to the text box plus a small margin.
     */
    static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color, Font font) {
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(text, x, y, DrawUtil.textAnchor);
    }

    /**
     * dialogImage holds 7 stacked option rows, and menuIndex selects the row. A 140 px image gives
     * 20 px rows placed 15 px above the bottom. The flipped left arrow sits 18 px left of the row
     * and the right arrow at its right edge.
     */
    void drawOptionMenu(Graphics paramGraphics) {
        paramGraphics.setClip(0, 0, 240, 320);
        paramGraphics.drawImage(this.buttonImage, 0, 0, 20);
        int i = this.dialogImage.getWidth();
        int j = this.dialogImage.getHeight() / 7;
        // k centres the option strip horizontally, and m puts its row 15 px above the bottom.
        int k = 240 - i >> 1;
        int m = 320 - j - 15;
        int n = k - 18;
        int i1 = k + i;
        DrawUtil.drawRegion(paramGraphics, this.dialogImage, i - i >> 1, this.menuIndex * j, i, j, 0, 240 - i >> 1, m - 2);
        // make the side arrows pulse
        if (frameCounter % 10 < 5) {
            n -= 3;
            i1 += 3;
        } else {
            n += 3;
            i1 -= 3;
        }
        DrawUtil.drawRegion(paramGraphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, n, m + (j - this.arrowImage.getHeight() >> 1));
        DrawUtil.drawRegion(paramGraphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, i1, m + (j - this.arrowImage.getHeight() >> 1));
    }

    /**
     * Black screen with two centred lines: the number of the message being sent
     * (SmsSender.sendCount) and the total (channelId).
     */
    void drawSendingProgress(Graphics paramGraphics) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        paramGraphics.setColor(-1);
        paramGraphics.setClip(0, 0, 240, 320);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("第");
        localStringBuffer.append(SmsSender.sendCount);
        localStringBuffer.append("条发送中...");
        String str1 = localStringBuffer.toString();
        paramGraphics.drawString(str1, 240 - smallFont.stringWidth(str1) >> 1, 320 - fontHeight >> 1, 20);
        localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer.append("共");
        localStringBuffer.append(channelId);
        localStringBuffer.append("条");
        String str2 = localStringBuffer.toString();
        paramGraphics.drawString(str2, 240 - smallFont.stringWidth(str2) >> 1, (320 - fontHeight >> 1) + fontHeight, 20);
        localStringBuffer = null;
    }

    /**
     * Titles scroll by whole pages of charsPerLine lines per textScroll. Only lines between y 20
     * and the bottom arrow area are drawn. The arrows show that more pages exist before or after.
     */
    void drawOptionList(Graphics paramGraphics) {
        paramGraphics.setClip(0, 0, 240, 320);
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        paramGraphics.setColor(-1);
        int m;
        for (int i = 0; i < this.messageLines.length; i++) {
            m = 20 + i * fontHeight - this.charsPerLine * fontHeight * this.textScroll;
            if ((m >= 20) && (m <= 320 - (fontHeight << 1) - 4)) {
                paramGraphics.drawString(this.messageLines[i], 20, m, 20);
            }
        }
        // Down arrow while later pages exist, and an up arrow (transform 1) while earlier pages
        // exist.
        if (this.textScroll < this.cursorLimit) {
            DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
        }
        if (this.textScroll > 0) {
            DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
        }
    }

    /**
     * Draws the help text in its frame. It scrolls itself up 3 px per frame until the last line
     * clears, then scrolls on charIndex.
     */
    private void drawHelpText(Graphics paramGraphics) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        int i = 28;
        int j = 30;
        int k = 63;
        drawTiledPanel(paramGraphics, bannerImage, 0, 0, 240, 320, 3, false);
        int m = 3;
        // scroll automatically until the end of the text, then follow the up/down keys
        if (!isPaused && !isConfirming) {
            // Scrolling stops when the text's total height plus the offset drops below 257. With
            // fontHeight 16, 20 lines at 20 px make 400 and stop at offset -144 after 48 frames.
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= m;
            } else {
                isPaused = true;
            }
        }
        // Up scrolls back toward 0, and down scrolls to the same limit as the auto-scroll.
        if (isPaused) {
            if (charIndex == 1 && scrollOffset < 0) {
                scrollOffset += m;
            }
            if (charIndex == 2 && menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= m;
            }
        }
        paramGraphics.setColor(-1);
        // Text is clipped to y 30 through 287.
        paramGraphics.setClip(0, j, 240, 320 - k);
        for (int n = 0; n < menuItems.length; n++) {
            int i1 = n * (fontHeight + 4) + 30;
            paramGraphics.drawString(menuItems[n], i, i1 + scrollOffset, 20);
        }
        if (isPaused) {
            if (scrollOffset < 0) {
                DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10);
            }
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                DrawUtil.drawImage(paramGraphics, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
            }
        }
    }

    /**
     * Draws backImage2 at the bottom right, raised by 33 px during a battle.
     */
    static void drawBottomBar(Graphics graphics) {
        int height = 17;
        if (inBattle) {
            height += 33;
        }
        graphics.setClip(0, 320 - height, 240, backImage2.getHeight());
        graphics.drawImage(backImage2, 240 - backImage2.getWidth() - 10, 320 - height, 20);
    }

    /**
     * Key 10 leaves the help screen, to the menu when menuOpen is set or to the info panel.
     * charIndex is never reset here, so scrolling continues in the last direction pressed.
     */
    private void updateTextPage() {
        if (Input.isPressed(10, true)) {
            DrawUtil.reset();
            if (this.menuOpen) {
                screenState = 1;
            } else {
                screenState = 7;
                buildInfoPanel();
            }
        }
        if (isPaused) {
            if (isUpHeld()) {
                charIndex = 1;
            } else if (isDownHeld()) {
                charIndex = 2;
            }
        }
    }

    private void updateInfoPage() {
    }

    /**
     * Splits text into lines no wider than maxWidth in smallFont, and also breaks at each newline.
     * Text inside braces adds no width, and the very first counted character is not measured. A
     * cut at i ends the line before i and starts the next one at i. So "ab", newline, "cd" gives
     * "ab" and "cd" once leading newlines are dropped, and empty text gives an empty array.
     */
    public static String[] wrapText(String text, int maxWidth) {
        int lineEnd = 0;
        int started = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int blankFlag = 0;
        String[] lines = null;
        Vector vec = new Vector(90);
        for (int i = 0; i < text.length(); i++) {
            // text inside {...} takes no width
            if (text.charAt(i) == '{') {
                blankFlag = 1;
            }
            if (!(blankFlag != 0)) {
                if (started == 0) {
                    started = 1;
                } else {
                    lineWidth += smallFont.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                blankFlag = 0;
            }
            // A width break keeps the character that crossed the limit for the next line.
            if ((lineWidth >= maxWidth) || (text.charAt(i) == '\n')) {
                lineEnd = i;
                vec.addElement(new String(text.substring(lineStart, lineEnd)));
                lineStart = i;
                lineWidth = 0;
            }
        }
        // The tail after the last cut, skipping the newline that made that cut.
        if (lineEnd < text.length()) {
            if (text.charAt(lineEnd) == '\n') {
                lineEnd++;
            }
            vec.addElement(new String(text.substring(lineEnd, text.length())));
        }
        lines = new String[vec.size()];
        for (lineEnd = 0; lineEnd < vec.size(); lineEnd++) {
            lines[lineEnd] = ((String) vec.elementAt(lineEnd));
            // Earlier lines lose the leading newline a newline cut left on them; the last line was
            // already handled above.
            if ((lineEnd != vec.size() - 1) && lines[lineEnd].startsWith("\n")) {
                lines[lineEnd] = lines[lineEnd].substring(1, lines[lineEnd].length());
            }
        }
        return lines;
    }

    /**
     * Starts a game on the loading screen. A new game runs /start.s from fresh tables, while a
     * saved one restores the slot. Without the story flag, the purchase screen for item 6 opens
     * before messageBox.begin.
     */
    void startGame(boolean fromSave, int slot) {
        flightMode = false;
        isDrawingMap = false;
        screenState = 2;
        frameCounter = 0;
        this.messageBox.loadedFromSave = fromSave;
        heroActor = new Hero(0);
        heroActor.state = 0;
        cameraY = 0;
        cameraX = 0;
        int i = 0;
        // Collects item indexes 33 to 47 whose column 4 is 0, staging them in armType before
        // copying them to availableKeys.
        for (int j = 33; j <= 47; j++) {
            if (getArmParam(j, 4) == 0) {
                armType[i] = ((byte) j);
                i++;
            }
        }
        if (i > 0) {
            availableKeys = new int[i];
            for (int j = 0; j < i; j++) {
                availableKeys[j] = armType[j];
            }
        }
        this.messageBox.prepare();
        if (!fromSave) {
            FightScene.ambushActive = false;
            difficulty = 0;
            enemyToggleOn = false;
            enemyToggleOwned = false;
            altSkin = false;
            coinBonus = 0;
            loadCounter = 0;
            for (int j = 0; j < 3; j++) {
                // Starting stats come from enemy table rows 0 to 2. Current values start equal to
                // the maxima, and the level starts at 1.
                heroStats[j][6] = heroStats[j][0] = getArmParams(j, 2);
                heroStats[j][7] = heroStats[j][1] = getArmParams(j, 3);
                heroStats[j][2] = getArmParams(j, 4);
                heroStats[j][3] = getArmParams(j, 5);
                heroStats[j][4] = getArmParams(j, 6);
                heroStats[j][8] = 1;
            }
            // Every member starts at 0 experience of 1.
            for (int j = 0; j < expNeeded.length; j++) {
                expNeeded[j][0] = 0L;
                expNeeded[j][1] = 1L;
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < FightScene.skillCount; i++) {
                    fightScene.roleSkills[j][i] = -1;
                }
                fightScene.roleSkillCounts[j] = -1;
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < 6; i++) {
                    equipTable[j][i] = -1;
                }
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < FightScene.skillCount; i++) {
                    skillLearned[j][i] = false;
                }
            }
            for (int j = 0; j < expTable.length; j++) {
                expTable[j] = 0;
            }
            for (int j = 0; j < altTaskStates.length; j++) {
                altTaskStates[j] = 0;
            }
            // A fresh game starts with 5500 gold and all item counts at zero.
            coins = 5500;
            itemCounts2 = null;
            armLevel = null;
            itemCounts2 = new int[this.armCount];
            armLevel = new int[this.armCount];
            this.messageBox.runScript("/start.s");
        } else {
            loadGame(slot);
        }
        // screenState becomes 110 here, replacing the loading screen.
        if (!allStoriesUnlocked) {
            selectSmsItem(6);
        }
        this.messageBox.begin();
    }

  // Reads the save record of the given slot back into the game state.
  void loadGame(int slot) {
    RecordStore store = null;
    try {
      // Record store "knight" plus the slot number, created if missing. It holds one record in the
      // layout saveGame writes.
      store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      // An empty slot leaves the game state as it is and only sets mode 3.
      if (store.getNumRecords() <= 0) {
        MessageBox.mode = 3;
        store.closeRecordStore();
        return;
      }
      // Mode 5 while the record is read, and mode 3 again at the end.
      MessageBox.mode = 5;
      MessageBox.scriptLines.removeAllElements();
      DrawUtil.collectGarbage();
      messageBox.text = " ";
      resetScene();
      byte[] record = store.getRecord(1);
      ByteArrayInputStream stream = new ByteArrayInputStream(record);
      DataInputStream input = new DataInputStream(stream);
      // The flag count comes from the record; flags beyond it keep their current values.
      short flagCount = input.readShort();
      for (int i = 0; i < flagCount; i++) {
        MessageBox.flags[i] = input.readInt();
      }
      cameraX = input.readShort();
      cameraY = input.readShort();
      heroActor.posX = input.readShort();
      heroActor.posY = input.readShort();
      heroActor.direction = input.readByte();
      chapter = input.readByte();
      questText = input.readUTF();
      savedPlayerX = cameraX;
      savedPlayerY = cameraY;
      sceneName = input.readUTF();
      coins = input.readInt();
      // Item counts follow the current table size, so the record must come from the same item
      // table.
      for (int i = 0; i < itemCounts2.length; i++) {
        itemCounts2[i] = input.readInt();
      }
      for (int member = 0; member < 3; member++) {
        for (int j = 0; j < 6; j++) {
          equipTable[member][j] = input.readByte();
        }
        for (int j = 0; j < FightScene.skillCount; j++) {
          fightScene.roleSkills[member][j] = input.readByte();
          skillLearned[member][j] = input.readBoolean();
        }
        fightScene.roleSkillCounts[member] = input.readByte();
        for (int j = 0; j < 9; j++) {
          heroStats[member][j] = input.readInt();
        }
        for (int j = 0; j < 2; j++) {
          expNeeded[member][j] = input.readLong();
        }
        for (int j = 0; j < 9; j++) {
          // heroTrail is indexed row first, then x, y or direction, unlike heroStats.
          heroTrail[j][member] = input.readShort();
        }
      }
      // Stored as the party size. Member entries start at 1 because index 0 is the hero.
      int memberCount = input.readInt();
      memberIds = new int[memberCount];
      memberNames = new String[memberCount];
      for (int i = 1; i < memberCount; i++) {
        memberNames[i] = input.readUTF();
        memberIds[i] = input.readInt();
      }
      barX = input.readInt();
      barY = input.readInt();
      currentMap = input.readUTF();
      savedMapName = currentMap;
      money2 = input.readInt();
      difficulty = input.readByte();
      enemyToggleOwned = input.readBoolean();
      coinBonus = input.readInt();
      loadCounter = input.readInt();
      altSkin = input.readBoolean();
      questDone = input.readBoolean();
      stepCount = input.readInt();
      fightScene.moneyMode = input.readInt();
      fightScene.bossFlag = input.readBoolean();
      fightScene.bonusW = input.readInt();
      fightScene.bonusX = input.readInt();
      fightScene.bonusY = input.readInt();
      fightScene.bonusZ = input.readInt();
      money = input.readInt();
      comboCount = input.readInt();
      heroActor.mount.type = input.readInt();
      heroActor.mount.active = input.readInt();
      for (int i = 0; i < expTable.length; i++) {
        expTable[i] = input.readInt();
      }
      for (int i = 0; i < altTaskStates.length; i++) {
        altTaskStates[i] = input.readInt();
      }
      // The loaded position is also kept in the saved* fields.
      savedHeroX = heroActor.posX;
      savedHeroY = heroActor.posY;
      savedHeroDirection = heroActor.direction;
      savedCameraX = barX;
      savedCameraY = barY;
      FightScene.ambushActive = input.readBoolean();
      extraFlagA = input.readBoolean();
      extraFlagB = input.readBoolean();
      // The scene loads last, after all the state it may read has been restored.
      messageBox.load(sceneName);
      input.close();
      Object clearedInput = null;
      Object clearedBuffer = null;
      store.closeRecordStore();
      Object clearedStore = null;
      DrawUtil.collectGarbage();
      MessageBox.mode = 3;
    } catch (Exception e) {
      // A record that cannot be read still closes its store: saveGame must delete it.
      try { if (store != null) store.closeRecordStore(); } catch (Exception closed) {}
    }
  }

  // Writes the game state into the save record of the given slot, in the order loadGame reads it.
  void saveGame(int slot) {
    try {
      // The old store is deleted first so record 1 is the only record. deleteRecordStore throws
      // for a missing store, which would skip the whole save; openItemMenu runs loadSaveSlot for
      // every slot first, and that creates any missing store.
      RecordStore.deleteRecordStore(new StringBuffer().append("knight").append(slot).toString());
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(stream);
      // Field order here must match loadGame and the skipping in loadSaveSlot.
      output.writeShort(MessageBox.flagCount);
      for (int i = 0; i < MessageBox.flagCount; i++) {
        output.writeInt(MessageBox.flags[i]);
      }
      output.writeShort(cameraX);
      output.writeShort(cameraY);
      output.writeShort(heroActor.posX);
      output.writeShort(heroActor.posY);
      output.writeByte(heroActor.direction);
      output.writeByte(chapter);
      output.writeUTF(questText);
      output.writeUTF(sceneName);
      output.writeInt(coins);
      for (int i = 0; i < itemCounts2.length; i++) {
        output.writeInt(itemCounts2[i]);
      }
      for (int member = 0; member < 3; member++) {
        for (int j = 0; j < 6; j++) {
          output.writeByte(equipTable[member][j]);
        }
        for (int j = 0; j < FightScene.skillCount; j++) {
          output.writeByte(fightScene.roleSkills[member][j]);
          output.writeBoolean(skillLearned[member][j]);
        }
        output.writeByte(fightScene.roleSkillCounts[member]);
        for (int j = 0; j < heroStats[member].length; j++) {
          output.writeInt(heroStats[member][j]);
        }
        for (int j = 0; j < expNeeded[member].length; j++) {
          output.writeLong(expNeeded[member][j]);
        }
        for (int j = 0; j < 9; j++) {
          output.writeShort(heroTrail[j][member]);
        }
      }
      // Party size first, then a name and id for each member from 1 up.
      output.writeInt(heroes.size());
      for (int i = 1; i < heroes.size(); i++) {
        output.writeUTF(memberNames[i]);
        output.writeInt(memberIds[i]);
      }
      output.writeInt(barX);
      output.writeInt(barY);
      output.writeUTF(savedMapName);
      output.writeInt(money2);
      output.writeByte(difficulty);
      output.writeBoolean(enemyToggleOwned);
      output.writeInt(coinBonus);
      output.writeInt(loadCounter);
      output.writeBoolean(altSkin);
      output.writeBoolean(questDone);
      output.writeInt(stepCount);
      output.writeInt(fightScene.moneyMode);
      output.writeBoolean(fightScene.bossFlag);
      output.writeInt(fightScene.bonusW);
      output.writeInt(fightScene.bonusX);
      output.writeInt(fightScene.bonusY);
      output.writeInt(fightScene.bonusZ);
      output.writeInt(money);
      output.writeInt(comboCount);
      output.writeInt(heroActor.mount.type);
      output.writeInt(heroActor.mount.active);
      for (int i = 0; i < expTable.length; i++) {
        output.writeInt(expTable[i]);
      }
      for (int i = 0; i < altTaskStates.length; i++) {
        output.writeInt(altTaskStates[i]);
      }
      output.writeBoolean(FightScene.ambushActive);
      output.writeBoolean(extraFlagA);
      output.writeBoolean(extraFlagB);
      // Reopened with create set after the delete, so the record is added as record 1.
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      byte[] bytes = stream.toByteArray();
      store.addRecord(bytes, 0, bytes.length);
      store.closeRecordStore();
      stream.close();
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    messageBox.showMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", 0, true, false);
  }

  /**
   * True when the slot's store has a record. Opening with create set makes an empty store for a
   * new slot, and any error gives false.
   */
  boolean hasSave(int slot) {
    boolean exists = false;
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      if (store.getNumRecords() > 0) {
        exists = true;
      } else {
        exists = false;
      }
      store.closeRecordStore();
    } catch (Exception e) {}
    return exists;
  }

  /**
   * Reloads the hero and member sprites after dropping their cached files, so the current skin is
   * read again.
   */
  void reloadSkins() {
    heroActor.releaseAnimation();
    // Cache keys /action/r00N.p and .an, for N = i + 1.
    for (int i = 0; i < memberNames.length; i++) {
      imageCache.remove(new StringBuffer().append("/action/r00").append(i + 1).append(".p").toString());
      imageCache.remove(new StringBuffer().append("/action/r00").append(i + 1).append(".an").toString());
    }
    heroActor.sprite = loadAnimation(HERO_SPRITES[0], HERO_ANIMATIONS[0], null);
    if (memberNames != null) {
      for (int i = 1; i < memberNames.length; i++) {
        ((Hero) heroes.elementAt(i)).releaseAnimation();
        ((Hero) heroes.elementAt(i)).sprite = loadAnimation(HERO_SPRITES[i], HERO_ANIMATIONS[i], null);
      }
    }
  }

  // Switches the hero between the flight sprite and the walking sprite.
  public void setFlight(boolean flying) {
    if (flying) {
      flightMode = true;
      // Members go to state 4, which keeps them on standing frames, and enemyToggleOn stops
      // encounters.
      enemyToggleOn = true;
      for (int i = 1; i < heroes.size(); i++) {
        ((Hero) heroes.elementAt(i)).state = 4;
      }
      // The walking sprite files leave the cache before the flight sprite loads; landing drops the
      // flight files in turn.
      heroActor.releaseAnimation();
      if (altSkin) {
        imageCache.remove("/action/r011.p");
        imageCache.remove("/action/r011.an");
        heroActor.sprite = loadAnimation(FLIGHT_SPRITES[1], FLIGHT_ANIMATIONS[1], null);
      } else {
        imageCache.remove("/action/r001.p");
        imageCache.remove("/action/r001.an");
        heroActor.sprite = loadAnimation(FLIGHT_SPRITES[0], FLIGHT_ANIMATIONS[0], null);
      }
    } else {
      flightMode = false;
      enemyToggleOn = false;
      heroActor.releaseAnimation();
      if (altSkin) {
        imageCache.remove("/action/ft_1.p");
        imageCache.remove("/action/ft_1.an");
        heroActor.sprite = loadAnimation(HERO_SPRITES[0], HERO_ANIMATIONS[0], null);
      } else {
        imageCache.remove("/action/ft_2.p");
        imageCache.remove("/action/ft_2.an");
        heroActor.setAnimation(Hero.defaultSprites[0], Hero.defaultAnimations[0], null);
      }
      for (int i = 1; i < heroes.size(); i++) {
        ((Hero) heroes.elementAt(i)).state = 0;
      }
    }
  }

  // Experience needed for the next level, by the member's current level (stat index 8).
  long expToNextLevel(int member) {
    // Piecewise by level, with fixed values at 0, 1, 9, 19 and 29 and formulas between. All of it
    // is int arithmetic, so each division truncates.
    long exp;
    if (heroStats[member][8] == 0) {
      exp = 100L;
    } else if (heroStats[member][8] == 1) {
      exp = 300L;
    } else if (heroStats[member][8] < 9) {
      // Levels 2 to 8: level 5 needs 120 * 7 / 5 + 400 = 568.
      exp = 120 * (heroStats[member][8] + 2) / (10 - heroStats[member][8]) + 400;
    } else if (heroStats[member][8] == 9) {
      exp = 1300L;
    } else if (heroStats[member][8] < 19) {
      // Levels 10 to 18: level 12 needs 1200 * 15 / 8 + 700 = 2950.
      exp = 1200 * (heroStats[member][8] + 3) / (20 - heroStats[member][8]) + 700;
    } else if (heroStats[member][8] == 19) {
      exp = 15500L;
    } else if (heroStats[member][8] < 29) {
      // Levels 20 to 28: level 25 needs 4000 * 25 / 5 + 1000 = 21 000.
      exp = 4000 * heroStats[member][8] / (30 - heroStats[member][8]) + 1000;
    } else if (heroStats[member][8] == 29) {
      exp = 170000L;
    } else if (heroStats[member][8] <= 49) {
      // Levels 30 to 49: level 40 needs 20 000 * 50 / 10 + 10 000 = 110 000.
      exp = 20000 * (heroStats[member][8] + 10) / (50 - heroStats[member][8]) + 10000;
    } else {
      // Level 50: 80 000 * 60 / 1 + 10 000 = 4 810 000.
      exp = 80000 * (heroStats[member][8] + 10) / (51 - heroStats[member][8]) + 10000;
    }
    return exp;
  }

  // Raises the member's level and scales its base stats; equipment bonuses are removed first and reapplied after.
  void upgradeSkill(int member) {
    // The requirement is taken at the old level, before the increment below.
    expNeeded[member][1] = expToNextLevel(member);
    expNeeded[member][0] = 0L;
    heroStats[member][8]++;
    int[] growth = new int[5];
    // Equipment bonuses come off first so that growth scales only the base stats; they go back on
    // afterwards.
    for (int i = 0; i < 5; i++) {
      applyItemBonus(member, equipTable[member][i], -1);
    }
    // Below level 40 each member has its own growth in percent, from 40 to 49 every stat grows 1%,
    // and from 50 to 59 stats are multiplied by 108/105. A maximum of 200 for member 0 reaching
    // level 10 becomes 200 * 108 / 100 = 216.
    int divisor = 100;
    if (heroStats[member][8] < 40) {
      switch (member) {
        case 0:
          growth[0] = 108;
          growth[1] = 104;
          growth[2] = 106;
          growth[3] = 106;
          growth[4] = 100;
          break;
        case 1:
          growth[0] = 104;
          growth[1] = 108;
          growth[2] = 105;
          growth[3] = 103;
          growth[4] = 100;
          break;
        case 2:
          growth[0] = 103;
          growth[1] = 103;
          growth[2] = 108;
          growth[3] = 103;
          growth[4] = 100;
          break;
        default:
          break;
      }
    } else if (heroStats[member][8] < 50) {
      for (int i = 0; i < 5; i++) {
        growth[i] = 101;
      }
    } else if (heroStats[member][8] < 60) {
      for (int i = 0; i < 5; i++) {
        growth[i] = 108;
      }
      divisor = 105;
    }
    heroStats[member][6] = heroStats[member][6] * growth[0] / divisor;
    heroStats[member][7] = heroStats[member][7] * growth[1] / divisor;
    heroStats[member][2] = heroStats[member][2] * growth[2] / divisor;
    heroStats[member][3] = heroStats[member][3] * growth[3] / divisor;
    heroStats[member][4] = heroStats[member][4] * growth[4] / divisor;
    for (int i = 0; i < 5; i++) {
      applyItemBonus(member, equipTable[member][i], 1);
    }
    // A level-up refills both current values to their new maxima.
    heroStats[member][0] = heroStats[member][6];
    heroStats[member][1] = heroStats[member][7];
  }

  /**
   * Clears the old map and enters map mapId. Actors, effects, camera and encounter count are
   * reset, and the hero goes first into entities and heroes. Members are added again from
   * memberNames, and mount and flight state are restored.
   */
  boolean enterMap(String mapId) {
    messageBox.events.removeAllElements();
    hideWorld = false;
    encounterSteps = 0;
    messageBox.setMode(4);
    cameraY = 0;
    cameraX = 0;
    barY = 0;
    barX = 0;
    clearMapActors();
    effects.removeAllElements();
    mapReady = false;
    cameraY = 0;
    cameraX = 0;
    bootStep = 0;
    enemyToggleOn = false;
    encounterSteps = 0;
    restoreFlight = true;
    MessageBox.setVar("level", heroStats[0][8]);
    particleFrames = null;
    sceneName = MessageBox.currentScene;
    entities.addElement(heroActor);
    heroes.addElement(heroActor);
    // The TileMap is built once at 240 by 320 and reloaded for later maps.
    if (map == null) {
      map = new TileMap(new StringBuffer().append("/map").append(mapId).toString(), 240, 320, true);
    } else {
      map.load(new StringBuffer().append("/map").append(mapId).toString(), false);
    }
    if (memberNames != null) {
      for (int i = 1; i < memberNames.length; i++) {
        messageBox.addActor(memberNames[i], memberIds[i], 1, null, 0, 0, 0, false);
      }
    }
    heroActor.init();
    if (altSkin) {
      reloadSkins();
    }
    // With an active mount, the hero attaches it and members 1 and 2 take slots 3 and 6.
    if (heroActor.mount.active != 0) {
      heroActor.mount.attach(true, heroActor.mount.type, true);
      for (int i = 0; i < heroes.size(); i++) {
        Hero member = (Hero) heroes.elementAt(i);
        if (i == 1) {
          member.mount.setSlot(3);
        } else if (i == 2) {
          member.mount.setSlot(6);
        }
      }
    }
    // Flight resumes on the new map if it was on.
    if (restoreFlight && flightMode) {
      System.out.println(" \u5f00\u98de\u673a~~~");
      setFlight(true);
    }
    messageBox.setMode(3);
    return true;
  }

  /**
   * Records the press and updates Input at once, on the event thread.
   */
  public void keyPressed(int keyCode) {
    Input.press(keyCode);
    Input.update();
  }

  /**
   * Only notes the release; run applies it on the loop thread.
   */
  public void keyReleased(int keyCode) {
    keyReleasePending = true;
    this.releasedKey = keyCode;
    if (screenState == 3) {
      charIndex = 0;
    }
  }

  /**
   * True when key 9 is pressed. On screen 18 it opens the party menu, and on screen 110 it sends.
   */
  public static boolean isFireHeld() {
    if (Input.isPressed(9, true)) {
      return true;
    }
    return false;
  }

  /**
   * True when key 10 is pressed; most screens use it to go back.
   */
  public static boolean isOkHeld() {
    if (Input.isPressed(10, true)) {
      return true;
    }
    return false;
  }

  /**
   * True for key 9, 4 or 16; screens use it to choose the highlighted entry or to talk.
   */
  public static boolean isCancelHeld() {
    if (!isFireHeld() && !Input.isPressed(4, true) && !Input.isPressed(16, true)) {
      return false;
    }
    return true;
  }

  /**
   * Up is key 0, 13 or 14, ignored while inputLocked. The other three directions follow the same
   * pattern with their own keys.
   */
  public static boolean isUpHeld() {
    if (!Input.isPressed(0, true) && !Input.isPressed(13, true) && !Input.isPressed(14, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isDownHeld() {
    if (!Input.isPressed(1, true) && !Input.isPressed(19, true) && !Input.isPressed(18, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isLeftHeld() {
    if (!Input.isPressed(2, true) && !Input.isPressed(15, true) && !Input.isPressed(12, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isRightHeld() {
    if (!Input.isPressed(3, true) && !Input.isPressed(17, true) && !Input.isPressed(20, true) || inputLocked) {
      return false;
    }
    return true;
  }

  /**
   * Key 22, which toggles flight on screen 18.
   */
  public static boolean isSpecialHeld() {
    if (Input.isPressed(22, true) && !inputLocked) {
      return true;
    }
    return false;
  }

	/**
	 * Handles input for the current screen, once per frame before the world update.
	 */
	void update() {
		// With no input only the banner timer runs, and at 50 idle frames the banner restarts from
		// off screen.
		if (!Input.hasInput()) {
			if (screenState == 18) {
				bannerTimer++;
				if (bannerTimer == 50) {
					bannerX = -smallFont.stringWidth(bannerText);
				}
			}
			return;
		}

		switch (screenState) {
		// 主菜单
		case 1:
			// Left and right wrap over the seven rows 0 to 6.
			if (isLeftHeld()) {
				prevMenuIndex = menuIndex;
				menuIndex--;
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
			// Entry 0 starts a new game, 1 opens the load list, 2 and 4 show text pages, 3 opens
			// volume, 5 opens a web page and 6 ends the loop.
			if (isCancelHeld()) {
				switch (menuIndex) {
				case 0:
					// A new game from here ignores any save.
					startGame(false, 0);
					break;
				case 1:
					openPropMenu();
					break;
				case 2:
				case 4:
					// Only entries 2 and 4 reach here, so (menuIndex >> 1) - 1 is 0 or 1: 2>>1=1
					// gives 0, and 4>>1=2 gives 1. Lines are wrapped to 240 minus cursor
					// pixels.
					menuItems = wrapText(infoTexts[(menuIndex >> 1) - 1], 240 - cursor);
					scrollOffset = 0;
					isPaused = false;
					charIndex = 0;
					menuOpen = true;
					screenState = 3;
					break;
				case 3:
					openSoundMenu();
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

		// Slot lists: OK returns to nextState, rebuilding the info panel when that is the party
		// menu.
		case 5:
			loadSlotMenu.handleKeys();
			if (isOkHeld()) {
				screenState = nextState;
				if (screenState == 7) {
					this.buildInfoPanel();
				}
			}
			break;

		case 6:
			saveSlotMenu.handleKeys();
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

		// Screen 8 picks the member to use the selected item on.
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
			if (isCancelHeld()) {
				// The first press shows the whole page: pageMode 2 when two lines remain, 1 for a
				// last single line.
				if (!isDialogOpen) {
					isDialogOpen = true;
					if (dialogLines2.length - lineIndex >= 2) {
						pageMode = 2;
						break;
					}
					pageMode = 1;
					break;
				}
				// The next press turns the page while more than two lines remain. With 5 lines,
				// pages start at 0, 2 and 4, and the press on the page at 4 closes the dialog.
				if (lineIndex < dialogLines2.length - 2) {
					isDialogOpen = false;
					lineIndex += 2;
					pageMode = 0;
					charIndex2 = 0;
					break;
				}
				// Closing returns to the map and resets the message box unless it is idle in mode
				// 5.
				nextState = 10;
				if (MessageBox.mode != 5) {
					messageBox.reset(3);
				}
				backgroundImage = null;
				screenState = 18;
				System.gc();
			}
			break;

		case 11:
			if (isOkHeld() && exp <= 0) {
				resetState();
			}
			break;

		case 12:
			handleKeys2();
			break;

		case 15:
			fightScene.updateState();
			break;

		// 地图行走
		case 18:
			// Any input resets the banner idle count.
			bannerTimer = 0;
			// Map keys act only while scripts are idle (mode 5) or while busy.
			if (MessageBox.mode != 5 && !busy) {
				break;
			}
			// Each direction sets the facing and its hold flag. While busy, up matches
			// selectedIndex 2 or 3, down 7 or 8, left 1 or 4, and right 6 or 9.
			if (isUpHeld()) {
				heroActor.setDirection(0);
				holdUpRight = true;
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
				holdDownLeft = true;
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
				holdUpLeft = true;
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
				holdDownRight = true;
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
				// Flight needs extraFlagB. Without it, a message shows only once the ST variable
				// is at least 17.
				if (!extraFlagB) {
					if (MessageBox.getVar("ST") >= 17)
						messageBox.showMessage("\u98de\u6bef\u635f\u574f\u9700\u4fee\u8865\uff0c\u79d8\u7c4d\u83dc\u5355\u4e2d\u4fee\u8865\u9b54\u6bef", 0, true, false);
					return;
				}
				// restoreFlight off means this map forbids flight.
				if (!restoreFlight) {
					messageBox.showMessage("\u8fd9\u91cc\u4e0d\u80fd\u4f7f\u7528\u98de\u6bef", 0, true, false);
					return;
				}

				if (flightMode) {	// 判断是否在飞行中
					System.out.println(" \u964d\u843d~~~");
					setFlight(false);
				} else {
					System.out.println(" \u5f00\u98de\u673a~~~");
					setFlight(true);
				}
			}

			// Every entry in activeEffects is cast to Hero and its respawn timer is flipped, as on
			// every switch into or out of screen 18, before screen 7 opens. The break means OK and Cancel are not handled
			// when Fire is held.
			if (isFireHeld()) {
				if (!busy) {
					loadImages3();
					for (int i = 0; i < activeEffects.size(); i++) {
						((Hero) activeEffects.elementAt(i)).timeOffset = System.currentTimeMillis() - ((Hero) activeEffects.elementAt(i)).timeOffset;
					}
					screenState = 7;
				}
				break;
			}
			// OK on the map opens the purchase categories (screen 114).
			if (isOkHeld() && !busy) {
				openRewardMenu();
			}

			// 与前方的角色对话
			if (isCancelHeld() && !busy && (blockedByUnit || blocked)) {
				Hero hero = messageBox.findByName(blockerName);
				if (hero != null) {
					// A blocker in state 8 faces direction 0 and goes to state 5 before its script
					// runs.
					if (hero.state == 8 && hero.name == blockerName) {
						hero.setDirection(0);
						hero.state = 5;
					}
					if (hero.script != null) {
						// Except for entity id 133, the blocker turns to face the hero while
						// scripts are idle.
						if (MessageBox.mode == 5 && hero.id != 133) {
							// 转向主角
							hero.setDirection(hero.directionTo(heroActor.tileX, heroActor.tileY, heroActor.direction));
						}
						messageBox.runScript(hero.script);
					}
				}
			}
			break;

		case 20:
			// The list may be null. OK returns to the map and drops the scene text.
			if (confirmDialog != null) {
				confirmDialog.handleKeys();
			}
			if (isOkHeld()) {
				confirmDialog = null;
				currentScene = null;
				screenState = 18;
			}
			break;

		case 24:
			// Screen 24 waits for OK or choose only when it has no timeout.
			if (!isOkHeld() && !isCancelHeld() || exp > 0) {
				break;
			}
			resetState();
			break;

		// 音量设置
		case 33:
			// Closing with nextState 0 or -1 (opened from the splash) goes to the main menu
			// through loadImages2.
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

			// Up or right: step 1 starts the music, steps 2 to 4 restart it at the new percent,
			// and from 4 it wraps to 0 and closes the player. Each change is saved.
			if (isRightHeld() || isUpHeld()) {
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
				this.saveSettings();
				this.updateVolumeLabel();
			}

			// Down or left mirrors this, and from 0 it wraps to 4 and starts the music.
			if (!isLeftHeld() && !isDownHeld()) {
				break;
			}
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

		// Stone options: OK returns to the stone list.
		case 102:
			composeMenu.handleKeys();
			if (isOkHeld()) {
				composeMenu = null;
				screenState = 103;
				itemMenu.activate();
			}
			break;

		// Stone list: OK returns to the map.
		case 103:
			itemMenu.handleKeys();
			if (isOkHeld()) {
				itemMenu = null;
				screenState = 18;
			}
			break;

		// Shop chain on OK: 111 goes to 112, 112 to 109, and 109 back to the map.
		case 109:
			shop.modeMenu.handleKeys();
			if (isOkHeld()) {
				shop.modeMenu = null;
				screenState = 18;
			}
			break;

		// 短信购买确认
		case 110:
			// Fire sends the purchase for actionCode. Each case grants its reward on success or
			// shows a failure message, and then moves on.
			if (isFireHeld()) {
				// Set before the send; most cases below then set the next screen.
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
					// Item 2 goes through SmsSender.send, while the other items use sendRepeated
					// with channelId.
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
						// grantGiftPack fills footerText, which is shown right after.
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
						// The story flag is saved to the GameSet record at once.
						allStoriesUnlocked = true;
						this.saveSettings();
						screenState = 18;
						messageBox.showMessage("\u6e38\u620f\u5df2\u5f00\u542f\u6240\u6709\u5267\u60c5\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f", 0, true, false);
						break;
					}
					screenState = 18;
					// A failed send for code 6 ends in clearGame(0), the same as declining it in
					// the OK branch below; the failure message then shows over the title.
					clearGame(0);
					messageBox.showMessage("\u53d1\u9001\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", 0, true, false);
					break;
				case 7:
					if (SmsSender.sendRepeated(this.appKey,
							this.lastMessage, this.deviceId, channelId)) {
						// Item 7 is bought from battle. Success and failure both return to screen
						// 15, and success wins the fight.
						screenState = 15;
						fightScene.forceWin();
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
						// Two level-ups for each party member.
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
						// Five random items, one of each pick.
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
						// Revive: current values are refilled to their maxima for each member
						// before the battle resets.
						int j = 0;
						for (int i = 0; i < heroes.size(); i++) {
							j = i;
							heroStats[j][0] = heroStats[j][6];
							heroStats[j][1] = heroStats[j][7];
						}
						fightScene.resetBattle();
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
						// Adds 2 to the tankNum script variable.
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
						// isSend is 0 after a successful send and 1 after a failure or a refusal.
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
				// OK refuses the purchase. Item 7 returns to battle, item 6 ends at the title, 10
				// reopens the revive choice, 20 and 21 set isSend to 1, and the rest return to the
				// purchase detail.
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

			// textScroll stays within 0..cursorLimit.
			if (isUpHeld() && textScroll > 0) {
				textScroll--;
			}
			if (isDownHeld() && textScroll < cursorLimit) {
				textScroll++;
			}
			break;

		case 111:
			shop.subMenu.handleKeys();
			if (isOkHeld()) {
				shop.subMenu = null;
				shop.goodsMenu.activate();
				screenState = 112;
			}
			break;

		case 112:
			shop.goodsMenu.handleKeys();
			if (isOkHeld()) {
				shop.goodsMenu = null;
				shop.modeMenu.activate();
				screenState = 109;
			}
			break;

		// 计费项目列表
		case 114:
			// Choose stores the category index and opens its detail list.
			if (isCancelHeld()) {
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

				// Maps category and entry to a purchase item. Entry 2 (7 for category 8) goes back
				// to the category list.
				switch (bonusAmount) {
				case 0:
					switch (smsItemIndex) {
					case 0:
						// Category 0 offers item 3 until coinBonus is set.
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
						// Category 1 offers item 0, then item 1 as difficulty rises.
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
						// Category 3 offers item 5 until flight is owned.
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
						// Category 5 offers item 6 or 7 by loadCounter; other values do nothing.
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
				// Category 8 lists six stones, with entries 0 to 5 mapped to items 11 to 16.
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
						// Once the switch is owned, choosing just flips enemyToggleOn and relabels
						// entry 9 of the category list.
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
			// Keys reach the list only after the choice above has been handled.
			if (confirmMenu2 != null) {
				confirmMenu2.handleKeys();
			}
			// OK returns to the category list.
			if (isOkHeld()) {
				confirmMenu2 = null;
				dialogPanel.activate();
				screenState = 114;
			}
			break;

		case 116:
			if (isCancelHeld()) {
				// Entry 0 buys revival (item 10); entry 1 ends the battle through setEndingState.
				switch (bonusMenu.getSelectedIndex()) {
				case 0:
					selectSmsItem(10);
					break;
				case 1:
					screenState = 15;
					fightScene.setEndingState();
					bonusMenu = null;
					break;
				default:
					break;
				}
			}
			if (bonusMenu != null) {
				bonusMenu.handleKeys();
			}
			break;

		// UI币说明
		case 125:
			if (isCancelHeld()) {
				// Coin info: entries 0 to 3 show messages, with 2 and 3 including money and
				// comboCount, and 4 returns.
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

    /**
     * Called by a SelectionList when an entry is chosen (event 0). The list is told apart by
     * identity against each menu field.
     */
    void onMenuAction(Object obj, int event, int value)
    {
        switch (event)
        {
            case 0:
                // Shop mode chosen: value 0 buys and anything else sells, and then the goods list
                // is built.
                if ((SelectionList)obj == shop.modeMenu)
                { // 选择类型（购买，出售）
                    shop.tradeMode = value;
                    shop.showGoods();
                }
                else if ((SelectionList)obj == shop.goodsMenu)
                { // 购买菜单（物品单选择）
                    shop.selectedGoods = shop.goodsMenu.getSelectedIndex();
                    shop.subMenu = null;
                    screenState = 112;
                    if (shop.tradeMode == 0) //买
                    {
                        // Buying needs enough coins. Category 0 items of kind 9 stop at 3 owned
                        // and category 1 items stop at 100, so owning 99 still allows one more.
                        if (coins - armValue[shop.selectedGoods] < 0)
                            messageBox.showMessage("真遗憾，钱不够！", 0, true, false);
                        else if (!(shop.goodsCategory == 0 && getArmParam(armType[shop.selectedGoods], 2)==9 && itemCounts2[armType[shop.selectedGoods]] > 2) && !(shop.goodsCategory == 1 && itemCounts2[armType[shop.selectedGoods]] > 99))
                        {
                            // The price is taken through addGold and the item added through
                            // addItem.
                            messageBox.addGold(-armValue[shop.selectedGoods], false);
                            messageBox.addItem(armType[shop.selectedGoods], 1, false);
                            messageBox.showMessage("购买成功！", 0, true, false);
                        }
                        else
                            messageBox.showMessage("数量已满！", 0, true, false);
                    }
                    else
                    { //卖
                        // Selling pays the price and takes one from the count.
                        messageBox.addGold(armValue[shop.selectedGoods], false);
                        itemCounts2[armType[shop.selectedGoods]]--;
                        messageBox.showMessage("卖出成功！", 0, true, false);
                    }
                }
                else if ((SelectionList)obj == loadSlotMenu)
                { // 存档选择确认后
                    // Only a slot with a record loads. The map and caches are released first, then
                    // the game restarts from that slot.
                    if (hasSave(value)) {
                        releaseImages();
                        loadSlotMenu = null;
						releaseResources();
                        restart(true, value);
                    }
                }
                else if ((SelectionList)obj == saveSlotMenu)// value: 现在使用的存档号
                {
                    // The save list stays open after saving; OK leaves it.
                    saveGame(value);
                    releaseImages();
                }

                else if ((SelectionList)obj == buttonMenu)
                {
                    // The choice goes to the optionIndex script variable before returning to the
                    // map.
                    int optionIndex = buttonMenu.getSelectedIndex();
                    buttonMenu = null;
                    screenState = 18;
                    MessageBox.setVar("optionIndex", optionIndex);
                    messageBox.showText(currentTitle);
                }
                else if ((SelectionList)obj == itemMenu)
                {
                    openItemOptions();
                }
                else if ((SelectionList)obj == composeMenu)
                { // 合成一砂
                    // The stone chosen in itemMenu is the one combined or described.
                    int itemIndex = itemMenu.getSelectedIndex();
                    switch (composeMenu.getSelectedIndex())
                    {
                        case 0:
                            combineItems(itemIndex);
                            break;
                        case 1:
                            messageBox.showMessage(GameCanvas.
                                         elementNames[itemIndex] + ":" +
                                         GameCanvas.elementDescriptions[
                                         itemIndex], 0, true,
                                         false);
                            break;
                        case 2:
                            composeMenu = null;
                            itemMenu.refresh();
                            screenState = 103;
                    }
                }
                else if ((SelectionList)obj == fightScene.mainMenu)
                {
                    fightScene.handleMenuCommand(value);
                }
                else if ((SelectionList)obj == dialogMenu)
                {
                    // heroIndex is the selected member's id, used to index the per-member tables.
                    int heroIndex = getHero(dirFacing).id;
                    dialogMenu=null;
                    screenState = 7;
                    switch (value)
                    {
                        case 0: //装备选项
                            if (currentTab == 1)
                            {
                               // Equips only when the member's level reaches column 6 of the item;
                               // the old item's bonus comes off first.
                               if(heroStats[heroIndex][8] >=getArmParam(armorList[itemIndex],6))
                               {
                                    applyItemBonus(heroIndex,
                                            equipTable[heroIndex][
                                            animFrame2], -1); //脱掉
                                    equipTable[heroIndex][animFrame2] = armorList[itemIndex];
                                    applyItemBonus(heroIndex,equipTable[heroIndex][animFrame2], 1); //装备
                                }
                                else
                                {
                                    messageBox.showMessage("等级不足无法装备",0,true,false);
                                }
                                armorList = null;
                            }
                            else if (currentTab == 2) {
                                onExit(heroIndex);
                                itemTypes = null;
                            }
                            itemIndex = 0;
                            showDetail = false;
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
        }
    }

    /**
     * Closes a timed message (screens 11 and 24) and returns to nextState, refreshing the list
     * there so it shows the changed counts.
     */
    void resetState()
    {

        // The battle skill menu becomes selectable again.
        if (fightScene.skillMenu != null)
        {
            fightScene.skillMenu.refresh();
            fightScene.skillMenu.selectable = true;
        }
        shopMenu = null;
        bonusCounter = 0;
        // Outside battle, the message box goes back to mode 3.
        if (!inBattle)
        {
            messageBox.setMode(3);
        }
        DrawUtil.collectGarbage();
        if (nextState == 112)
        {
            // After buying, the goods list is refreshed; after selling, it is rebuilt through
            // showGoods.
            if (shop.tradeMode == 0)
            {
                screenState = 112;
                shop.goodsMenu.refresh();
            }
            else
            {
                shop.goodsMenu = null;
                screenState = 109;
                shop.showGoods();
            }
        }
        else
        {
            // A message over the save list returns to the map, and one over screen 9 returns to
            // the party menu.
            if (nextState == 6)
            {
                saveSlotMenu = null;
                screenState = 18;
            }
            else if (nextState == 9)
            {
                dialogMenu = null;
                screenState = 7;
            }
            else
            {
                screenState = nextState;
                if (cursorImage != null) {
                    cursorImage = null;
                }
                
                if (nextState == 115)
                {
                    confirmMenu2.refresh();
                }
                if (nextState == 125)
                {
                    endPanel.refresh();
                }
                if (nextState == 111)
                {
                    shop.subMenu.refresh();
                }
                if (nextState == 102)
                {
                    composeMenu.refresh();
                }
                if (nextState == 103)
                {
                    itemMenu.refresh();
                }
                // On the equipment tab, the item list is rebuilt for the current slot and the slot
                // list refreshed.
                if (nextState == 7 &&
                         currentTab == 1)
                {
                    if (!equipArmorMode)
                    {
                        armorList = findArmorIndexes(equipMenu.cursor);
                        if (armorList != null)
                        {
                            String[] items = new String[armorList.length + 1];
                            for (int i = 0; i < items.length - 1; i++)
                            {
                                if (i == 0)
                                    items[0] = "卸下装备";
                                items[i + 1] = itemNames[armorList[i]] + "*" +
                                    armLevel[armorList[i]];
                            }
                            equipPanel.setup(null,items,
                                             24,
                                             panelTop + 22, 4, 1, 75, 2);
                            equipArmorMode = true;
                        }
                        else
                        {
                            String[] items = new String[1];

                            items[0] = "卸下装备";
                            equipArmorMode = true;
                            equipPanel.setup(null,items,
                                             24,
                                             panelTop + 22, 4, 1, 75, 2);
                        }
                    }
                    equipArmorMode = false;
                    equipMenu.refresh();
                }
                else if (nextState == 7)
                {
                    buildInfoPanel();
                }
            }

        }

    }



    /**
     * Builds the label for one slot: a no-save text, or the label plus the map name read from the
     * record. Opening with create set makes a store for every slot.
     */
    private void loadSaveSlot(int slot)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("knight" + slot, true);
            if (store.getNumRecords() <= 0)
            {
                propNames[slot] = saveLabels[slot] + " " + "没有存档";
                store.closeRecordStore();
            }
            else
            {
                // 只取存档名称，其余数据依次跳过
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(stream);
                short readShort = dataStream.readShort();
                for (int k = 0; k < readShort; k++) {
                    dataStream.readInt();
                }
                // Camera, hero position, direction, chapter, quest, scene and coins are skipped in
                // saveGame's order.
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readByte();
                dataStream.readByte();
                dataStream.readUTF();
                dataStream.readUTF();
                dataStream.readInt();
                // The skip length follows the current array sizes (itemCounts2, heroStats,
                // FightScene.skillCount), so changing any of them changes how older records are
                // parsed.
                for (int k = 0; k < itemCounts2.length; k++)
                {
                    dataStream.readInt();
                }
                for (int hero = 0; hero < 3; hero++)
                {
                    for (int slotIndex = 0; slotIndex < 6; slotIndex++)
                    {
                        dataStream.readByte();
                    }
                    for (int item = 0; item < FightScene.skillCount; item++)
                    {
                        dataStream.readByte();
                        dataStream.readBoolean();
                    }
                    dataStream.readByte();
                    for (int stat = 0; stat < heroStats[hero].length; stat++)
                    {
                        dataStream.readInt();
                    }
                    dataStream.readLong();
                    dataStream.readLong();
                    for (int stat = 0; stat < 9; stat++)
                    {
                        dataStream.readShort();
                    }
                }
                // Party size, then a name and id for each member from 1.
                int entryCount = dataStream.readInt();
                for (int k = 1; k < entryCount; k++)
                {
                    dataStream.readUTF();
                    dataStream.readInt();
                }
                dataStream.readInt();
                dataStream.readInt();
                currentMap = dataStream.readUTF();

                propNames[slot] = saveLabels[slot] + "  " + currentMap;

                // The next int (money2 in saveGame's order) goes into helpOffset, and the rest is
                // skipped.
                helpOffset = dataStream.readInt();
                dataStream.readByte();
                dataStream.readBoolean();
                dataStream.readBoolean();
                dataStream.readBoolean();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readBoolean();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.close();
                store.closeRecordStore();
                stream.close();
                dataStream.close();
                record = null;
                stream = null;
                dataStream = null;
                DrawUtil.collectGarbage();
            }
        }
        catch (Exception e)
        {
            // A record that cannot be read still closes its store: saveGame must delete it.
            try { if (store != null) store.closeRecordStore(); } catch (Exception closed) {}
        }
    }

    /**
     * Party member at index; callers pass dirFacing, which must stay below heroes.size().
     */
    Hero getHero(int index)
    {
        return ( (Hero) heroes.elementAt(index));
    }




   /**
    * Cost depends on tier (index % 3) and on the band: below 12, light (12 to 14), dark (15 and up),
    * as elementDescriptions tell. Example: index 13 is group 4, tier 1, so it costs 500 of
    * itemCounts2[52]. Tiers 1 and 2 use up one stone of the tier below.
    */
   void combineItems(int index)
   {
       int group = index / 3;
       int tier = index % 3;
       int cost = 0;
       switch (tier) {
           case 0:
               if(index<12) cost=100;
               else if(index<15) cost=230;
               else cost=300;
               break;
           case 1:
               if(index<12) cost=320;
               else if(index<16) cost=500;
               else cost=700;
               break;
           case 2:
               if(index<12) cost=600;
               else if(index<16) cost=1000;
               else cost=1200;
       }

       // Shards of this stone's element group, at itemCounts2[48] to [53].
       if(itemCounts2[48 + group] >= cost)
       {
           // Tier 0 needs only shards. Higher tiers also spend a stone of the tier below, and
           // nothing is spent when that stone is missing.
           if(tier == 0)
           {
               itemCounts2[48 + group] -= cost;
               elementMatrix[index]++;
               messageBox.showMessage("合成了一枚" + GameCanvas.elementNames[index],
                            0, true, false);

           }
           else if (elementMatrix[index - 1] > 0)
           {
               itemCounts2[48 + group] -= cost;
               elementMatrix[index - 1]--;
               elementMatrix[index]++;
               messageBox.showMessage("合成了一枚" + GameCanvas.elementNames[index],
                            0, true, false);
           }
           else
               messageBox.showMessage(
                       "合成" + GameCanvas.elementNames[index] + "需要消耗一枚" +
                       GameCanvas.elementNames[index - 1], 0, true,
                       false);

       }
       else
           messageBox.showMessage(shardNames[group] + "数量不足！", 0,true, false);
   }



    /**
     * Screen 12: choose a member's skill to use outside battle. Left and right cycle the members
     * with wrap-around and rebuild the skill list.
     */
    void handleKeys2()
    {
        if (isLeftHeld())
        {
            dirFacing--;
            if (dirFacing < 0)
            {
                dirFacing = (byte) (heroes.size() - 1);
            }
            fightScene.openSkillMenu(dirFacing);
        }
        else if (isRightHeld())
        {
            dirFacing++;
            if (dirFacing >= heroes.size())
            {
                dirFacing = 0;
            }
            fightScene.openSkillMenu(dirFacing);
        }
        if (fightScene.skillMenu != null)
        {

            // OK closes the list and reloads the party menu through loadImages3, which resets to
            // tab 0 on screen 7.
            if (isOkHeld())
            {
                releaseImages();
                dirFacing = 0;
                fightScene.skillMenu = null;
                DrawUtil.collectGarbage();
                loadImages3();

            }
            else if (fightScene.skillMenu.selectable && isCancelHeld())
            {
                fightScene.skillId = fightScene.roleSkills[ ((Hero) heroes.elementAt(dirFacing)).
                    id][fightScene.skillMenu.getSelectedIndex()];
                // Skills whose column 1 is 0 are cast here; others show their effect text instead.
                if (FightScene.getSkillValue(fightScene.skillId, 1) == 0)
                {
                    fightScene.castMagic(fightScene.skillId);
                }
                else
                {
                    String message = MagicData.effects[fightScene.skillId];

                    messageBox.showMessage(message, 0, true, false);
                }
            }
            // The list moves after the confirm test, so its own confirm does not use up the press.
            if (fightScene.skillMenu != null)
            {
                fightScene.skillMenu.handleKeys();
            }
        }
    }

    // 道具里面选择英雄
    void handleSelect()
    {
        // Left and right stop at the ends instead of wrapping.
        if (isLeftHeld())
        {
            if (dirFacing > 0)
                dirFacing--;
        }
        else if (isRightHeld())
        {
            if (dirFacing < heroes.size() - 1)
                dirFacing++;
        }
        else if (isCancelHeld())// 对选中的英雄使用道具
        {
            // animFrame2 indexes usableItems.
            byte itemId = usableItems[animFrame2];
            useItem(getHero(dirFacing).id, itemId);
        }
        else if (isOkHeld())
        {
            screenState = 7;
        }
    }



    // 使用道具
    void useItem(int heroIndex, int itemId)
    {
        // Kinds 4 and 5 add columns 7 and 8 as flat amounts to current values 0 and 1.
        if (getArmParam(itemId, 2) == 4 || getArmParam(itemId, 2) == 5)
        {
            heroStats[heroIndex][0] += getArmParam(itemId, 7);
            heroStats[heroIndex][1] += getArmParam(itemId, 8);
        }
        // Kinds 6 and 7 add percents of the maxima: 30 on a maximum of 200 adds 60.
        if (getArmParam(itemId, 2) == 6 || getArmParam(itemId, 2) == 7)
        {
            heroStats[heroIndex][0] +=
                getArmParam(itemId, 7) *
                heroStats[heroIndex][6] / 100;
            heroStats[heroIndex][1] +=
                getArmParam(itemId, 8) *
                heroStats[heroIndex][7] / 100;
        }
        // Current values never exceed their maxima.
        if (heroStats[heroIndex][0] > heroStats[heroIndex][6])
            heroStats[heroIndex][0] = heroStats[heroIndex][6];
        if (heroStats[heroIndex][1] > heroStats[heroIndex][7])
            heroStats[heroIndex][1] = heroStats[heroIndex][7];

        // In battle, the fight scene applies its own part.
        if (!inBattle)
        {
            screenState = 7;
        }
        else
        {
            fightScene.applyItem(heroIndex, itemId);
        }

        // Kind 8 adds to stat 5, capped at 100.
        if (getArmParam(itemId, 2) == 8)
        {
            heroStats[heroIndex][5] += getArmParam(itemId, 7);
            if (heroStats[heroIndex][5] > 100)
            {
                heroStats[heroIndex][5] = 100;
            }
        }
        // Kind 9 attaches the mount named by column 7.
        if (getArmParam(itemId, 2) == 9)
        {
            heroActor.mount.attach(false,
                                     getArmParam(itemId, 7), true);
        }

        // One item is used. At zero the list is rebuilt and the selection moved to its last row.
        itemCounts2[itemId]--;
        if (itemCounts2[itemId] <= 0) {
            usableItems = findAvailableUnits();
            if (usableItems != null &&
                animFrame2 > usableItems.length - 1) {
                animFrame2 = (byte) (usableItems.length - 1);
            }
        }
    }

    /**
     * Spare counts, owned minus equipped in slots 0 to 4 of all three members. Owning 2 of an item
     * with one equipped leaves 1.
     */
    void computeAvailableCounts()
    {
        System.out.println("dbg_getUnusedArmNum2222222222222");
        for (int i = 0; i < armLevel.length; i++)
        {
            armLevel[i] = itemCounts2[i];
        }
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                if (equipTable[i][j] >= 0)
                {
                    armLevel[equipTable[i][j]]--;
                }
            }
        }

    }

    /**
     * Drops the party menu images and lists.
     */
    void releaseImages()
    {
        bossImage = null;
        petImage = null;
        sparkImage = null;
        armorImage = null;
        bulletImage = null;
        classIcons = null;
        digitImages = null;
        arrowImage2 = null;
        iconImage = null;
        backgroundTile = null;
        digitImage = null;
        enemyImage = null;
        equipPanel = null;
        equipMenu = null;
        backImage = null;

        DrawUtil.collectGarbage();
    }

    /**
     * Loads any party menu images and lists that are missing, then opens tab 0 of screen 7 with
     * the map as nextState.
     */
    void loadImages3()
    {
        if (bossImage == null)
            bossImage = loadImage("ui_02", 4, null);
        if (petImage == null)
            petImage = loadImage("ui_03", 4, null);
        if (sparkImage == null)
            sparkImage = loadImage("ui_01", 4, null);
        if (armorImage == null)
            armorImage = loadImage("ui_04", 4, null);
        if (bulletImage == null)
            bulletImage = loadImage("ui_07", 4, null);
        if (classIcons == null)
        {
            classIcons = new Image[3];
            classIcons[0] = loadImage("name1", 4, null);
            classIcons[1] = loadImage("name2", 4, null);
            classIcons[2] = loadImage("name3", 4, null);
        }
        if (digitImages == null)
        {
            digitImages = new Image[3];
            digitImages[0] = loadImage("ui_head_1", 4, null);
            digitImages[1] = loadImage("ui_head_2", 4, null);
            digitImages[2] = loadImage("ui_head_3", 4, null);
        }
        if (arrowImage2 == null)
            arrowImage2 = loadImage("ui_06", 4, null);
        if (iconImage == null)
            iconImage = loadImage("ui_05", 4, null);
        if (backgroundTile == null)
            backgroundTile = loadImage("ALAPA", 4, null);
        if (digitImage == null)
            digitImage = loadImage("number", 4, null);
        if (enemyImage == null)
            enemyImage = loadImage("number01", 4, null);
        if (equipPanel == null)
        {
            equipPanel = new SelectionList(null,
                null,
                0, 0, 1, 1, 10);
        }
        if (equipMenu == null)
            equipMenu = new SelectionList(null,
                null,
                0, 0, 1, 1, 10);
        if (backImage == null)
        {
            backImage = loadImage("yb", 4, null);
        }

        isSkillMode = false;
        fadeLevel = 0;
        nextState = 18;
        screenState = 7;
        currentTab = 0;
    }

    /**
     * Rebuilds the two lists and the description for the current tab after a tab, member or slot
     * change.
     */
    void buildInfoPanel() {
        equipPanel.setup(null, null, 0, 0, 4, 1, 78, 2);
        equipMenu.setup(null, null, 0, 0, 5, 1, 78, 2);
        descPanel = new Army("33333333333333333333333", 95, 165, smallFont.getHeight(), 1, smallFont);
        lastSelection = 0;
        switch (currentTab) {
            case 1: {
                if (!equipArmorMode) {
                    // Tab 1: the slot's item description, or a fixed text for an empty slot.
                    if (equipTable[dirFacing][equipMenu.cursor] == -1) {
                        String text = "无装备描述";
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    } else {
                        String text = itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    }
                } else {
                    // Null means no owned item fits this slot for the current hero's role. That
                    // case, like entry 0 (the unequip choice), shows the fixed text instead of a
                    // description; entry k+1 is armorList[k].
                    armorList = findArmorIndexes(equipMenu.cursor);
                    if (armorList == null || equipPanel.cursor == 0) {
                        String text = "无装备描述";
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    } else {
                        String text = itemDescriptions[armorList[equipPanel.cursor - 1]];
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    }
                }
                break;
            }

            case 2: {
                // Tab 2: usable items listed as name*count, with the description of the one under
                // the cursor.
                byte[] itemIndexes = findAvailableUnits();
                if (itemIndexes != null) {
                    String[] options = new String[itemIndexes.length];
                    for (int i = 0; i < options.length; i++)
                        options[i] = new StringBuffer().append(itemNames[itemIndexes[i]]).append("*").append(itemCounts2[itemIndexes[i]]).toString();
                    equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                    currentScene = new Army(itemDescriptions[itemIndexes[equipPanel.cursor]], 95, 90, smallFont.getHeight(), 1, smallFont);
                } else {
                    String[] options = {"没有道具"};
                    equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                    currentScene = new Army("没有道具", 95, 90, smallFont.getHeight(), 1, smallFont);
                }
                break;
            }
            case 3: {
                // Tab 3: the member's skills, or a single no-magic entry.
                String[] options = fightScene.getSkillNames(dirFacing);
                if (options == null) {
                    options = new String[1];
                    options[0] = "没有魔法";
                }
                equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                // A skill index of -1 shows a fixed text.
                byte skillIndex = fightScene.roleSkills[dirFacing][equipPanel.cursor];
                if (skillIndex == -1) {
                    currentScene = new Army("没有魔法 当然没有描述了", 95, 90, smallFont.getHeight(), 1, smallFont);
                } else {
                    currentScene = new Army(MagicData.descriptions[skillIndex], 95, 90, smallFont.getHeight(), 1, smallFont);
                }
                break;
            }

            case 4:
                // Tab 4: counts the listed quests, lists them with a colour tag by state, and
                // keeps their texts in the same order for descPanel.
                if (busyFlag) {
                    int count = 0;
                    for (int j = 0; j < altTaskStates.length; j++)
                        if (altTaskStates[j] != 0)
                            count++;
                    if (count == 0) {
                        String[] options = new String[1];
                        options[0] = "没有任务";
                        activeAltDetails = new String[] {""};
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                    } else {
                        String[] options = new String[count];
                        int k = 0;
                        for (int m = 0; m < altTaskStates.length; m++) {
                            if (altTaskStates[m] == 1) {
                                options[k] = new StringBuffer().append("{623102}").append(altTaskNames[m]).toString();
                                k++;
                            }
                            if (altTaskStates[m] == 2) {
                                options[k] = new StringBuffer().append("{C4874D}").append(altTaskNames[m]).toString();
                                k++;
                            }
                        }
                        activeAltDetails = null;
                        activeAltDetails = new String[count];
                        int n = 0;
                        for (int p = 0; p < altTaskStates.length; p++) {
                            if (altTaskStates[p] != 0) {
                                activeAltDetails[n] = sideMissionTexts[p];
                                n++;
                            }
                        }
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                        // The cursor goes to the last listed quest, kept in range by clampCursor.
                        equipPanel.cursor = count - 1;
                        equipPanel.clampCursor();
                    }
                } else {
                    int count = 0;
                    for (int j = 0; j < expTable.length; j++)
                        if (expTable[j] != 0)
                            count++;
                    if (count == 0) {
                        String[] options = new String[1];
                        options[0] = "没有任务";
                        accessoryNames = new String[] {""};
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                    } else {
                        String[] options = new String[count];
                        int k = 0;
                        for (int m = 0; m < expTable.length; m++) {
                            if (expTable[m] == 1) {
                                options[k] = new StringBuffer().append("{623102}").append(missionNames[m]).toString();
                                k++;
                            }
                            if (expTable[m] == 2) {
                                options[k] = new StringBuffer().append("{C4874D}").append(missionNames[m]).toString();
                                k++;
                            }
                        }
                        accessoryNames = null;
                        accessoryNames = new String[count];
                        int n = 0;
                        for (int p = 0; p < expTable.length; p++) {
                            if (expTable[p] != 0) {
                                accessoryNames[n] = armorNames[p];
                                n++;
                            }
                        }
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                        equipPanel.cursor = count - 1;
                        equipPanel.clampCursor();
                    }
                }
                if (! busyFlag)
                    descPanel.setText(accessoryNames[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
                else
                    descPanel.setText(activeAltDetails[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
                break;
            case 5:
                animating = true;
                // Tab 5: the system entries, with cells four characters wide.
                equipPanel.setup(null, areaNames, 95, panelTop + 40, 6, 1, smallFont.stringWidth("四个字的"), 2);
                break;
        }

    }

    /**
     * Opens the save list (screen 6), reading each slot's label first.
     */
    void openItemMenu() {
        for (int i = 0; i < 3; i++)
            loadSaveSlot(i);
        saveSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        saveSlotMenu.textOverflow = true;
        saveSlotMenu.centerY();
        saveSlotMenu.centerX();
        saveSlotMenu.activate();
        saveSlotMenu.fullScreenBg = true;
        // The list returns to the current screen when closed.
        nextState = screenState;
        screenState = 6;
    }

    /**
     * Opens the volume screen, and the screen it came from becomes nextState.
     */
    void openSoundMenu() {
        battleMenu = new SelectionList(null, soundLabels, 0, 0, 1, 1, 110);
        updateVolumeLabel();
        battleMenu.fullScreenBg = true;
        battleMenu.centerY();
        battleMenu.centerX();
        battleMenu.activate();
        nextState = screenState;
        screenState = 33;
    }

    /**
     * Opens the combine options for the chosen stone; closing returns to the stone list.
     */
    void openItemOptions() {
        String[] options = {"合成", "说明", "取消"};
        composeMenu = new SelectionList(null, options, 0, 0, 3, 1, 50);
        Object placeholder = null;
          composeMenu.centerY();
        composeMenu.centerX();
        composeMenu.activate();
        composeMenu.hasBackground = true;
        nextState = 103;
        screenState = 102;
    }

    /**
     * Opens the stone list; closing returns to the map.
     */
    void openOptionMenu() {
        itemMenu = new SelectionList(null, elementNames, 0, 0, 3, 1, 70);
        itemMenu.centerY();
        itemMenu.centerX();
        itemMenu.activate();
        itemMenu.hasBackground = true;
        nextState = 18;
        screenState = 103;
    }

    /**
     * Opens the revive choice with its price line.
     */
    void openReviveMenu() {
        String[] options = new String[2];
        options[0] = "即时复活";
        options[1] = "退出游戏";

        bonusMenu = new SelectionList(null, options, 0, 40, 2, 1, 100);
        bonusMenu.hasBackground = true;
        bonusMenu.centerX();
        screenState = 116;
        currentMapName = new StringBuffer().append("每条短信资费").append(hp).append("元").toString();
    }

    /**
     * Opens the purchase categories: money, experience, gift pack, and flight when extraFlagA is
     * set. The labels follow what has already been bought.
     */
    void openRewardMenu() {
        Object placeholder = null;
        String[] options;
        if (extraFlagA) {
            options = new String[4];
        } else {
            options = new String[3];
        }

        if (coinBonus == 0)
            options[0] = "5倍金钱奖励";
        else if (coinBonus == 2)
            options[0] = "5倍金钱(已购买)";
        if (difficulty == 0)
            options[1] = "2倍经验奖励";
        else if (difficulty == 1)
            options[1] = "5倍经验奖励";
        else if (difficulty == 2)
            options[1] = "5倍经验（已购买）";
        if (hasGiftPack)
            options[2] = "超值大礼包";
        if (extraFlagA) {
            if (!extraFlagB) {
                options[3] = "永久购买飞行坐骑";
            } else {
                options[3] = "飞行坐骑(已购买)";
            }
        }
        if (extraFlagA)
            dialogPanel = new SelectionList(null, options, 70, 40, 4, 1, 100);
        else
            dialogPanel = new SelectionList(null, options, 70, 40, 3, 1, 100);
        dialogPanel.hasBackground = true;
        dialogPanel.centerX();
        screenState = 114;
    }

    /**
     * Opens the buy, describe and back list for the chosen category.
     */
    void openShopMenu() {
        confirmMenu2 = new SelectionList(null, pageMenuItems, 95, 40, 3, 1, 50);
        confirmMenu2.hasBackground = true;
        confirmMenu2.centerX();
        screenState = 115;
        currentMapName = new StringBuffer().append("每条短信资费").append(hp).append("元").toString();
    }

    /**
     * Opens confirmation screen 110 for item index. The title, offer text and descText are wrapped
     * to 200 px, then paging is set up.
     */
    void selectSmsItem(int index) {
        screenState = 110;
        actionCode = (byte) index;
        messageLines = wrapText(new StringBuffer().append(npcNames[actionCode]).append("\n\n点击“确定”短信点播参与快乐竞技，获送").append(npcDialogs[actionCode]).append(descText).toString(), 200);
        // Lines per page: with fontHeight 16, (320 - 16 - 23) / 16 = 17.
        charsPerLine = (320 - fontHeight - 23) / fontHeight;
        // 40 lines at 17 per page gives cursorLimit 2, so pages 0 to 2.
        if (messageLines.length > charsPerLine)
            cursorLimit = messageLines.length / charsPerLine;
        else
            cursorLimit = 0;
    }

    /**
     * Opens the load list (screen 5) with fresh slot labels.
     */
    void openPropMenu() {
        for (int i = 0; i < 3; i++)
            loadSaveSlot(i);
        if (nextState == 1)
            loadSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        else
            loadSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        loadSlotMenu.fullScreenBg = true;
        loadSlotMenu.textOverflow = true;
        loadSlotMenu.centerY();
        loadSlotMenu.centerX();
        loadSlotMenu.activate();
        nextState = screenState;
        screenState = 5;
    }

    /**
     * Opens the script choice list of screen 101, one row per entry.
     */
    void openListMenu() {
        buttonMenu = new SelectionList(null, listItems, 0, 40, listItems.length, 1, 130);
        buttonMenu.centerX();
        buttonMenu.hasBackground = true;
        screenState = 101;
    }

    /**
     * Items that can go in the slot for the selected member: spare count above 0, role matching or
     * 99, and kind equal to the slot for slots 0 to 3, or -1 for slot 4. Returns null when none
     * fit.
     */
    byte[] findArmorIndexes(int slot) {
        System.out.println("dev_getArmIndex111111111111");
        // Spare counts come first, so copies already equipped are not offered again.
        computeAvailableCounts();
        int roleId = getHero(dirFacing).id;
        int count = 0;
        byte[] result = null;
        Object placeholder = null;
        byte[] buffer = new byte[8];
        for (int k = 0; k < itemCounts2.length; k++) {
            if ((getArmParam(k, 2) <= 3 && armLevel[k] > 0) && (getArmParam(k, 1) == roleId || getArmParam(k, 1) == 99) && ((getArmParam(k, 2) == slot && slot < 4) || (getArmParam(k, 2) == -1 && slot == 4))) {
                buffer[count] = (byte) k;
                count++;
            }
        }
        if (count > 0) {
            result = new byte[count];
            for (int k = 0; k < count; k++)
                result[k] = buffer[k];
        }
        return result;
    }

    /**
     * Pushes the hero's position onto heroTrail and moves the members to older rows.
     */
    void onHeroMoved() {
        for (int i = heroTrail.length - 1; i > 0; i--) {
            heroTrail[i][0] = heroTrail[i - 1][0];
            heroTrail[i][1] = heroTrail[i - 1][1];
            heroTrail[i][2] = heroTrail[i - 1][2];
        }
        heroTrail[0][0] = heroActor.posX;
        heroTrail[0][1] = heroActor.posY;
        heroTrail[0][2] = heroActor.direction;
        if (!isDrawingMap) {
            for (int i = 1; i < heroes.size(); i++) {
                Hero hero = (Hero) heroes.elementAt(i);
                // Member 1 takes the position from four moves ago and member 2 the one from eight.
                hero.posX = heroTrail[i * 4][0];
                hero.posY = heroTrail[i * 4][1];
                hero.direction = (byte) heroTrail[i * 4][2];

                hero.turned = true;
            }
        }
    }

    /**
     * Steps forward. When blocked, it turns once at random (a chance of 1 always turns) and steps
     * if the new way is open.
     */
    void applyTurn(Hero hero) {
        if (isPassable(hero)) {
            hero.step(hero.direction);
        } else {
            turnRandomly(hero, 1);
            if (isPassable(hero)) {
                hero.step(hero.direction);
            }
        }
    }

    /**
     * Shows the width by height area of image found at (offsetX, offsetY), placed at x, y.
     */
    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
    }

    /**
     * serviceRepaints waits for the paint, so the frame time measured in run includes drawing.
     */
    void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Starts track 1 (bgmPath) or 2 (battle) looping at the current volume, replacing any track
     * already playing. Does nothing when the volume is 0.
     */
    void playSceneMusic(int sceneId) {
        if (musicVolume > 0) {
            if (player != null) {
                player.stop();
                player = null;
            }
            String trackPath = null;
            switch (sceneId) {
                case 1:
                    trackPath = bgmPath;
                    break;
                case 2:
                    if (fightScene.newEncounter)
                        trackPath = "/zhandou.mid";
                    else
                        trackPath = "/zhandou.mid";
                    break;
            }
            player = new MainMenu(trackPath, -1);
            player.setVolume(percentSteps[musicVolume]);
            player.play();
        }
    }

    /**
     * Loads an image by short name and folder type (0 root, 1 gameRes, 2 map, 3 action, 4 Ui),
     * optionally paired with a .pt file. Names are lowercased, and on failure a 2 by 2 image is
     * returned so callers still get an image.
     */
    public static Image loadImage(String name, int type, String subName) {
        Object placeholder = null;
        String path = null;
        String pairPath = null;
        if (name != null)
            name = name.toLowerCase();
        if (subName != null)
            subName = subName.toLowerCase();
        try {
            switch (type) {
                case 0:
                    path = new StringBuffer().append("/").append(name).append(".p").toString();
                    break;
                case 1:
                    path = new StringBuffer().append("/gameRes/").append(name).append(".p").toString();
                    break;
                case 2:
                    path = new StringBuffer().append("/map").append(name).toString();
                    break;
                case 3:
                    path = new StringBuffer().append("/action/").append(name).append(".p").toString();
                    break;
                case 4:
                    path = new StringBuffer().append("/Ui/").append(name).append(".p").toString();
                    break;
            }
            if (subName != null) {
                switch (type) {
                    case 0:
                        pairPath = new StringBuffer().append("/").append(subName).append(".pt").toString();
                        break;
                    case 1:
                        pairPath = new StringBuffer().append("/gameRes/").append(subName).append(".pt").toString();
                        break;
                    case 2:
                        pairPath = new StringBuffer().append("/map").append(subName).append(".pt").toString();
                        break;
                    case 3:
                        pairPath = new StringBuffer().append("/action/").append(subName).append(".pt").toString();
                        break;
                    case 4:
                        pairPath = new StringBuffer().append("/Ui/").append(subName).append(".pt").toString();
                        break;
                }
            }
            Object placeholder2 = null;
            String cacheKey;
            if (subName == null)
                cacheKey = path;
            else
                cacheKey = new StringBuffer().append(path).append(pairPath).toString();
            Image image;
            // Only action images (type 3) go into the cache; the others are read again on each
            // call.
            if (imageCache.containsKey(cacheKey)) {
                image = (Image) imageCache.get(cacheKey);
                if (image == null) {
                    if (subName == null) {
                        image = DrawUtil.readImage(path);
                    } else {
                        image = DrawUtil.readImagePair(path, pairPath);
                    }
                    imageCache.put(cacheKey, image);
                }
            } else {
                if (subName == null) {
                    image = DrawUtil.readImage(path);
                } else {
                    image = DrawUtil.readImagePair(path, pairPath);
                }
                // only action frames are kept in the cache
                if (type == 3)
                    imageCache.put(cacheKey, image);
            }
            return image;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Image.createImage(2, 2);
        }
    }

    /**
     * Returns the cached animation for name, or loads and caches it. With subNames null, as at
     * every call here, the key ends in "null". A cached animation whose frames were released gets
     * them reloaded.
     */
    static Animation loadAnimation(String name, String[] frameNames, String[] subNames) {
        String key = new StringBuffer().append("/action/").append(name.toLowerCase()).append(".an").toString();
        Animation anim;
        if (imageCache.containsKey(new StringBuffer().append(key).append(subNames).toString())) {
            anim = (Animation) imageCache.get(new StringBuffer().append(key).append(subNames).toString());
            if (anim.frameImages == null) {
                anim.frameImages = new Image[frameNames.length];
                for (int i = 0; i < frameNames.length; i++) {
                    if (subNames == null)
                        anim.frameImages[i] = loadImage(frameNames[i], 3, null);
                    else
                        anim.frameImages[i] = loadImage(frameNames[i], 3, subNames[i]);
                }
            }
        } else {
            anim = Animation.load(key, frameNames, subNames);
            imageCache.put(new StringBuffer().append(key).append(subNames).toString(), anim);
        }
        return anim;
    }

    // Empties the map's entities, party and respawn list before a map is entered; the hero object is kept.
    void clearMapActors() {
        for (int i = 0; i < entities.size(); i++) {
            if (entities.elementAt(i) != heroActor) {
                ((Hero) entities.elementAt(i)).dispose();
            }
        }
        entities.removeAllElements();
        heroes.removeAllElements();
        activeEffects.removeAllElements();
    }

    // Clears the running scene before a save is read back: actors, effects and camera.
    void resetScene() {
        clearMapActors();
        effects.removeAllElements();
        cameraX = 0;
        cameraY = 0;
    }

    /**
     * Disposes every actor, the hero included, and empties both image caches.
     */
    void releaseResources() {
        for (int i = 0; i < entities.size(); i++)
            ((Hero) entities.elementAt(i)).dispose();
        entities.removeAllElements();
        heroes.removeAllElements();
        activeEffects.removeAllElements();
        imageCache.clear();
        DrawUtil.clearCache();
    }

    /**
     * Picks and draws the soft key labels for the current screen.
     */
    void drawSoftKeys(Graphics graphics) {

        leftSoftKey = null;
        rightSoftKey = null;

        graphics.setClip(0, 0, 240, 320);
        switch (screenState) {
            case 3:
            case 5:
            case 6:
            case 20:
            case 33:
            case 102:
            case 103:
            case 108:
            case 109:
            case 111:
            case 112:
                rightSoftKey = "返回";
                break;
            case 7:
                rightSoftKey = "返回";
                break;
            case 15: {
                if ((FightScene.state != 2)
                        && (FightScene.state != 6)
                        && (FightScene.state != 18))
                    break;
                rightSoftKey = "返回";
                break;
            }
            case 18:
                if (!busy) {
                    leftSoftKey = "菜单";
                    rightSoftKey = "秘籍";
                }
                break;
            case 24:
                rightSoftKey = "继续";
                break;
            case 110:
            case 114:
            case 115:
                leftSoftKey = "确定";
                rightSoftKey = "返回";
                break;
        }
        // Labels sit one text line above the bottom, with the shadow one pixel up and left.
        int baseY = 320 - fontHeight;
        // shadow pass
        graphics.setColor(blackColor);
        if (leftSoftKey != null)
            graphics.drawString(leftSoftKey, 2, baseY - 2, 20);
        if (rightSoftKey != null)
            if (!(rightSoftKey.equals("返回")) || screenState == 110 || screenState == 114 || screenState == 115)
                graphics.drawString(rightSoftKey, 240 - smallFont.stringWidth(rightSoftKey) - 2, baseY - 2, 20);


        graphics.setColor(whiteColor);
        if (leftSoftKey != null)
            graphics.drawString(leftSoftKey, 3, baseY - 1, 20);
        if (rightSoftKey != null) {
            // A back label is drawn as the bar image, except on the purchase screens.
            if ((rightSoftKey.equals("返回")) && screenState != 110 && screenState != 114 && screenState != 115) {
                drawBottomBar(graphics);
            } else {
                graphics.drawString(rightSoftKey, 240 - smallFont.stringWidth(rightSoftKey) - 1, baseY - 1, 20);
            }
        }

    }

    /**
     * Draws the entities sorted by depth, lowest value first.
     */
    void drawSprites(Graphics graphics) {
        int i;
        int[] iArr = new int[entities.size()];
        int[] iArr2 = new int[entities.size()];
        for (i = 0; i < iArr.length; i++) {
            // Depth is posY plus the sprite's depth offset. Type 7 is forced to -50 so it goes
            // underneath everything.
            iArr[i] = ((Hero) entities.elementAt(i)).posY + ((Hero) entities.elementAt(i)).sprite.depthOffset;
            if (((Hero) entities.elementAt(i)).type == (byte) 7) {
                iArr[i] = -50;
            }
            iArr2[i] = i;
        }
        // selection sort by depth so that lower sprites are drawn over higher ones
        for (i = 0; i < entities.size() - 1; i++) {
            int i2 = iArr[i];
            int i3 = iArr2[i];
            int i4 = i;
            for (int i5 = i + 1; i5 < entities.size(); i5++) {
                if (iArr[i5] < i2) {
                    i2 = iArr[i5];
                    i3 = iArr2[i5];
                    i4 = i5;
                }
            }
            iArr[i4] = iArr[i];
            iArr[i] = i2;
            iArr2[i4] = iArr2[i];
            iArr2[i] = i3;
        }
        // Type 4 entities show only their mount, and only on screen 7. Other types draw when on
        // screen, along with any mount.
        for (i = 0; i < iArr2.length; i++) {
            Hero hero = (Hero) entities.elementAt(iArr2[i]);
            if (hero.type == 4) {
                if (screenState == 7) {
                    hero.mount.paint(graphics, hero.posX + cameraX, hero.posY + cameraY);
                }
            } else if (isOnScreen(hero)) {
                hero.draw(graphics, hero.posX + cameraX, hero.posY + cameraY);
                if (hero.mount.state != 0) {
                    hero.mount.facing = hero.direction;
                    hero.mount.paint(graphics, hero.posX + cameraX, hero.posY + cameraY);
                }
            }
        }
    }

    public void paint(Graphics graphics) {
        renderFrame(graphics);
    }

    /**
     * Draws one frame: world layers on world screens, then particles, the battle, the screen's own
     * overlay, the soft keys and finally the flash.
     */
    public void renderFrame(Graphics graphics) {
        graphics.setFont(smallFont);
        // The map scrolls by the negated camera.
        if (map != null) {
            map.scrollTo(-cameraX, -cameraY);
        }
        switch (screenState) {
            case (byte) 1:
                drawOptionMenu(graphics);
                break;
            case (byte) 7:
            case (byte) 8:
            case (byte) 10:
            case (byte) 11:
            case (byte) 12:
            case (byte) 18:
            case (byte) 23:
            case (byte) 33:
            case (byte) 101:
            case (byte) 102:
            case (byte) 103:
            case (byte) 109:
            case (byte) 111:
            case (byte) 112:
            case (byte) 114:
            case (byte) 115:
            case (byte) 116:
            case (byte) 125:
                // The world is not drawn during a battle, or on screen 33 while the next state is
                // 1.
                if (!inBattle && (screenState != (byte) 33 || nextState != (byte) 1)) {
                    int nextInt;
                    int i;
                    // A particle burst is queued on every 8th tick of frameCounter while bootStep is
                    // above zero.
                    if (bootStep > 0 && frameCounter % 8 == 0) {
                        ParticleEffect particleEffect = new ParticleEffect(particleFrames, loadStep, 0);
                        nextInt = 0;
                        i = 0;
                        // Mode 1 spreads particles along the top and sides, while mode 2 lines
                        // them up along the right edge.
                        if (bootStep == 1) {
                            for (int i2 = 0; i2 < loadStep; i2++) {
                                i = Math.abs(random.nextInt() % 240);
                                nextInt = Math.abs(random.nextInt() % 4);
                                if (nextInt == 0) {
                                    i = Math.abs(random.nextInt() % 64) * -1;
                                } else if (nextInt == 3) {
                                    i = Math.abs(random.nextInt() % 64) + 240;
                                }
                                particleEffect.setParticle(i2, i, (random.nextInt() % 30) - 30, -(Math.abs(random.nextInt() % 3) + 1), 8, 160);
                            }
                        } else if (bootStep == 2) {
                            for (nextInt = 0; nextInt < loadStep; nextInt++) {
                                particleEffect.setParticle(nextInt, 240, -320 + Math.abs(random.nextInt() % 640), -(Math.abs(random.nextInt() % 2) + 6), 4 - (nextInt % 2), 160);
                            }
                        }
                        effects.addElement(particleEffect);
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    // Back layer, then sprites, then front layer, so the front layer covers
                    // sprites.
                    if (!hideWorld) {
                        if (map != null) {
                            map.drawBackLayer(graphics, 0, 0);
                        }
                        drawSprites(graphics);
                        if (map != null) {
                            map.drawFrontLayer(graphics, 0, 0);
                        }
                    }
                    if (bannerText != null) {
                        // x = 240 - width - min(bannerX, 3). At -60 the text's right end sits 60
                        // px past the screen edge, and it slides left 2 px per paint until bannerX
                        // reaches 3. From 100 on it rises off the top, but while the map is idle
                        // it is held at 80.
                        nextInt = 240 - smallFont.stringWidth(bannerText);
                        i = bannerX < 3 ? bannerX : 3;
                        nextInt -= i;
                        i = 2;
                        if (bannerX >= 100) {
                            i = 2 - (bannerX - 100);
                        }
                        drawOutlinedText(graphics, bannerText, nextInt, i, 0, 16776960, smallFont);
                        if (bannerX < 500) {
                            bannerX += 2;
                            if (bannerTimer > 50 && bannerX > 80) {
                                bannerX = 80;
                            }
                        }
                    }
                }
                break;
        }
        // Particles draw over the world but under the battle and the menus.
        for (int i3 = 0; i3 < effects.size(); i3++) {
            ((ParticleEffect) effects.elementAt(i3)).paint(graphics);
        }
        // A battle covers everything drawn so far with black, then draws itself.
        if (inBattle) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            fightScene.paint(graphics);
        }
        switch (screenState) {
            case (byte) 0:
                graphics.setColor(whiteColor);
                graphics.fillRect(0, 0, 240, 320);
                // Splash image: bgImage while frameCounter is under 20, bgImageB from 20 to 39, and
                // plain white from 40 on.
                if (frameCounter < 20) {
                    if (bgImage != null) {
                        graphics.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, (320 - bgImage.getHeight()) / 2, 20);
                        break;
                    }
                } else if (frameCounter < 40 && bgImageB != null) {
                    graphics.drawImage(bgImageB, (240 - bgImageB.getWidth()) / 2, (320 - bgImageB.getHeight()) / 2, 20);
                    break;
                }
                break;
            case (byte) 2:
                drawLoading(graphics);
                break;
            case (byte) 3:
                drawHelpText(graphics);
                break;
            case (byte) 5:
                loadSlotMenu.paint(graphics);
                break;
            case (byte) 6:
                saveSlotMenu.paint(graphics);
                break;
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
                drawMenuScreen(graphics);
                if (dialogMenu != null) {
                    dialogMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 10:
                drawDialog(graphics, 270, 50);
                break;
            case (byte) 11:
            case (byte) 12:
                // Screens 11 and 12 redraw whatever the message covers, chosen by nextState.
                if (fightScene.backgroundImage != null && !inBattle) {
                    drawBackdrop(graphics);
                }
                if (nextState == (byte) 7) {
                    drawMenuScreen(graphics);
                }
                if (nextState == (byte) 9) {
                    drawMenuScreen(graphics);
                    dialogMenu.paint(graphics);
                }
                if (screenState == (byte) 12 && fightScene.skillMenu != null) {
                    fightScene.skillMenu.paint(graphics);
                }
                // The shop list is drawn only when itemNames2 has entries.
                if (shopMenu != null) {
                    if (clearBackground) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (itemNames2.length > 0) {
                        shopMenu.paint(graphics);
                        break;
                    }
                }
                break;
            case (byte) 20:
                drawPanel(graphics);
                break;
            case (byte) 24:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Screen 24: cursorImage centred at y 40, with the tip text under it.
                graphics.drawImage(cursorImage, (240 - cursorImage.getWidth()) / 2, 40, 0);
                mapLoader.drawStyled(graphics, 30, (40 + cursorImage.getHeight()) + 20, 16753679, 0, true);
                mapLoader.advance();
                mapLoader.update();
                mapLoader.mode = 1;
                break;
            case (byte) 33: {
                battleMenu.paint(graphics);
                // frameCounter counts paints here and drives the arrow swing: 5 ticks out and 5 ticks
                // in, 3 px each way.
                frameCounter++;
                int i4 = 0;
                int i = 110;
                int i5 = battleMenu.x - 30;
                int nextInt = (battleMenu.x + battleMenu.cellWidth) + 10;
                // the two arrows beside the menu swing in and out
                if (frameCounter % 10 < 5) {
                    i5 -= 3;
                    nextInt += 3;
                } else {
                    i5 += 3;
                    nextInt -= 3;
                }
                DrawUtil.drawRegion(graphics, arrowImage, i4, i4, arrowImage.getWidth(), arrowImage.getHeight(), 2, i5, i + (((100 - arrowImage.getHeight()) >> 1)));
                DrawUtil.drawRegion(graphics, arrowImage, i4, i4, arrowImage.getWidth(), arrowImage.getHeight(), i4, nextInt, i + (((100 - arrowImage.getHeight()) >> 1)));
                break;
            }
            case (byte) 101:
                if (buttonMenu != null) {
                    buttonMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 102:
                composeMenu.paint(graphics);
                break;
            case (byte) 103:
                itemMenu.paint(graphics);
                break;
            case (byte) 109:
                shop.modeMenu.paint(graphics);
                break;
            case (byte) 110:
                // The send counter is zeroed while the confirmation shows.
                SmsSender.sendCount = 0;
                drawOptionList(graphics);
                break;
            case (byte) 111:
            case (byte) 112:
                shop.goodsMenu.paint(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(colorYellow);
                // Coins and the selected goods' description are rebuilt on every paint.
                String stringBuffer = new StringBuffer().append("当前持有").append(coins).append("金币").toString();
                DrawUtil.drawString(graphics, stringBuffer, ((240 - smallFont.stringWidth(stringBuffer)) - 80), ((320 - fontHeight) - 3), blackColor, whiteColor);
                drawFrame(graphics, backgroundImage2, 8, 35, 200, 170, 95, 2, colorPalette);
                currentScene = new Army(itemDescriptions[armType[shop.goodsMenu.cursor]], 150, 95, smallFont.getHeight(), 1, smallFont);
                currentScene.draw(graphics, 45, 210, 0);
                break;
            case (byte) 114:
                if (dialogPanel != null) {
                    dialogPanel.paint(graphics);
                    break;
                }
                break;
            case (byte) 115:
                if (confirmMenu2 != null && !confirmMenu2.items[0].equals("关闭遇敌开关")) {
                    confirmMenu2.items[0].equals("开启遇敌开关");
                }
                if (confirmMenu2 != null) {
                    confirmMenu2.paint(graphics);
                    break;
                }
                break;
            case (byte) 116:
                if (bonusMenu != null) {
                    bonusMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 124:
                System.out.println("1111111112222222222222111111111");
                drawSendingProgress(graphics);
                break;
            case (byte) 125:
                if (endPanel != null) {
                    endPanel.paint(graphics);
                    break;
                }
                break;
        }
        drawSoftKeys(graphics);
        // Drawn last so it covers the soft keys as well. It shows only while flashTimer is even.
        // setColor uses just the low 24 bits, so -1 paints white.
        if (flashing && flashTimer % 2 == 0) {
            graphics.setColor(-1);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Loading screen: scrolling stripes, percent, bar and tip. It stays blank while MessageBox is
     * suspended.
     */
    void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (MessageBox.suspended) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            graphics.setColor(0, 26, 42);
            // Seven pairs of 30 px bands, shifted down by frameCounter, give the scrolling stripe
            // background.
            graphics.fillRect(0, ((i * 60) - 60) + frameCounter, 240, 30);
            graphics.setColor(14, 49, 68);
            graphics.fillRect(0, ((i * 60) - 30) + frameCounter, 240, 30);
        }
        graphics.setColor(255, 0, 0);
        // 3 of 12 loaded gives 25% and a bar 60 px wide.
        graphics.drawString(new StringBuffer().append("读取中 ").append((MessageBox.loadedCount * 100) / MessageBox.totalCount).append("%").toString(), 120, 220, 33);
        graphics.setColor(8760584);
        graphics.fillRect(0, 220, 240, 5);
        graphics.setColor(38143);
        graphics.fillRect(0, 220, (MessageBox.loadedCount * 240) / MessageBox.totalCount, 5);
        if (mapLoader != null) {
            mapLoader.drawStyled(graphics, 10, 230, 16753679, 0, false);
        }
    }

    /**
     * Draws the party menu background and tabs, then the current tab's panel.
     */
    void drawMenuScreen(Graphics graphics) {
        drawTiles(graphics);
        switch (currentTab) {
            case (byte) 0:
                drawHeroList(graphics);
                return;
            case (byte) 1:
                if (!isSkillMode) {
                    drawHeroCards(graphics);
                    return;
                } else {
                    drawEquipPanel(graphics);
                    return;
                }
            case (byte) 2:
                drawItemPanel(graphics);
                return;
            case (byte) 3:
                drawMagicPanel(graphics);
                return;
            case (byte) 4:
                drawTabPanel(graphics);
                return;
            case (byte) 5:
                drawTitle(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Tiles the background, then draws the six tabs. The selected tab comes from petImage, 4 px
     * lower while its content has focus.
     */
    void drawTiles(Graphics graphics) {
        int i;
        graphics.setClip(0, 0, 240, 320);
        int width = (240 / backgroundTile.getWidth()) + 1;
        int height = (320 / backgroundTile.getHeight()) + 1;
        for (i = 0; i < width; i++) {
            for (int i2 = 0; i2 < height; i2++) {
                DrawUtil.drawImage(graphics, backgroundTile, i * backgroundTile.getWidth(), i2 * backgroundTile.getHeight(), 0);
            }
        }
        drawFrame(graphics, backgroundImage2, 8, menuX, menuY, boxWidth, boxHeight, 0, colorPalette);
        for (i = 0; i < 6; i++) {
            if (currentTab != i) {
                DrawUtil.drawRegion(graphics, bossImage, i * bossImage.getWidth() / 6, 0, bossImage.getWidth() / 6, bossImage.getHeight(), 0, menuX + 5 + (bossImage.getWidth() / 6 + 5) * i, menuY + 5);
            }
        }
        i = 0;
        if (animating) {
            i = 4;
        }
        DrawUtil.drawRegion(graphics, petImage, currentTab * petImage.getWidth() / 6, 0, petImage.getWidth() / 6, petImage.getHeight(), 0, menuX + 5 + (bossImage.getWidth() / 6 + 5) * currentTab, (menuY + 8) + i);
        // Tab cells are bossImage width / 6 apart plus 5 px.
        DrawUtil.drawRegion(graphics, sparkImage, fadeLevel * sparkImage.getWidth() / 5, 0, sparkImage.getWidth() / 5, sparkImage.getHeight(), 0, (menuX + 3) + (bossImage.getWidth() / 6 + 5) * currentTab, menuY + 2 + i);
        fadeLevel++;
        if (fadeLevel > 4) {
            fadeLevel = 0;
        }
        drawFrame(graphics, backgroundImage2, 8, 1, panelTop, 238, bottomEdge, 0, colorPalette);
    }

    /**
     * Item list: a header, i2 rows of two cells, the selection row, and names with counts scrolled
     * so the selection stays on the last row.
     */
    void paintItemList(Graphics graphics, int i, int i2) {
        int width = itemSlot.getWidth() >> 1;
        int height = itemSlot.getHeight();
        int stringWidth = (panelX + 3) + ((width - smallFont.stringWidth("物品")) >> 1);
        int stringWidth2 = panelX + ((((panelWidth + width) - smallFont.stringWidth("数量")) >> 1));
        drawClippedImage(graphics, itemSlot, panelX + 3, i, width, 0, width, height);
        drawClippedImage(graphics, itemSlot, (panelX + 3) + width, i, width, 0, width, height);
        drawOutlinedText(graphics, "物品", stringWidth, i + 4, -1, 16711680, smallFont);
        drawOutlinedText(graphics, "数量", stringWidth2, i + 4, -1, 16711680, smallFont);
        for (int i4 = 0; i4 < (i2 << 1); i4++) {
            drawClippedImage(graphics, itemSlot, (panelX + 3) + ((i4 % 2) * width), i + ((1 + (i4 / 2)) * height), 0, 0, width, height);
        }
        if (animFrame2 < i2 - 1) {
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * (animFrame2 + 1)), width, 0, width, height);
        } else {
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * i2), width, 0, width, height);
        }
        if (screenState == (byte) 7) {
            int fillHeight = ((panelHeight + panelY) - (i + (height * 3)));
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * 3), 0, 0, width, fillHeight);
            drawClippedImage(graphics, itemSlot, (panelX + 3) + width, i + (height * 3), 0, 0, width, fillHeight);
        }
        if (usableItems != null) {
            String str = "";
            String str2 = str;
            // once the selection passes the last visible row, the list scrolls with it
            for (int i5 = 0; i5 < i2; i5++) {
                if (animFrame2 < i2 - 1) {
                    str = itemNames[usableItems[i5]];
                    str2 = new StringBuffer().append(itemCounts2[usableItems[i5]]).append("").toString();
                } else {
                    // Past the last visible row, the first row shown is animFrame2 - (i2 - 1).
                    str = itemNames[usableItems[(animFrame2 - (i2 - 1)) + i5]];
                    str2 = new StringBuffer().append(itemCounts2[usableItems[(animFrame2 - (i2 - 1)) + i5]]).append("").toString();
                }
                int stringWidth3 = ((width - smallFont.stringWidth(str)) >> 1) + 3;
                int stringWidth4 = (panelWidth + width) - smallFont.stringWidth(str2);
                if (str != null) {
                    drawOutlinedText(graphics, str, panelX + stringWidth3, i + 4 + (height * (1 + i5)), -1, 0, smallFont);
                }
                if (str2 != null) {
                    drawOutlinedText(graphics, str2, panelX + (stringWidth4 >> 1), i + 4 + (height * (1 + i5)), -1, 0, smallFont);
                }
                if (i5 == usableItems.length - 1) {
                    break;
                }
            }
            // Up arrow while rows are above, down arrow while more follow; both bob by 3 px.
            if (animFrame2 >= i2) {
                DrawUtil.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 1, 114, frameCounter % 4 < 2 ? i + 4 + height + 3 : (i + 4) + height);
            }
            if (usableItems.length > i2 && animFrame2 < usableItems.length - 1) {
                DrawUtil.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 0, 114, frameCounter % 4 < 2 ? (i + 4) + (height * i2) : ((i + 4) + (height * i2)) + 3);
            }
            if (showDetail) {
                drawDetailPanel(graphics, panelY + 50);
            }
        }
    }

    /**
     * Detail box with the description and two buttons, where animFrame picks the lit one.
     */
    void drawDetailPanel(Graphics graphics, int i) {
        int i3 = panelX + 20;
        int i4 = panelWidth - 40;
        drawTiledPanel(graphics, bannerImage, i3, i, i4, 85, 1, false);
        if (currentScene != null) {
            currentScene.draw(graphics, i3 + 5, i + 5, -1);
        }
        int width = buttonImage2.getWidth() >> 3;
        int height = buttonImage2.getHeight();
        drawClippedImage(graphics, buttonImage2, i3 + 10, i + 68, animFrame == (byte) 0 ? width * 6 : width << 1, 0, width, height);
        drawClippedImage(graphics, buttonImage2, i3 + i4 - 10 - width, i + 68, animFrame == (byte) 1 ? width * 7 : width * 3, 0, width, height);
    }

    /**
     * Draws a frame from image, if any, and fills the inside with 16 px tiles from column i5 of
     * tileImage. The inside is inset 3 px, or 4 for battleImage; without an image the whole box is
     * filled.
     */
    static void drawTiledPanel(Graphics graphics, Image image, int i, int i2, int i3, int i4, int i5, boolean z) {
        int i6 = i + 3;
        int i7 = i2 + 3;
        int i8 = i3 - 6;
        int i9 = i4 - 6;
        if (image != null) {
            if (battleImage != null && image.equals(battleImage)) {
                i6 = i + 4;
                i7 = i2 + 4;
                i8 = i3 - 8;
                i9 = i4 - 8;
            }
            drawFramedImage(graphics, image, i, i2, i3, i4, z);
        } else {
            i6 = i;
            i7 = i2;
            i8 = i3;
            i9 = i4;
        }
        // fill the inner area with 16x16 tiles, cutting the last column and row to fit
        int columns = i8 / 16;
        int rows = i9 / 16;
        if (columns * 16 < i8) {
            columns++;
        }
        if (rows * 16 < i9) {
            rows++;
        }
        for (int i12 = 0; i12 < columns * rows; i12++) {
            int i13 = i12 % columns;
            int i14 = i12 / columns;
            // The last column and row are cut to fit: an inside 50 px wide takes 16, 16, 16 and 2.
            int tileWidth = i13 == columns - 1 ? i8 - ((columns - 1) * 16) : 16;
            int tileHeight = i14 == rows - 1 ? i9 - ((rows - 1) * 16) : 16;
            DrawUtil.drawRegion(graphics, tileImage, 16 * i5, 0, tileWidth, tileHeight, 0, i6 + (16 * i13), i7 + (16 * i14));
        }
    }

    /**
     * Frame built from a two-cell image: the left cell is the corner and the right cell the edge,
     * placed with transforms. It is drawn only when the box is larger than one cell, and z adds
     * cornerImage at the bottom corners.
     */
    static void drawFramedImage(Graphics graphics, Image image, int i, int i2, int i3, int i4, boolean z) {
        int width = image.getWidth() / 2;
        int height = image.getHeight();
        if (i3 > width && i4 > height) {
            // Edges repeat between the corners.
            for (int i5 = 1; i5 < i3 / width; i5++) {
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 0, i + (width * i5), i2);
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 3, i + (width * i5), (i2 + i4) - height);
            }
            for (int i6 = 1; i6 < i4 / height; i6++) {
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 6, i, i2 + (height * i6));
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 5, (i + i3) - width, i2 + (height * i6));
            }
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 0, i, i2);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 2, (i + i3) - width, i2);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 1, i, (i2 + i4) - height);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 3, (i + i3) - width, (i2 + i4) - height);
            if (z) {
                DrawUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, i, (i2 + i4) - cornerImage.getHeight());
                DrawUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, (i + i3) - cornerImage.getWidth(), (i2 + i4) - cornerImage.getHeight());
            }
        }
    }

    // Typewriter-style dialog: reveals the current two lines one character per call.
    void drawDialog(Graphics g, int h, int bottom) {
        if (this.backgroundImage != null) {
            if (flipLayout) {
                DrawUtil.drawImage(g, this.backgroundImage, 0, h - this.backgroundImage.getHeight(), 2);
                drawOutlinedText(g, this.helpText, 10 + this.backgroundImage.getWidth(), (h - 2) - fontHeight, whiteColor, 0, smallFont);
            } else {
                DrawUtil.drawImage(g, this.backgroundImage, 240 - this.backgroundImage.getWidth(), h - this.backgroundImage.getHeight(), 0);
                drawOutlinedText(g, this.helpText, (240 - this.backgroundImage.getWidth()) - smallFont.stringWidth(this.helpText), (h - 2) - fontHeight, whiteColor, 0, smallFont);
            }
        } else {
            drawOutlinedText(g, this.helpText, 10, (h - 2) - fontHeight, whiteColor, 0, smallFont);
        }
        // Translucent box with the battleImage frame over it.
        DrawUtil.fillAlphaRect(g, -2013265920, 0, h, 240, bottom);
        drawFramedImage(g, battleImage, 0, h, 240, bottom, false);
        if (this.isDialogOpen) {
            g.setClip(225, 300 + this.blinkTimer, arrowDownImage.getWidth(), arrowDownImage.getHeight());
            g.drawImage(arrowDownImage, 225, 300 + this.blinkTimer, 20);
        }
        int x = 10;
        // Two text lines centred in the box: with bottom 50 and fontHeight 16, (50 - 36) / 2 + 3 =
        // 10 px below its top.
        int y = h + (((bottom - ((fontHeight + 2) << 1)) >> 1) + 3);
        g.setClip(x, y, 240, 50);
        g.setColor(-1);
        // One character is added per paint, so typing speed follows the frame rate.
        if (this.pageMode == 0) {
            if (this.charIndex2 <= dialogLines2[this.lineIndex].length() - 1) {
                this.charIndex2++;
                g.drawString(dialogLines2[this.lineIndex].substring(0, this.charIndex2), x, y + ((this.lineIndex - this.lineIndex) * fontHeight), 20);
            } else {
                this.pageMode = (byte) (this.pageMode + 1);
                this.charIndex2 = 0;
            }
        }
        if (this.pageMode == 1) {
            g.drawString(dialogLines2[this.lineIndex], x, y + ((this.lineIndex - this.lineIndex) * fontHeight), 20);
            // A last single line ends the page here.
            if (dialogLines2.length - this.lineIndex < 2) {
                this.isDialogOpen = true;
                return;
            } else if (this.charIndex2 <= dialogLines2[this.lineIndex + 1].length() - 1) {
                this.charIndex2++;
                g.drawString(dialogLines2[this.lineIndex + 1].substring(0, this.charIndex2), x, y + (((this.lineIndex + 1) - this.lineIndex) * fontHeight), 20);
            } else {
                this.pageMode = (byte) (this.pageMode + 1);
                this.charIndex2 = 0;
            }
        }
        if (this.pageMode == 2) {
            this.isDialogOpen = true;
            int i = 0;
            while (i < 2) {
                g.drawString(dialogLines2[this.lineIndex + i], x, y + (((this.lineIndex + i) - this.lineIndex) * fontHeight), 20);
                i++;
            }
        }
    }

    void drawBackdrop(Graphics g) {
    }

    /**
     * Draws the list, then an info box under it with the scene text.
     */
    void drawPanel(Graphics g) {
        if (confirmDialog != null) {
            confirmDialog.paint(g);
        }
        int descY = panelX + 5;
        int titleY = panelY + 130;
        drawTiledPanel(g, bannerImage, panelX, panelY + 125, panelWidth, 80, 5, false);
        if (this.currentScene != null) {
            this.currentScene.draw(g, descY, titleY, 854531);
        }
    }

    // Slides the hero along the blocked axis when a diagonal step is not possible.
    void movePlayer() {
        boolean h = false;
        boolean v = false;
        if (heroActor.direction == 0) {
            // Each axis is tested at the sprite centre, x by speed and y by half speed.
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) + heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), (heroActor.posY + (heroActor.sprite.height / 2)) - (heroActor.speed / 2));
            // Moving up stops at the top edge.
            if ((heroActor.posY - heroActor.sprite.frames[heroActor.frameIndex].outerBox.height) - (heroActor.speed / 2) < 0) {
                v = false;
            }
            // Each axis move is undone if it overlaps another entity.
            if (h) {
                heroActor.posX += heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX -= heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY -= heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY += heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 1) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) - heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), heroActor.posY + (heroActor.sprite.height / 2) + (heroActor.speed / 2));
            if (h) {
                heroActor.posX -= heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX += heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY += heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY -= heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 2) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) - heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), (heroActor.posY + (heroActor.sprite.height / 2)) - (heroActor.speed / 2));
            if ((heroActor.posY - heroActor.sprite.frames[heroActor.frameIndex].outerBox.height) - (heroActor.speed / 2) < 0) {
                v = false;
            }
            if (h) {
                heroActor.posX -= heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX += heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY -= heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY += heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 3) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) + heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), heroActor.posY + (heroActor.sprite.height / 2) + (heroActor.speed / 2));
            if (h) {
                heroActor.posX += heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX -= heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY += heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY -= heroActor.speed / 2;
                }
            }
        }
        // Camera and trail update when either axis was open.
        if (h || v) {
            centerCamera();
            onHeroMoved();
            heroActor.moved = true;
        }
    }

    /**
     * One step of the hero in direction d. It runs a cell script on entering a new tile, steps
     * when the way is open or slides along a blocked edge, and counts toward an encounter.
     */
    void walk(int d) {
        heroActor.setDirection(d);
        int cx = heroActor.posX + (heroActor.sprite.width / 2);
        int cy = heroActor.posY + (heroActor.sprite.height / 2);
        String texht = this.messageBox.scriptAt(cx / this.map.tileWidth, cy / this.map.tileHeight);
        int index = cellIndex(cx, cy);
        // Through lastCellIndex a cell script fires once on entering a new
        // cell, not on every frame spent inside it.
        if (this.lastCellIndex != index && MessageBox.mode == 5 && texht != null) {
            this.messageBox.runScript(new StringBuffer().append("/").append(texht).toString());
        }
        this.lastCellIndex = index;
        heroActor.requestedDirection = d;
        this.colIndex = 0;
        byte movedDir = -1;
        // Open: the step itself happens below through applyDirection.
        if (isPassable(heroActor)) {
            this.isFighting = false;
            movedDir = heroActor.direction;
            this.colIndex++;
            heroActor.setDirection(heroActor.requestedDirection);
        } else {
            // Blocked by the map with no encounter or blocker: slide with movePlayer.
            if (!this.blocked && !this.heroEncounterFlag) {
                movePlayer();
                this.bagSize = -1;
                this.isFighting = true;
            } else {
                this.bagSize = -1;
            }
            if (this.bagSize == -1) {
                heroActor.setDirection(heroActor.requestedDirection);
            } else {
                heroActor.setDirection(this.bagSize);
                if (isPassable(heroActor)) {
                    movedDir = heroActor.direction;
                }
            }
        }
        // Steps count only while encounters are on and scripts idle. With the defaults the limit
        // is 50 plus a jitter from -29 to 29.
        if (!this.enemyToggleOn && MessageBox.mode == 5) {
            this.encounterSteps++;
            this.encounterJitter = random.nextInt() % this.encounterJitterRange;
            if (this.encounterSteps > this.encounterBaseSteps + this.encounterJitter) {
                this.encounterSteps = 0;
            }
        }
        if (movedDir != -1) {
            applyDirection(movedDir);
            onHeroMoved();
        }
    }

    /**
     * Walks in one held direction, checked in the order up, right, left, down.
     */
    void handleKeys() {
        if (holdUpRight) {
            walk(0);
        } else if (holdDownRight) {
            walk(3);
        } else if (holdUpLeft) {
            walk(2);
        } else if (holdDownLeft) {
            walk(1);
        }
    }

    // Checks the next step against map bounds, map tiles and other entities.
    boolean isPassable(Hero h) {
        // The hero cannot move at all during an encounter.
        if (h == heroActor && this.heroEncounterFlag) {
            return false;
        }
        this.hitWall = false;
        int direction = 0;
        int nx = h.posX;
        int ny = h.posY;
        // Next position: 0 is x + speed and y - speed / 2, 1 is x - speed and y + speed / 2, 2 is
        // x - speed and y - speed / 2, and 3 is x + speed and y + speed / 2.
        switch (h.direction) {
            case 0:
                ny -= h.speed / 2;
                nx += h.speed;
                break;
            case 1:
                ny += h.speed / 2;
                nx -= h.speed;
                break;
            case 2:
                nx -= h.speed;
                ny -= h.speed / 2;
                break;
            case 3:
                nx += h.speed;
                ny += h.speed / 2;
                break;
        }
        int w = h.sprite.width;
        int hw = h.sprite.height;
        // Leaving the map or touching its edge blocks the step.
        if (nx <= 0 || ny - hw <= 0 || nx + w >= this.map.pixelWidth || ny + hw >= this.map.pixelHeight) {
            return false;
        }
        // Every tile under the box must be walkable.
        int sx = nx / this.map.tileWidth;
        int sy = ny / this.map.tileHeight;
        int ex = (nx + h.sprite.width) / this.map.tileWidth;
        int ey = (ny + h.sprite.height) / this.map.tileHeight;
        for (int x = sx; x <= ex; x++) {
            for (int y = sy; y <= ey; y++) {
                if (!this.map.isTileWalkable(x, y)) {
                    if (h == heroActor) {
                        this.blocked = false;
                        this.blockedByUnit = false;
                    }
                    return false;
                }
            }
        }
        int i = 0;
        while (i < entities.size()) {
            Hero ot = (Hero) entities.elementAt(i);
            if (!ot.equals(h)) {
                // Skipped: other type 0 entities except the hero, types 4, 5 and 7, and type 1 on
                // either side while encounters are off.
                if (ot.type != 0 || ot.equals(heroActor)) {
                    if (ot.type != 4 && ot.type != 5 && ot.type != 7) {
                        if ((ot.type != 1 || !this.enemyToggleOn) && (h.type != 1 || !this.enemyToggleOn)) {
                            if (ot.intersects(nx, ny, h.sprite.width, h.sprite.height)) {
                                if (h.equals(heroActor)) {
                                    // The first hero contact with a type 1 entity in mode 5 sets
                                    // heroEncounterFlag and runs its script. Because the flag makes
                                    // this method return false for the hero, movement stays frozen
                                    // until heroEncounterFlag is cleared elsewhere.
                                    if (ot.type == 1 && !this.heroEncounterFlag && MessageBox.mode == 5 && !this.enemyToggleOn) {
                                        this.heroEncounterFlag = true;
                                        ot.triggered = true;
                                        this.encounterName = ot.name;
                                        this.messageBox.runScript(ot.script);
                                    }
                                    // Touching type 2 or 3 records that entity as the blocker,
                                    // which the choose key can talk to.
                                    if (ot.type == 2 || ot.type == 3) {
                                        this.blocked = true;
                                        this.blockerName = ot.name;
                                    }
                                    return false;
                                } else if (h.type == 1 || h.type == 3 || h.type == 6 || h.type == 2) {
                                    if (ot.equals(heroActor)) {
                                        // A type 1 mover touching the hero starts an encounter
                                        // when possible; every other case marks blockedByUnit.
                                        if (h.type != 1 || this.heroEncounterFlag || MessageBox.mode != 5 || this.enemyToggleOn) {
                                            this.blockedByUnit = true;
                                            this.blockerName = h.name;
                                        } else {
                                            this.heroEncounterFlag = true;
                                            h.triggered = true;
                                            this.encounterName = h.name;
                                            this.messageBox.runScript(h.script);
                                        }
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            i++;
        }
        // An open hero step clears blocked, and an open step of the blocker clears blockedByUnit.
        if (h == heroActor) {
            this.blocked = false;
        } else if (this.blockedByUnit && this.blockerName == h.name) {
            this.blockedByUnit = false;
        }
        return true;
    }

    /**
     * The volume entry's label followed by the percent.
     */
    void updateVolumeLabel() {
        String txt = new StringBuffer().append("").append(percentSteps[musicVolume]).toString();
        soundLabels[0] = "音量：";
        this.battleMenu.items[0] = new StringBuffer().append(soundLabels[0]).append(txt).toString();
    }

    /**
     * With a chance of about 1 in chance, picks a direction 0 to 3 different from the current one;
     * otherwise keeps it.
     */
    void turnRandomly(Hero hero, int chance) {
        int oldDir = hero.direction;
        int nextDir = hero.direction;
        if (random.nextInt() % chance == 0) {
            while (nextDir == oldDir) {
                nextDir = Math.abs(random.nextInt()) % 4;
            }
        }
        hero.setDirection(nextDir);
    }

    /**
     * Row-major tile index: with 16 px tiles and 20 columns, point (40, 35) is 2 * 20 + 2 = 42.
     */
    int cellIndex(int x, int y) {
        return ((y / this.map.tileHeight) * this.map.columns) + (x / this.map.tileWidth);
    }

    /**
     * Box of frame 0 in world coordinates.
     */
    void computeBox(Hero hero) {
        int i = 0;
        hero.boxWidth = hero.sprite.frames[i].outerBox.width;
        hero.boxHeight = hero.sprite.frames[i].outerBox.height;
        hero.x = hero.posX + hero.sprite.frames[i].outerBox.x;
        hero.y = hero.posY + hero.sprite.frames[i].outerBox.y;
    }

    /**
     * Camera values are zero or negative, so their absolute values give the view's top-left
     * corner.
     */
    boolean isOnScreen(Hero hero) {
        computeBox(hero);
        if (hero.x + hero.boxWidth <= Math.abs(cameraX) || hero.y + hero.boxHeight <= Math.abs(cameraY) || hero.x >= Math.abs(cameraX) + 240 || hero.y >= Math.abs(cameraY) + 320) {
            return false;
        }
        return true;
    }

    /**
     * Centres the view on the hero within the map. With a map 480 px wide and the hero's centre at
     * x 400, hx = 280 is clamped to 240 and cameraX becomes -240.
     */
    void centerCamera() {
        int hx = (heroActor.posX + (heroActor.sprite.width / 2)) - 120;
        int hy = (heroActor.posY + (heroActor.sprite.height / 2)) - 160;
        if (hx > this.map.pixelWidth - 240) {
            hx = this.map.pixelWidth - 240;
        }
        if (hx < 0) {
            hx = 0;
        }
        if (hy > this.map.pixelHeight - 320) {
            hy = this.map.pixelHeight - 320;
        }
        if (hy < 0) {
            hy = 0;
        }
        cameraX = -hx;
        cameraY = -hy;
    }

    /**
     * Steps the hero and re-centres the camera.
     */
    void applyDirection(int d) {
        heroActor.step(d);
        centerCamera();
    }

    /**
     * Builds the description for a panel: 1 equipment, 2 stones, 3 usable items, 4 the quest text.
     */
    void showMessage(int params2) {
        int i = ((Hero) heroes.elementAt(this.dirFacing)).id;
        switch (params2) {
            case 1:
                if (this.showDetail) {
                    this.currentScene = new Army(new StringBuffer().append(itemNames[this.armorList[this.itemIndex]]).append("X").append(armLevel[this.armorList[this.itemIndex]]).append("; ").append(itemDescriptions[this.armorList[this.itemIndex]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                } else if (equipTable[i][this.animFrame2] >= 0) {
                    this.currentScene = new Army(new StringBuffer().append(itemNames[equipTable[i][this.animFrame2]]).append("; ").append(itemDescriptions[equipTable[i][this.animFrame2]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                } else {
                    return;
                }
            case 2:
                if (this.showDetail) {
                    this.currentScene = new Army(new StringBuffer().append(elementNames[this.itemTypes[this.itemIndex]]).append("X").append(elementMatrix[this.itemTypes[this.itemIndex]]).append("; ").append(elementDescriptions[this.itemTypes[this.itemIndex]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            case 3:
                if (usableItems != null) {
                    this.currentScene = new Army(itemDescriptions[usableItems[this.animFrame2]], panelWidth - 50, 65, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            case 4:
                if (questText != null) {
                    this.currentScene = new Army(questText, panelWidth - 10, 70, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns to the title (0) or just clears the game (1). Menus, map, images, actors, scripts
     * and caches go; 0 also stops the music and opens the main menu.
     */
    void clearGame(int index) {
        if (index == 0 || index == 1) {
            this.buttonMenu = null;
            this.confirmDialog = null;
            this.shop.subMenu = null;
            this.shop.goodsMenu = null;
            this.shop.modeMenu = null;
            this.bgImage2 = null;
            this.bannerText = null;
            logoImage = null;
            this.map = null;
            DrawUtil.collectGarbage();
            if (index == 0) {
                if (player != null) {
                    player.stop();
                }
                loadImages2();
            }
            releaseImages();
            this.memberNames = null;
            releaseResources();
            MessageBox.scriptLines.removeAllElements();
            this.messageBox.step = 0;
            giftCounter = 0;
            this.messageBox.text = " ";
            imageCache.clear();
        }
    }

    void onExit(int index) {
    }

    void applyItemBonus(int role, int item, int multiplier) {
        if (item >= 0 && item < itemCounts2.length) {
            if (getArmParam(item, 7) > 0) {
                heroStats[role][6] += getArmParam(item, 7) * multiplier;
            }
            if (getArmParam(item, 8) > 0) {
                heroStats[role][7] += getArmParam(item, 8) * multiplier;
            }
            if (getArmParam(item, 9) > 0) {
                heroStats[role][2] += getArmParam(item, 9) * multiplier;
            }
            if (getArmParam(item, 10) > 0) {
                heroStats[role][3] += getArmParam(item, 10) * multiplier;
            }
            if (getArmParam(item, 11) > 0) {
                heroStats[role][4] += getArmParam(item, 11) * multiplier;
            }
            if (heroStats[role][0] > heroStats[role][6]) {
                heroStats[role][0] = heroStats[role][6];
            }
            if (heroStats[role][1] > heroStats[role][7]) {
                heroStats[role][1] = heroStats[role][7];
            }
        }
    }

    static int getArmParam(int row, int col) {
        System.out.println(new StringBuffer().append("dev_getArmParam===").append(armData[row][col]).toString());
        return armData[row][col];
    }

    static int getArmParams(int row, int col) {
        return armParams[row][col];
    }

    byte[] findAvailableUnits() {
        byte[] res;
        byte[] res2 = new byte[itemCounts2.length];
        int num = 0;
        for (int i = 0; i < itemCounts2.length; i++) {
            if (getArmParam(i, 2) > 3 && itemCounts2[i] > 0) {
                res2[num] = (byte) i;
                num++;
            }
        }
        if (num > 0) {
            res = new byte[num];
            for (int i2 = 0; i2 < num; i2++) {
                res[i2] = res2[i2];
            }
        } else {
            res = null;
        }
        return res;
    }

    void updateTrail() {
        for (int i = 0; i < 9; i++) {
            // Row 0 is the hero's position. Each later row is offset from the one before by speed
            // horizontally and speed / 2 vertically, behind the hero, and all nine rows share the
            // hero's current direction. heroTrail needs at least nine rows of three.
            if (i == 0) {
                this.heroTrail[i][0] = heroActor.posX;
                this.heroTrail[i][1] = heroActor.posY;
                this.heroTrail[i][2] = heroActor.direction;
            } else {
                switch (heroActor.direction) {
                    case 0:
                        this.heroTrail[i][1] = this.heroTrail[i - 1][1] + (heroActor.speed / 2);
                        this.heroTrail[i][0] = this.heroTrail[i - 1][0] - heroActor.speed;
                        break;
                    case 1:
                        this.heroTrail[i][1] = this.heroTrail[i - 1][1] - (heroActor.speed / 2);
                        this.heroTrail[i][0] = this.heroTrail[i - 1][0] + heroActor.speed;
                        break;
                    case 2:
                        this.heroTrail[i][0] = this.heroTrail[i - 1][0] + heroActor.speed;
                        this.heroTrail[i][1] = this.heroTrail[i - 1][1] + (heroActor.speed / 2);
                        break;
                    case 3:
                        this.heroTrail[i][0] = this.heroTrail[i - 1][0] - heroActor.speed;
                        this.heroTrail[i][1] = this.heroTrail[i - 1][1] - (heroActor.speed / 2);
                        break;
                }
                this.heroTrail[i][2] = heroActor.direction;
            }
        }
    }

    public static void drawProgressBar(Graphics g, int cur, int total, int x, int y, int w, int h, int fg, int bg) {
        g.setClip(x, y, w + 1, h + 1);
        g.setColor(bg);
        g.fillRect(x, y, w, h);
        g.setColor(fg);
        g.fillRect(x, y, (cur * w) / total, h);
        g.setColor(534408);
        g.drawRect(x, y, w, h);
    }

    // Draws num from a strip of ten digit glyphs; returns the width it takes.
    public static int drawNumber(Graphics g, Image img, long num, int rx, int ry, int maxDigits) {
        if (num < 0) {
            num = 0;
        }
        int cellWidth = img.getWidth() / 10;
        int cellHeight = img.getHeight();
        int digits = 1;
        long lead = num;
        long divisor = 1;
        while (lead > 9) {
            digits++;
            lead /= 10;
            divisor *= 10;
        }
        if (digits <= maxDigits) {
            for (int index = 0; index < digits; index++) {
                if (index == 0) {
                    drawClippedImage(g, img, rx, ry, ((int) lead) * cellWidth, 0, cellWidth, cellHeight);
                } else {
                    divisor /= 10;
                    drawClippedImage(g, img, rx + (cellWidth * index), ry, (int) (((num / divisor) % 10) * cellWidth), 0, cellWidth, cellHeight);
                }
            }
        }
        return digits * cellWidth;
    }

 public static void drawFrame(Graphics graphics, Image image, int tileSize, int x, final int y,
   final int width, final int height, int colorIndex, final int[] colorSet) {
  graphics.setClip(x, y, width, height);
  graphics.setColor(colorSet[colorIndex]);
  graphics.fillRect(x, y + tileSize, width, height - 2 * tileSize);
  graphics.fillRect(x + tileSize, y, width - 2 * tileSize, height);
  for (int j = 0; j < width / tileSize - 1; ++j) {
   DrawUtil.drawRegion(graphics, image, tileSize * colorIndex, tileSize, tileSize, tileSize, 0, x + tileSize + j * tileSize, y);
   DrawUtil.drawRegion(graphics, image, tileSize * colorIndex, tileSize, tileSize, tileSize, 3, x + tileSize + j * tileSize, y + height - tileSize);
  }
  for (int j = 0; j < height / tileSize - 1; ++j) {
   DrawUtil.drawRegion(graphics, image, tileSize * colorIndex, tileSize, tileSize, tileSize, 5, x + width - tileSize, y + tileSize + j * tileSize);
   DrawUtil.drawRegion(graphics, image, tileSize * colorIndex, tileSize, tileSize, tileSize, 6, x, y + tileSize + j * tileSize);
  }
  DrawUtil.drawRegion(graphics, image, tileSize * colorIndex,0,tileSize,tileSize,0,x,y);
  DrawUtil.drawRegion(graphics, image, tileSize * colorIndex,0,tileSize,tileSize,2, x + width - tileSize,y);
  DrawUtil.drawRegion(graphics, image, tileSize * colorIndex,0,tileSize,tileSize,1,x,y + height - tileSize);
  DrawUtil.drawRegion(graphics, image, tileSize * colorIndex,0,tileSize,tileSize,3, x + width - tileSize, y + height - tileSize);
 }
 
 public void drawHeroList(Graphics graphics) {
  for (int i = 0; i < heroes.size(); ++i) {
   drawFrame(graphics, backgroundImage2, 8, 10, panelTop + margin + i * (50 + margin), 220, 50, 1 + i, colorPalette);
   drawFrame(graphics, backgroundImage2, 8, 15, panelTop + margin + i * (50 + margin) + 5, 55, 40, 5, colorPalette);
   DrawUtil.drawImage(graphics, digitImages[i], 15, panelTop + margin + i * (50 + margin) + 5, 0);
   drawFrame(graphics, backgroundImage2, 8, 75, panelTop + margin + i * (50 + margin) + 5, 50, 17, 5, colorPalette);
   DrawUtil.drawImage(graphics, classIcons[i], 75, panelTop + margin + i * (50 + margin) + 5, 0);
   DrawUtil.drawImage(graphics, arrowImage2, 135, panelTop + margin + i * (50 + margin) + 5, 0);
   DrawUtil.drawImage(graphics, iconImage, 75, panelTop + margin + i * (50 + margin) + 25, 0);
   drawNumber(graphics, digitImage, heroStats[i][8], 100, panelTop + margin + i * (50 + margin) + 28, 0x3);
   drawNumber(graphics, digitImage, expNeeded[i][0], 100, panelTop + margin + i * (50 + margin) + 40, 0x6);
   final int numberWidth = drawNumber(graphics, digitImage, heroStats[i][0], 160, panelTop + margin + i * (50 + margin) + 5, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 160 + numberWidth, panelTop + margin + i * (50 + margin) + 5, 0);
   drawNumber(graphics, digitImage, heroStats[i][6], 160 + numberWidth + enemyImage.getWidth(),
     panelTop + margin + i * (50 + margin) + 5, 0x4);
   drawProgressBar(graphics, heroStats[i][0], heroStats[i][6], 160, panelTop + margin + i * (50 + margin) + 13,
     60, 4, 16732672, 12648448);
   final int numberWidth2 = drawNumber(graphics, digitImage, heroStats[i][1], 160, panelTop + margin + i * (50 + margin) + 20, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 160 + numberWidth2, panelTop + margin + i * (50 + margin) + 20, 0);
   drawNumber(graphics, digitImage, heroStats[i][7], 160 + numberWidth2 + enemyImage.getWidth(),
     panelTop + margin + i * (50 + margin) + 20, 0x4);
   drawProgressBar(graphics, heroStats[i][1], heroStats[i][7], 160, panelTop + margin + i * (50 + margin) + 28,
     60, 4, 65500, 42734);
   final int numberWidth3 = drawNumber(graphics, digitImage, heroStats[i][5], 170, panelTop + margin + i * (50 + margin) + 35, 0x3);
   DrawUtil.drawImage(graphics, enemyImage, 170 + numberWidth3, panelTop + margin + i * (50 + margin) + 35, 0);
   drawNumber(graphics, digitImage, 100L, 170 + numberWidth3 + enemyImage.getWidth(),
     panelTop + margin + i * (50 + margin) + 35, 0x3);
   drawProgressBar(graphics, heroStats[i][5], 100, 160, panelTop + margin + i * (50 + margin) + 43, 60, 4,
     8847104, 56111);
   final Hero member=(Hero)heroes.elementAt(i);
   if ( member.mount.count!=0){
   member.mount.paint(graphics, 60, panelTop + margin + i * (50 + margin) + 25);
   }
  }
  DrawUtil.drawImage(graphics, backImage, 10, panelTop + bottomEdge-backImage.getHeight()-5, 0);
  drawNumber(graphics, digitImage,coins,15+backImage.getWidth(),panelTop+bottomEdge-backImage.getHeight(),6);
 }
 
 public void drawHeroCards(Graphics graphics) {
  for (int i = 0; i < heroes.size(); ++i) {
   drawFrame(graphics, backgroundImage2, 8, margin + i * 75, panelTop + 35, 60, 135, 1 + i, colorPalette);
   drawFrame(graphics, backgroundImage2, 8, margin + i * 75, panelTop + 35, 60, 40, 5, colorPalette);
   DrawUtil.drawImage(graphics, digitImages[i], 3 + margin + i * 75, panelTop + 35, 0);
   drawFrame(graphics, backgroundImage2, 8, margin + 7 + i * 75, panelTop + 78, 48, 16, 5, colorPalette);
   DrawUtil.drawImage(graphics, classIcons[i], margin + 7 + i * 75, panelTop + 78, 0);
   DrawUtil.drawImage(graphics, armorImage, margin + 2 + i * 75, panelTop + 98, 0);
   drawNumber(graphics, digitImage, heroStats[i][6], margin + 28 + i * 75, panelTop + 102, 0x4);
   drawNumber(graphics, digitImage, heroStats[i][7], margin + 28 + i * 75, panelTop + 115, 0x4);
   drawNumber(graphics, digitImage, heroStats[i][2], margin + 28 + i * 75, panelTop + 130, 4);
   drawNumber(graphics, digitImage, heroStats[i][3], margin + 28 + i * 75, panelTop + 143, 4);
   drawNumber(graphics, digitImage, heroStats[i][4], margin + 28 + i * 75, panelTop + 157, 4);
  }
  if (animating) {
   graphics.setClip(8 + dirFacing * 75, panelTop + 28, 75, 149);
   if (blinkState == 0) {
    graphics.setColor(16763955);
    blinkState = 1;
   }
   else {
    graphics.setColor(16777215);
    blinkState = 0;
   }
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28, 72, 3);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28, 3, 146);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 173, 72, 3);
   graphics.fillRect(80 + dirFacing * 75, panelTop + 28, 3, 146);
  }
 }
 
 public void drawEquipPanel(Graphics graphics) {
  int index;
  drawFrame(graphics, backgroundImage2, 8, 10, panelTop + 10, 220, 220, 1, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 17, panelTop + 17, 100, equipPanel.getHeight() + 5, 4, colorPalette);
  equipPanel.paint(graphics, true);
  drawFrame(graphics, backgroundImage2, 8, 17, panelTop + equipPanel.getHeight() + 30, 100, 95, 4, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 122, panelTop + 17, 50, 40, 5, colorPalette);
  DrawUtil.drawImage(graphics, digitImages[dirFacing], 119, panelTop + 17, 0);
  DrawUtil.drawImage(graphics, classIcons[dirFacing], 177, panelTop + 40, 0);
  drawFrame(graphics, backgroundImage2, 8, 178, panelTop + 19, 45, 17, 5, colorPalette);
  DrawUtil.drawRegion(graphics, iconImage, 0, 0, 23, 12, 0, 180, panelTop + 21);
  drawNumber(graphics, digitImage, heroStats[dirFacing][8], 205, panelTop + 25, 4);
  DrawUtil.drawRegion(graphics, armorImage, 0, 0, armorImage.getWidth(), 27, 0,
    119, panelTop + 63);
  DrawUtil.drawRegion(graphics, armorImage, 0, 28, armorImage.getWidth(), 41, 0,
    177, panelTop + 63);
  drawNumber(graphics, digitImage, heroStats[dirFacing][6], 145, panelTop + 67, 4);
  drawNumber(graphics, digitImage, heroStats[dirFacing][7], 145, panelTop + 82, 4);
  drawNumber(graphics, digitImage, heroStats[dirFacing][2], 200, panelTop + 66, 4);
  drawNumber(graphics, digitImage, heroStats[dirFacing][3], 200, panelTop + 81, 4);
  drawNumber(graphics, digitImage, heroStats[dirFacing][4], 200, panelTop + 96, 4);
  drawFrame(graphics, backgroundImage2, 8, 122, panelTop + 110, 104, equipMenu.getHeight() + 2, 4, colorPalette);
  for (int i = 0; i < 5; ++i) {
   DrawUtil.drawRegion(graphics, bulletImage, 0, 0 + i * 16, 15, 16, 0, 130, panelTop + 113 + i * equipMenu.cellHeight);
  }
  equipMenu.paint(graphics, false);
  if (!equipArmorMode) {
   if (lastSelection != equipMenu.cursor) {
    String string;
    if (equipTable[dirFacing][equipMenu.cursor] == -1) {
     string = "无装备描述";
     currentScene = new Army(string, 90, 65,smallFont.getHeight(), 1, smallFont);
    }
    else {
     string = itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
     currentScene = new Army(string, 90, 90,smallFont.getHeight(), 1, smallFont);
    }
    armorList = findArmorIndexes(equipMenu.cursor);
    if (armorList == null) {
     final String[] menuItems = new String[1];
     menuItems[0] = "卸下装备";
     equipPanel.setup(null, menuItems, 24, panelTop + 22, 4, 1, 75, 2);
    }
    else {
     final String[] menuItems = new String[armorList.length + 1];
     for (index = 0; index < menuItems.length - 1; ++index) {
      if (index == 0) {
       menuItems[0] = "卸下装备";
      }
      menuItems[index + 1] = new StringBuffer().append(itemNames[armorList[index]]).append("*").append(armLevel[armorList[index]]).toString();
     }
     equipPanel.setup(null, menuItems, 24, panelTop + 22, 4, 1, 75, 2);
    }
    equipMenu.activate();
    lastSelection = equipMenu.cursor;
   }
  }
  else if (lastSelection != equipPanel.cursor) {
   armorList = findArmorIndexes(equipMenu.cursor);
   if (armorList == null || equipPanel.cursor == 0) {
    final String string = "无装备描述";
    currentScene = new Army(string, 90, 65,smallFont.getHeight(), 1, smallFont);
   }
   else {
    final String string = itemDescriptions[armorList[equipPanel.cursor - 1]];
    currentScene = new Army(string, 90, 90, smallFont.getHeight(), 1, smallFont);
   }
   lastSelection = equipPanel.cursor;
  }
  currentScene.draw(graphics, 20, panelTop + equipPanel.getHeight() + 35,0);
 }
 
 public void drawMagicPanel(Graphics graphics) {
  int numberWidth;
  for (int i = 0; i < heroes.size(); ++i) {
   drawFrame(graphics, backgroundImage2, 8, 10 + i * 75, panelTop + 15, 70, 75, 1 + i,
     colorPalette);
   drawFrame(graphics, backgroundImage2, 8, 10 + i * 75, panelTop + 15, 70, 40, 5, colorPalette);
   DrawUtil.drawImage(graphics, digitImages[i], 17 + i * 75, panelTop + 15, 0);
   numberWidth = drawNumber(graphics, digitImage, heroStats[i][0], 10 + i * 75, panelTop + 60, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 10 + i * 75 + numberWidth, panelTop + 60, 0);
   drawNumber(graphics, digitImage, heroStats[i][6], 10 + i * 75 + numberWidth + enemyImage.getWidth(),
     panelTop + 60, 0x4);
   drawProgressBar(graphics, heroStats[i][0], heroStats[i][6], 11 + i * 75, panelTop + 69, 66, 4,
     16732672, 12648448);
   numberWidth = drawNumber(graphics, digitImage, heroStats[i][1], 10 + i * 75, panelTop + 75, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 10 + i * 75 + numberWidth, panelTop + 75, 0);
   drawNumber(graphics, digitImage, heroStats[i][7], 10 + i * 75 + numberWidth + enemyImage.getWidth(),
     panelTop + 75, 0x4);
   drawProgressBar(graphics, heroStats[i][1], heroStats[i][7], 11 + i * 75, panelTop + 83, 66, 4,
     65500, 42734);
  }
  if (animating) {
   graphics.setClip(8 + dirFacing * 75, panelTop + 28 - 15, 75, 79);
   if (blinkState == 0) {
    graphics.setColor(16763955);
    blinkState = 1;
   }
   else {
    graphics.setColor(16777215);
    blinkState = 0;
   }
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28 - 15, 72, 3);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28 - 15, 3, 76);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 173 - 15 - 70, 75, 3);
   graphics.fillRect(80 + dirFacing * 75, panelTop + 28 - 15, 3, 76);
  }
  drawFrame(graphics, backgroundImage2, 8,10,panelTop+100,100,equipPanel.getHeight(),4,colorPalette);
  drawFrame(graphics, backgroundImage2, 8,120,panelTop+100,115, equipPanel.getHeight()+10,4,colorPalette);
  equipPanel.textOverflow =false;
  equipPanel.paint(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   final byte skillId=fightScene.roleSkills[dirFacing][equipPanel.cursor];
   if (skillId == -1) {
    final String string = "没有魔法 当然没有描述了";
    currentScene = new Army(string, 100, 90,smallFont.getHeight(), 1, smallFont);
   }
   else {
    currentScene.setText(MagicData.descriptions[skillId], 100, 90, smallFont.getHeight(),1, smallFont);
   }
  }
  currentScene.draw(graphics, 125, panelTop+120, 0);
  lastSelection = equipPanel.cursor;
 }
 
 public void drawItemPanel(Graphics graphics) {
  int numberWidth;
  for (int i = 0; i < heroes.size(); ++i) {
   drawFrame(graphics, backgroundImage2, 8, 10 + i * 75, panelTop + 15, 70, 75, 1 + i,
     colorPalette);
   drawFrame(graphics, backgroundImage2, 8, 10 + i * 75, panelTop + 15, 70, 40, 5, colorPalette);
   DrawUtil.drawImage(graphics, digitImages[i], 17 + i * 75, panelTop + 15, 0);
   numberWidth = drawNumber(graphics, digitImage, heroStats[i][0], 10 + i * 75, panelTop + 60, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 10 + i * 75 + numberWidth, panelTop + 60, 0);
   drawNumber(graphics, digitImage, heroStats[i][6], 10 + i * 75 + numberWidth + enemyImage.getWidth(),
     panelTop + 60, 0x4);
   drawProgressBar(graphics, heroStats[i][0], heroStats[i][6], 11 + i * 75, panelTop + 69, 66, 4,
     16732672, 12648448);
   numberWidth = drawNumber(graphics, digitImage, heroStats[i][1], 10 + i * 75, panelTop + 75, 0x4);
   DrawUtil.drawImage(graphics, enemyImage, 10 + i * 75 + numberWidth, panelTop + 75, 0);
   drawNumber(graphics, digitImage, heroStats[i][7], 10 + i * 75 + numberWidth + enemyImage.getWidth(),
     panelTop + 75, 0x4);
   drawProgressBar(graphics, heroStats[i][1], heroStats[i][7], 11 + i * 75, panelTop + 83, 66, 4,
     65500, 42734);
  }
  if (animating) {
   graphics.setClip(8 + dirFacing * 75, panelTop + 28 - 15, 75, 79);
   if (blinkState == 0) {
    graphics.setColor(16763955);
    blinkState = 1;
   }
   else {
    graphics.setColor(16777215);
    blinkState = 0;
   }
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28 - 15, 72, 3);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 28 - 15, 3, 76);
   graphics.fillRect(8 + dirFacing * 75, panelTop + 173 - 15 - 70, 75, 3);
   graphics.fillRect(80 + dirFacing * 75, panelTop + 28 - 15, 3, 76);
  }
  drawFrame(graphics, backgroundImage2, 8,10,panelTop+100,100,equipPanel.getHeight(),4,colorPalette);
  drawFrame(graphics, backgroundImage2, 8,120,panelTop+100,115, equipPanel.getHeight(),4,colorPalette);
  equipPanel.paint(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   byte[] itemIds = findAvailableUnits();
   currentScene.setText(itemDescriptions[itemIds[equipPanel.cursor]], 95, 90,
     smallFont.getHeight(), 1, smallFont);
  }
  currentScene.draw(graphics, 125, panelTop+110, 0);
  lastSelection = equipPanel.cursor;
  DrawUtil.drawImage(graphics, backImage, 10, panelTop + bottomEdge-backImage.getHeight()-5, 0);
  drawNumber(graphics, digitImage,coins,15+backImage.getWidth(),panelTop+bottomEdge-backImage.getHeight(),5);
 }
 
 public void drawTitle(Graphics graphics) {
  drawFrame(graphics, backgroundImage2, 8, 70, panelTop + 35, GameCanvas.smallFont
    .stringWidth("四个字的") + 50, equipPanel.getHeight() + 5, 4, colorPalette);
  equipPanel.paint(graphics, false);
 }
 
 public void drawTabPanel(Graphics graphics) {
  drawFrame(graphics, backgroundImage2, 8, 15, panelTop + 40, 104, equipPanel.getHeight() + 8, 4, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 125, panelTop + 25, 110, 170, 4, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 20, panelTop + 25, 90, 20, 4, colorPalette);
  graphics.setClip(20, panelTop + 26, 90, 20);
  if (!busyFlag) {
   graphics.setColor(9494658);
   graphics.fillRect(21, panelTop + 26, 43, 18);
  }
  else {
   graphics.setColor(9494658);
   graphics.fillRect(64, panelTop + 26, 45, 18);
  }
  graphics.setColor(6435074);
  graphics.drawString("主线", 21, panelTop + 26, 0);
  graphics.drawString("支线", 69, panelTop + 26, 0);
  equipPanel.paint(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   if (!busyFlag) {
    descPanel.setText(accessoryNames[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
   }
   else {
    descPanel.setText(activeAltDetails[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
   }
  }
  graphics.setColor(6435074);
  descPanel.draw(graphics, 130, panelTop + 30, 4597258);
  descPanel.reset();
  descPanel.clear();
  lastSelection = equipPanel.cursor;
 }

    void handleKeyAction() {
    if (!this.animating) {
            if (isLeftHeld())
            {
                currentTab =
                (byte)(currentTab == 0 ? 5 : --currentTab);
            buildInfoPanel();
            }
            else if (isRightHeld())
            {
                currentTab =
                (byte)(currentTab == 5 ? 0 : ++currentTab);
            buildInfoPanel();
            }
            else if (isCancelHeld()|| isDownHeld())
            {
            if (currentTab != 0) {
                this.animating = true;
                this.dirFacing = 0;
            }
            } else if (isOkHeld())
            {

                // Subtraction binds tighter than the shift, so this is (panelWidth - 6) / 2. For
                // example, the width of 176 gives 85.
                barWidth = barHeight = panelWidth - 6 >> 1;

                releaseImages();

                screenState = 18;

                for (int idx = 0; idx < activeEffects.size(); idx++) {
                    Hero hero = (Hero)activeEffects.elementAt(idx);
                    // Pausing and resuming use the same expression: now minus timeOffset turns a
                    // start time into elapsed time and back. For example, a start of 1000 paused
                    // at 5000 stores 4000; resumed at 9000 it becomes 5000, so elapsed time is
                    // still 4000 and the paused span is not counted.
                    hero.timeOffset = System.currentTimeMillis() - hero.timeOffset;
                }
            }

    } else {

            if (isOkHeld()) {
                if (isSkillMode)
                {
                    if (equipArmorMode)
                    {
                    equipArmorMode = false;
                String[] options = new String[5];
                    for (int idx = 0; idx < 5; idx++)
                    {
                        if (equipTable[dirFacing][idx] == -1)
                            options[idx] = "没有装备";
                        else
                            options[idx] =
                            itemNames[equipTable[dirFacing][idx]];
                    }
                    int width =
                smallFont.stringWidth("四个字的") > 70 ?
                        smallFont.stringWidth("四个字的") : 70;

                    int cursor =
                    equipMenu.cursor;
                    equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);
                    equipMenu.cursor = cursor;
                        }
                        else {
                            isSkillMode = false;
                            animating = false;
                        }
                }
                else {
                    animating = false;
                    dirFacing = 0;
                }

            }


            if (currentTab == 1&& isSkillMode)
            {
                if (!equipArmorMode)
                    equipMenu.handleUpDown();
                else
                {
                    equipPanel.handleUpDown();
                }
            }
            else if (currentTab == 2|| currentTab == 3 || currentTab == 5 || currentTab == 4)
            {







                equipPanel.handleUpDown();
            }

            if (isLeftHeld())
            {
                switch (currentTab)
                {
                    case 1:
                        if (!isSkillMode) {
                            if (dirFacing > 0)
                                dirFacing--;

                    }
                    break;
                    case 2:
                        if (dirFacing > 0)
                            dirFacing--;
                    buildInfoPanel();
                    break;
                    case 3:
                        if (dirFacing > 0)
                            dirFacing--;
                buildInfoPanel();
                    break;
                    case 4:
                        busyFlag = false;
                buildInfoPanel();
                    break;


                    case 5:
                        animating = false;
                dirFacing = 0;
                        currentTab =
                (byte)(currentTab == 0 ? 5 : --currentTab);
                        buildInfoPanel();
                        break;
                }
            }
            else if (isRightHeld())
            {
                switch (currentTab)
                {
                    case 1:
                if (!isSkillMode) {
                                if (dirFacing < heroes.size() - 1)
                                    dirFacing++;

                }


                    break;
                    case 2:
                if (dirFacing < heroes.size() - 1)
                    dirFacing++;
                    buildInfoPanel();
                    break;
                    case 3:
                if (dirFacing < heroes.size() - 1)
                    dirFacing++;
                    buildInfoPanel();
                    break;
                    case 4:
                        busyFlag = true;
                    buildInfoPanel();
                    break;


                    case 5:
                        animating = false;
                        dirFacing = 0;
                        currentTab =
                (byte)(currentTab == 5? 0 : ++currentTab);
                buildInfoPanel();
                    break;
                }
            }
            else if (isUpHeld())
            {
                switch (currentTab)
                {
                    case 4:
                        animFrame2 =
                (byte)(animFrame2 == 0 ? 5 : --animFrame2);


                        if (!equipLocked && animFrame2 == 2)
                            animFrame2 = 1;

                    break;

                }
            }
            else if (isDownHeld())
            {
                switch (currentTab)
                {
                    case 4:
                        animFrame2 =
                (byte)(animFrame2 == 5 ? 0 : ++animFrame2);


                        if (!equipLocked && animFrame2 == 2)
                            animFrame2 = 3;
                    break;

                }
            }
            else if (isCancelHeld())
            {
                switch (currentTab)
                {
                    case 1:
                        if (!isSkillMode) {
                            isSkillMode = true;
                            String[] options = new String[5];
                            for (int idx = 0; idx < 5; idx++)
                            {
                                if (equipTable[dirFacing][idx] == -1)
                                    options[idx] = "没有装备";
                                else
                                    options[idx] =
                            itemNames[equipTable[dirFacing][idx]];
                            }
                            int width =
                smallFont.stringWidth("四个字的") > 70 ?
                                    smallFont.stringWidth("四个字的") : 70;
                equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);


                            this.armorList = findArmorIndexes(equipMenu.cursor);

                            if (armorList != null)
                            {
                                String[] subOptions = new String[armorList.length + 1];
                                for (int i = 0; i < subOptions.length - 1; i++)
                                {
                                    if (i == 0)
                                        subOptions[0] = "卸下装备";
                                    subOptions[i + 1] =
                            itemNames[armorList[i]] + "*" +
                                            armLevel[armorList[i]];
                                }
                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                            }
                            else
                            {
                                String[] subOptions = new String[1];


                                subOptions[0] = "卸下装备";
                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                            }

                            equipMenu.activate();



                            if (!equipArmorMode)
                            {
                                if (equipTable[dirFacing][equipMenu.cursor] == -1)
                                {
                                    currentScene =
                            new Army("无装备描述", 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                                else
                                {
                                    String label =
                            itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
                                    currentScene =
                            new Army(label, 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                            }
                            else
                            {
                                this.armorList = findArmorIndexes(equipMenu.cursor);
                                if (armorList == null || equipPanel.cursor == 0)
                                {
                                    currentScene =
                            new Army("无装备描述", 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                                else
                                {
                                    String label =
                            itemDescriptions[armorList[equipPanel.cursor - 1]];
                    currentScene =
                            new Army(label, 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                            }
                    }
                        else
                        {

                        if (!equipArmorMode) {
                            this.armorList = findArmorIndexes(equipMenu.cursor);
                            if (armorList != null) {
                                                String[] subOptions = new String[armorList.length + 1];
                                                for (int i = 0; i < subOptions.length - 1; i++) {
                                                    if (i == 0)
                                                        subOptions[0] = "卸下装备";
                                                    subOptions[i + 1] =
                                itemNames[armorList[i]] + "*" +
                                                            armLevel[armorList[i]];
                                                }
                                                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                                equipArmorMode = true;
                                            }
                                            else {
                                                String[] subOptions = new String[1];


                                    subOptions[0] = "卸下装备";
                                                equipArmorMode = true;
                                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                }

                        }
                        else {
                                equipArmorMode = false;
                                            if (equipPanel.cursor == 0)
                                            {

                                                if (equipTable[dirFacing][equipMenu.cursor] != -1)
                                                {
                                                    applyItemBonus(dirFacing, equipTable[dirFacing][equipMenu.cursor], -1);
                                        equipTable[dirFacing][equipMenu.cursor] = -1;
                                                }
                                                else
                                                {
                                                    messageBox.showMessage("无装备可卸下", 0, true, false);
                                                }
                                            }
                                            else {

                                                if (heroStats[dirFacing][8] >= getArmParam(armorList[equipPanel.cursor - 1], 6))
                                                {
                                                    applyItemBonus(dirFacing, equipTable[dirFacing][equipMenu.cursor], -1);
                                equipTable[dirFacing][equipMenu.cursor] = armorList[equipPanel.cursor - 1];
                                                    applyItemBonus(dirFacing, armorList[equipPanel.cursor - 1], 1);
                                                }
                                                else
                                                {
                                                    messageBox.showMessage("等级不足无法装备", 0, true, false);
                                                }
                                            }

                                            String[] options = new String[5];
                                     for (int i = 0; i < 5; i++)
                                     {
                                         if (equipTable[dirFacing][i] == -1)
                                             options[i] = "没有装备";
                                         else
                                             options[i] =
                                itemNames[equipTable[dirFacing][i]];
                                     }
                                     int width =
                                 smallFont.stringWidth("四个字的") > 70 ?
                                             smallFont.stringWidth("四个字的") : 70;
                                     int cursor =
                                     equipMenu.cursor;
                                     equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);
                                     equipMenu.cursor = cursor;

                                            this.armorList = findArmorIndexes(equipMenu.cursor);
                                            if (armorList != null)
                                            {
                                                String[] subOptions = new String[armorList.length + 1];
                                                for (int i = 0; i < subOptions.length - 1; i++)
                                                {
                                                    if (i == 0)
                                                        subOptions[0] = "卸下装备";
                                                    subOptions[i + 1] =
                                itemNames[armorList[i]] + "*" +
                                                            armLevel[armorList[i]];
                                                }
                                                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                    equipArmorMode = true;
                                            }
                                            else
                                            {
                                                String[] subOptions = new String[1];


                                    subOptions[0] = "卸下装备";
                                    equipArmorMode = true;
                                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                            }
                        }


                            }
                    break;
                    case 2:
                        usableItems = findAvailableUnits();
                        if (usableItems != null)
                        {
                            byte code = usableItems[equipPanel.cursor];
                            if (getArmParam(code, 2) == 9 && dirFacing != 0)
                            {
                                messageBox.showMessage("无法使用", 0, true, false);
                    break;
                            }
                            if (code < 61)
                            {
                                if (getArmParam(code, 2) == 5 || getArmParam(code, 2) == 7)
                                {
                                    for (int idx = 0; idx < heroes.size(); idx++)
                                        useItem(idx, code);
                                }
                                else
                                {
                                    useItem(dirFacing, code);
                                }
                                messageBox.showMessage(new StringBuffer().append("使用了").append(itemNames[code]).toString(), 0, true, false);
                                buildInfoPanel();
                            }
                            else
                            {
                                messageBox.showMessage("无法使用", 0, true, false);
                            }
                    }
                    break;
                    case 3:
                        // The chosen member's skills, to cast on the map (screen 12).
                        fightScene.openSkillMenu(dirFacing);
                        break;
                    case 5:
                        switch (equipPanel.cursor)
                        {
                            case 0:

                        releaseImages();
                        animating = false;

                        screenState = 18;

                        for (int idx = 0; idx < activeEffects.size(); idx++) {
                            Hero hero = (Hero)activeEffects.elementAt(idx);
                                hero.timeOffset = System.currentTimeMillis() - hero.timeOffset;
                        }
                        break;
                    case 1:
                        animating = false;
                        openPropMenu();
                        animFrame2 = 0;
                    break;
                    case 2:
                        animating = false;
                        openItemMenu();
                                animFrame2 = 0;
                        for (int idx = 0; idx < activeEffects.size(); idx++) {
                            Hero hero = (Hero)activeEffects.elementAt(idx);
                            hero.timeOffset = System.currentTimeMillis() - hero.timeOffset;
                        }
                            break;
                            case 3:
                                openSoundMenu();
                                break;
                            case 4:
                                this.menuItems = wrapText(infoTexts[0], 240 - cursor);
                        scrollOffset = 0;
                        isPaused = false;
                        charIndex = 0;
                                screenState = 3;
                                menuOpen = false;
                                break;
                            case 5:

                        animating = false;
                        screenState = -1;
                                animFrame2 = 0;

                                DrawUtil.reset();
                        clearGame(0);
                    break;
                        }
                    break;
                }
            }
        }
    }




    // Removes the stat modifiers of the old mode, then applies those of the new one.
    public static void applyStatChange(int from, int to) {
        if (from == to)
            return;
        switch (from)
        {
            case 2:

                for (int idx = 0; idx < 3; idx++) {
                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;

                }

            break;
            case 3:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;


                }
            break;
            case 4:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

            break;
            case 5:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;
                }


            break;
            case 6:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

            break;
            case 7:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

        }

    switch (to)
        {
            case 2:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;

                }

            break;
            case 3:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;


                }
            break;
            case 4:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

            break;
            case 5:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;
                }


            break;
            case 6:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

            break;
            case 7:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

        }
    }

    public static void pickRandomTip() {
        frameCount = Math.abs(random.nextInt() % tips.length);
        mapLoader = null;
        mapLoader = new Army(tips[frameCount],
                   210, 80, smallFont.getHeight(), 1, smallFont);
    }

    public boolean canPlaceEntity(Hero entity) {
        for (int i = 0; i < entities.size(); i++) {
            Hero other = (Hero)entities.elementAt(i);
            if (!other.equals(entity)) {

        if ((other.type == 0 && !other.equals(heroActor)) ||
                    other.type == 4
                    || other.type == 5
                    || other.type == 7) continue;

                if (other.intersects(entity.posX, entity.posY, entity.sprite.width, entity.sprite.height)) return false;
            }
        }
        return true;
    }

    public void openInventory() {
        selectSmsItem(20);
    }

    public void openStatusPage() {
        selectSmsItem(21);
    }

    public void grantGiftPack() {
        StringBuffer sb = new StringBuffer();
        int[] arr = { 4, 9, 14, 19, 24, 30, 36 };

        int idx = DrawUtil.random(1, 5) - 1;
        itemCounts2[arr[idx]] += 1;
        sb.append("您已成功荣获大礼包，");
        sb.append(new StringBuffer().append("恭喜您获得").append(itemNames[arr[idx]]).append("极品装备一件，").toString());
        messageBox.addGold(10000, false);

        int res = fightScene.pickRandomProp();
        if (res >= 0) {
            if (itemCounts2[res] < 99)
                itemCounts2[res] += 10;
            sb.append(new StringBuffer().append(itemNames[res]).append("10个，").toString());
            System.out.println("dev_hhhhhhhhhhhhhhhh");
        } else {
            itemCounts2[47] += 10;
            sb.append(new StringBuffer().append(itemNames[47]).append("10个，").toString());
        }
        sb.append("金币10000。");

        this.footerText = sb.toString();
    }

    public void loadPortInfo() {
        String str = readResourceText("/yicha.txt");
        int i = str.indexOf("|");
        this.appKey = str.substring(i + 1);
        this.deviceId = str.substring(0, i);
        System.out.println(new StringBuffer().append("dev_strPort").append(this.appKey).toString());
        System.out.println(new StringBuffer().append("dev_strDictate").append(this.deviceId).toString());
    }

    public void loadDescText() {
        this.descText = readResourceText("/yichaTip.txt");
        System.out.println(new StringBuffer().append("dev_YCSMSDesc").append(this.descText).toString());
    }

    // Reads a UTF-8 resource as one line, dropping CR and LF bytes; empty if missing.
    public String readResourceText(String name) {
        String content = "";
        InputStream is = getClass().getResourceAsStream(name);
        if (is != null) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            try {
                int len;
                while ((len = is.read()) != -1) {
                    char ch = (char)len;
                    if ((ch != '\r') && (ch != '\n')) {
                        bas.write(len);
                    }
                }
                byte[] bts = bas.toByteArray();

                content = new String(bts, "UTF-8");

                is.close();
                bas.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
