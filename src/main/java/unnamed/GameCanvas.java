package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game canvas: shared fonts, state flags and counters, text and colour tables,
// and the image and menu fields.
public class GameCanvas extends FullCanvas implements Runnable {

	boolean initialized = false;
	boolean paused = false;
	static byte gameMode;
	/**
	 * Starts at -1, a value outside the range of any array index.
	 */
	public static byte currentPage = -1;
	static byte gameStage = 0;

	// System fonts: small, medium and large, all plain
	public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font FONT_TITLE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	// 全局单行字高
	static final int LINE_HEIGHT = FONT_SMALL.getHeight();

	Army stage;
	Thread thread;
	public static MainMenu mainMenu;

	Vector effects = new Vector(20);
	byte[] equipSlots = new byte[]{-1, -1, -1, -1, -1};
	byte menuIndex;
	byte step = 1;
	static byte direction;
	byte selection;
	static byte saveSlot;
	int frameCount;
	public static int money;
	public static int score;
	/**
	 * Blank final: every constructor must assign it exactly once. The same applies to
	 * screenHeight.
	 */
	final int screenWidth;
	static int viewX;
	static int viewY;
	static int scrollX;
	static int scrollY;
	static int timer;
	static int tick;

	// Translucent ARGB colours
	static int panelColor = -1996496005;
	/**
	 * Java packs ARGB into a signed int, so any alpha of 0x80 or more makes the value negative.
	 * This one is 0x88000000: black with alpha 0x88.
	 */
	static int shadowColor = -2013265920;
	static int highlightColor = -1996496004;
	static int elapsedTime;
	static int frameDelay = 50;

	int cursorX;
	int cursorY;
	int cursorIndex;
	int listTop;
	int listSize;
	int scrollOffset;
	int textOffset;
	int textLines;
	int pageIndex;
	int pageCount;
	int waitTime;
	byte dialogType;
	byte dialogStep;
	int dialogTimer;

	boolean showDialog;
	boolean showMenu;
	boolean showHelp;
	boolean showMessage;
	static boolean soundEnabled;
	boolean inBattle;
	boolean inShop;
	boolean inMap;
	int battleTimer;
	boolean waitingInput;
	boolean confirmPressed;
	boolean cancelPressed;
	boolean keyReleased;
	static boolean gameOver;
	static boolean newGame;
	static boolean loadGame;
	static boolean saveDone;
	static boolean exitRequested;

	public static String systemText;
	String sceneCaption;
	String currentTitle;
	String dialogText;
	String speakerName;
	String hintText;
	String[] dialogLines;
	String[] menuItems;
	static String[] itemNames;
	static String[] itemDescriptions;
	private boolean ready;

	// 操作说明与关于
	static final String[] HELP_TEXTS = { " \n\n\n\n\n\n\n- 操作方法 -\n人物移动：\n    导航键 及 2,4,6,8键\n    或1,3,7,9,键\n\n游戏菜单及确定：\n    左软键\n\n取消：\n  右软键\n\n对话：\n数字键5及确定键", " 魔盒传奇\n发行商：示例发行商\n开发商：示例开发商\n客服电话：555-0100" };

	static String currentTask = "暂无任务";
	static String taskDetail = "暂无任务";
	static final String[] SOUND_LABEL = { "音效：" };
	/**
	 * Five steps of 25, from 0 to 100.
	 */
	static final byte[] VOLUME_LEVELS = { 0, 25, 50, 75, 100 };

	/**
	 * Six elements with three tiers each, stored element by element, so index = element * 3 +
	 * tier. For example, the middle water stone is 1 * 3 + 1 = 4.
	 */
	static final String[] STONE_NAMES = { "地之本", "地之意", "地之极", "水之本", "水之意", "水之极", "火之本", "火之意", "火之极", "金之本", "金之意", "金之极", "光之本", "光之意", "光之极", "暗之本", "暗之意", "暗之极" };

	/**
	 * Parallel to STONE_NAMES. Both arrays must keep the same 18 entries in the same order.
	 */
	static final String[] STONE_DESCRIPTIONS = { "初级的地属性魔石，具有低级的属性能力。可以由100个地属性的魔石晶体碎片合成。", "中级的地属性魔石，中等属性能力，由1枚地之本和320个地属性的魔石晶体碎片合成。", "高级的地属性魔石，具有较高的属性能力，由1枚地之意和600个地属性的魔石晶体碎片合成。", "初级的水属性魔石，具有低级的属性能力。可以由100个水属性的魔石晶体碎片合成。", "中级的水属性魔石，中等属性能力，由1枚水之本和320个水属性的魔石晶体碎片合成。", "高级的水属性魔石，具有较高的属性能力，由1枚水之意和600个水属性的魔石晶体碎片合成。", "初级的火属性魔石，具有低级的属性能力。可以由100个火属性的魔石晶体碎片合成。", "中级的火属性魔石，中等属性能力，由1枚火之本和320个火属性的魔石晶体碎片合成。", "高级的火属性魔石，具有较高的属性能力，由1枚火之意和600个火属性的魔石晶体碎片合成。", "初级的金属性魔石，具有低级的属性能力。可以由100个金属性的魔石晶体碎片合成。", "中级的金属性魔石，中等属性能力，由1枚金之本和320个金属性的魔石晶体碎片合成。", "高级的金属性魔石，具有较高的属性能力，由1枚金之意和600个金属性的魔石晶体碎片合成。", "初级的光属性魔石，具有低级的属性能力。可以由230个光属性的魔石晶体碎片合成。", "中级的光属性魔石，中等属性能力，由1枚光之本和500个光属性的魔石晶体碎片合成。", "高级的光属性魔石，具有较高的属性能力，由1枚光之意和1000个光属性的魔石晶体碎片合成。", "初级的暗属性魔石，具有低级的属性能力。可以由300个暗属性的魔石晶体碎片合成。", "中级的暗属性魔石，中等属性能力，由1枚暗之本和700个暗属性的魔石晶体碎片合成。", "高级的暗属性魔石，具有较高的属性能力，由1枚暗之意和1200个暗属性的魔石晶体碎片合成。" };

	/**
	 * Same element order as the stones, so a stone's shard index is stoneIndex / 3.
	 */
	static final String[] SHARD_NAMES = { "地属性魔石碎片", "水属性魔石碎片", "火属性魔石碎片", "金属性魔石碎片", "光属性魔石碎片", "暗属性魔石碎片" };

	static String[] saveInfos = new String[3];
	static String[] saveLabels = { "存档一：", "存档二：", "存档三：" };

	static final String[] EQUIP_SHOP_MENU = { "购买装备", "卖出装备" };
	static final String[] ITEM_SHOP_MENU = { "购买道具", "卖出道具" };

	/**
	 * BUY_MENU and SELL_MENU share one layout: action at 0, description at 1, cancel at 2.
	 */
	static final String[] BUY_MENU = { "购买", "说明", "取消" };
	static final String[] SELL_MENU = { "卖出", "说明", "取消" };
	static final String[] EQUIP_MENU = { "选择装备", "卸下装备" };
	static final String[] RETREAT_TEXTS = { "撤退失败！", "无法撤退！" };
	static final String[] EXP_BONUS_NAMES = { "双倍战斗经验奖励", "四倍战斗经验奖励" };
	static final String[] COIN_MENU = { "如何获得UI币", "UI币的作用", "UI币数量", "已发送短信", "返回" };
	static final String[] GET_MENU = { "获取", "说明", "返回" };

	/**
	 * One top-tier stone per element, in the same element order as STONE_NAMES. The last two
	 * entries sit at indices 6 and 7.
	 */
	static final String[] STONE_SHOP_MENU = { "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "说明", "返回" };
	static final String[] FLY_MENU = { "永久开启御剑飞仙", "说明", "暂不开启" };
	static final String[] ENTER_MENU = { "进入", "说明", "离开" };
	/**
	 * Parallel to EXP_BONUS_NAMES: index 0 is double and index 1 is quadruple. EXP_BONUS_RESULTS
	 * follows the same order.
	 */
	static final String[] EXP_BONUS_DESCRIPTIONS = { "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！" };
	static final String[] EXP_BONUS_RESULTS = { "经验已调整为初始设定值的2倍，请继续游戏", "经验已调整为初始设定值的4倍，请继续游戏" };

	static boolean firstRun = true;
	int fadeStep;
	int fadeTimer;
	byte moveStep;
	byte moveDir;
	int bonusCoins;
	boolean bonusActive;

	String tipText;
	String[] tipLines;
	String[] pageLines;

	// 渠道代号
	public static int CHANNEL = 1;
	String[] infoLines;
	String infoText;

	int helpOffset;
	static String statusText;
	Image backgroundImage;
	Image doorOpenImage;
	Image frameImage;
	Image arrowImage;
	static Image menuImage;
	static Image logoImage;
	static Image titleImage;
	Image panelImage;
	Image cursorImage;
	Image iconImage;
	static Image numberImage;
	static Image faceImage;
	static Image chestOpenImage;
	static Image shadowImage;
	final int screenHeight;
	int boxX;
	int boxY;
	int boxWidth;
	int boxHeight;
	static short[] mapData;
	static int[][] mapLayers;
	static short[][] tileData;
	int mapTimer;
	/**
	 * 7 columns by 13 rows of 9-pixel cells cover 63 by 117 pixels.
	 */
	static byte gridColumns = 7;
	static byte gridRows = 13;
	static byte gridCellSize = 9;
	static int mapCount;
	Image mapImage;
	Image tileImage;
	TileMap map;
	static int mapIndex = 0;
	static Hero player;
	/**
	 * 40 is only the initial capacity. A Vector grows past it on demand.
	 */
	static Vector npcs = new Vector(40);
	static Vector sceneEffects = new Vector(3);
	static Vector projectiles = new Vector(20);
	static int spawnX;
	static int spawnY;
	String mapName;
	static boolean mapLoaded;
	String npcName;
	String npcText;
	boolean talking;
	boolean trading;
	boolean fighting;
	int targetX;
	int targetY;
	int moveX;
	int moveY;
	int stepX;
	int stepY;
	byte facing;
	int offsetX;
	int offsetY;

	static Random random = new Random();

	/**
	 * Each group holds the matching name from ROLE_FILES, in the same order. FT_FILE_GROUPS pairs
	 * with FT_FILES the same way.
	 */
	static final String[][] ROLE_FILE_GROUPS = { { "r011" }, { "r0031" }, { "r0021" } };

	static final String[] ROLE_FILES = { "r011", "r0031", "r0021" };
	static final String[] FT_FILES = { "ft_2", "ft_1" };
	static final String[][] FT_FILE_GROUPS = { { "ft_2" }, { "ft_1" } };

	// 道具名与道具描述
	static String[] itemNameTable;
	static String[] itemDescTable;

	// RGB colours
	static int orangeColor = 16748838;
	static int greenColor = 65280;
	static int blueColor = 255;
	static int whiteColor = 16777215;
	static int blackColor = 0;
	static int yellowColor = 16776960;
	static int redColor = 16711680;

	/**
	 * The first dimension is the save slot. It must stay 3 to match saveInfos, saveLabels,
	 * saveTimes and savedShards.
	 */
	static int[][] saveStats = new int[3][9];
	static long[][] saveTimes = new long[3][2];
	boolean[][] taskFlags;
	String[] taskNames;
	int[] taskStates;
	int taskIndex;
	int[][] shopItems;
	byte shopTab;
	byte shopIndex;
	int[][] equipStats;
	int[][] itemStats;

	/**
	 * One row per save slot, and each row holds six counts, one per shard kind in SHARD_NAMES
	 * order.
	 */
	static byte[][] savedShards = new byte[3][6];
	byte[] armorList;
	byte[] itemTypes;
	byte itemIndex;
	static byte[] usableItems;
	static int[] itemPrices;
	static int[] armLevel;
	/**
	 * Its length of 18 matches the stone count.
	 */
	static int[] elementMatrix = new int[18];
	static byte[] armType;
	static int[] armValue;
	static int[] availableKeys;

	int bootStep;
	int loadStep;
	Image[] particleFrames;
	boolean isLoadingAssets;

	int loadProgress;
	int loadTotal;
	int loadIndex;

	static int loadCounter = 0;

	SelectionList buttonMenu;
	SelectionList battleMenu;
	SelectionList shopMenu;
	SelectionList helpPanel;
	SelectionList confirmMenu;
	SelectionList composeMenu;
	SelectionList itemMenu;
	SelectionList sellMenu;
	SelectionList dialogPanel;
	SelectionList saveMenu;
	SelectionList bonusMenu;
	SelectionList endPanel;
	SelectionList dialogMenu;
	SelectionList taskMenu;
	MessageBox messageBox;
	FightScene audioPlayer;
	ImageSet inputHandler;

	/**
	 * Static, so every canvas instance shares it. Hashtable methods are synchronized and reject
	 * null keys and values.
	 */
	public static Hashtable imageCache = new Hashtable();
	boolean onEquipSlot;
	boolean onLoadSlot;
	boolean onSaveSlot;
	boolean onItemSlot;
	int cursorColumn;
	int cursorRow;
	int hpLimit;
	int itemPage;
	static boolean menuLocked = false;
	int pendingValue;

	Image uiMask;
	Image[] uiPanelIcons;
	Image[] uiRewardIcons;
	Image uiCornerDecor;
	Image uiDigitFont;
	Image uiEquipSlot;
	Image uiButtonMask;
	Image uiButtonShadow;
	Image vipFrame;
	Image giftPackBg;
	Image adLogo;
	Image boxMask;
	Image upArrow;
	Image uiDot;

	static int[] palette = {11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
	static int uiX = 15;
	static int uiY = 15;
	static int uiWidth = 215;
	static int uiHeight = 35;
	static int uiOffset = 0;
	static int margin = 15;
	static int panelTop = 65;
	static int panelBottom = 240;
	static int panelOffset = 0;
	boolean showTips;
	boolean showArrow;
	boolean blinkOn;
	static boolean purchaseDone = false;
	static boolean purchasePending = false;
	SelectionList equipPanel;
	SelectionList equipMenu;
	Army descPanel;
	String[] descLines;

	public static String[] areaNames;
	public static String[] missionNames;
	public static String[] armorNames;
	public static String[] accessoryNames;
	public static String[] altTaskNames;
	public static String[] altTaskDetails;
	public static int[] expTable;
	public static int[] altTaskStates;
	int levelFlag;
	public static boolean dirty = false;
	public static boolean autoStart = true;

}
