/*
 * Runs a turn-based battle on a 240×320 screen as one byte state machine held in state and
 * stateBefore. enterStage sets state 24 so that updateBattle calls advanceStage once per tick to
 * build the fight. After that, updateBattle moves the simulation one step per call: gauges fill,
 * units run in, strike, drain HP and walk back. updateState reads keys for the menu states, and
 * paint draws whatever the current state shows. setEndingState hands over to cleanupBattle, which
 * undoes the build. Hero HP, MP, rage and stats live in GameCanvas.heroStats, enemy values live in
 * each Fighter's stats array, and in every turn targetIndex is the unit acting while cursor is the
 * unit it acts on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightScene {
	/**
	 * When 1, settleBattle multiplies the money reward by ten.
	 */
	int moneyMode = 0;
	/**
	 * Current battle step: 24 loads, 23 tears down, 0 fills gauges, 1 command menu, 2 target pick,
	 * 3-5 hero run/strike/return, 6 skill menu, 7 and 13 hero and enemy skill effects, 8 and 9 HP
	 * change on enemies and heroes, 10-12 enemy run/strike/return, 14 dialog pages, 15 result
	 * pages, 17 strike that empties rage, 18 item menu, 19-22 ambusher.
	 */
	static byte state;
	/**
	 * The state that was current before the last setState call; navigateTargets and the HP-change
	 * wrap-up read it to know where to go back to.
	 */
	static byte stateBefore;
	/**
	 * Anchor (x, y) for enemy slots 0-2. Every x here is smaller than every hero x, which keeps
	 * the hero return-step divisor in updateBattle positive.
	 */
	static int[][] enemyPositions = new int[][] { { 70, 135 }, { 25, 145 }, { 85, 105 } };
	/**
	 * Hero anchors. Slot 2 stands highest, so paint draws slot 2 first and slot 1 last, letting
	 * nearer units overlap farther ones.
	 */
	static int[][] heroPositions = new int[][] { { 185, 200 }, { 135, 210 }, { 205, 160 } };
	final int fieldHeight;
	static int skillCount;
	static final String[] menuLabels = new String[] { "\u653b\u51fb", "\u9632\u5fa1", "\u6280\u80fd", "\u9053\u5177", "\u9003\u8dd1",
			"\u4f5c\u5f0a" };
	/**
	 * Learned skill ids per role, indexed by role id and then list position.
	 */
	byte roleSkills[][];
	/**
	 * Holds the index of each role's last learned skill, not a size: 0 means one skill, and a
	 * negative value makes getSkillNames return null.
	 */
	byte roleSkillCounts[];
	/**
	 * Column 2 of the current skill's table row, copied by readSkillType.
	 */
	byte actionType;
	/**
	 * Skill being shown or cast; 0 for a plain attack.
	 */
	int skillId;
	int phase;
	/**
	 * Slot of the unit taking its turn, hero or enemy.
	 */
	int targetIndex;
	/**
	 * Slot of the unit being acted on. Target picking moves it, and the HP-change steps reassign
	 * it while sweeping every target.
	 */
	int cursor;
	/**
	 * Turn gauges per hero slot, 0..300; a unit acts when its gauge reaches 300.
	 */
	int heroGauges[];
	int enemyGauges[];
	int aliveHeroes;
	int aliveEnemies;
	/**
	 * Skill ids that enemyAction draws from when its specialChance roll hits.
	 */
	int[] enemySkills;
	int selectedSkill;
	int enemyCount;
	int rewardIndex;
	int moneyReward;
	private int wonCount;
	/**
	 * Percent chance, against a 1..100 roll, that the boss uses a skill from enemySkills instead
	 * of a plain attack.
	 */
	int specialChance;
	/**
	 * HP percent below which the boss may heal.
	 */
	int rageThreshold;
	/**
	 * A positive value enables boss healing. It is also the amount added to enemy HP in
	 * paintEnemyHpChange when an enemy heal is drawn.
	 */
	int healAmount;
	/**
	 * Boss heal mode: 1 heals only itself, 2 heals any living enemy that is low.
	 */
	int difficulty;
	/**
	 * Maximum number of boss heals per battle, counted in wonCount.
	 */
	int maxRounds;
	/**
	 * When positive, the battle ends once the boss has taken this many turns; setState checks it.
	 */
	int requiredTurns;
	private int turnCount;
	int expBase;
	/**
	 * Role id of the boss, or 0 for a random encounter.
	 */
	int targetRoleId;
	int damage;
	int bonusW;
	int bonusX;
	int bonusY;
	int bonusZ;
	boolean bossFlag;
	/**
	 * Frame counter of the current state. setState resets it to 0 and the tail of updateBattle
	 * advances it, and many timed steps compare against its value.
	 */
	private int animFrame;
	/**
	 * Last animFrame value of the running skill effect; updateBattle calls finishSkillEffect once
	 * animFrame passes it.
	 */
	private int animEnd;
	Image bannerImage;
	Image[] roleSignImages;
	Image enemySignImage;
	Image backgroundImage;
	Image[] stateImages;
	Image restrictIcon;
	Image buffImage;
	/**
	 * Role ids that random enemies are drawn from in advanceStage mode 5; it must be non-empty
	 * before such a fight loads.
	 */
	int[] enemyPool;
	int[] choiceBuffer;
	/**
	 * Map hero hp and mp saved at load and written back by cleanupBattle step 2.
	 */
	int[] savedHp;
	int[] savedMp;
	/**
	 * When set, updateResult resumes the fight in state 13 instead of opening the command menu.
	 */
	boolean autoBattle;
	/**
	 * True when the current action aims at the acting unit's own side. readSkillType sets it for
	 * skill types 2 and above, and item use sets it to target heroes.
	 */
	boolean enemyTurn;
	/**
	 * True for random encounters; only then does the leave command in handleMenuCommand work.
	 */
	boolean newEncounter;
	boolean fled;
	boolean victory;
	/**
	 * Triples hero attack damage in calcDamage, and makes a hero that finishes its run-in go into
	 * state 17.
	 */
	boolean doubleSpeed;
	/**
	 * These pick the fill colour used when dimScreen replaces the background: highlightFlash gives
	 * blackColor, then highlightBlue gives colorRed, then highlightRed gives whiteColor, in that
	 * priority.
	 */
	boolean highlightRed;
	boolean highlightFlash;
	boolean highlightBlue;
	boolean dimScreen;
	/**
	 * Set by rollCritical. It adds 80% damage and makes state 4 flash white.
	 */
	private boolean critical;
	static boolean paused;
	private boolean healing;
	private boolean attacking;
	/**
	 * Set when skill column 3 equals 2. While true, the HP-change steps visit every living unit on
	 * the target side; while false, only cursor is hit.
	 */
	private boolean singleTarget;
	boolean battleEnded;
	/**
	 * When set, heroes attack a random enemy without opening the menu; the key read by isOkHeld
	 * clears it.
	 */
	boolean autoFight;
	/**
	 * One row per skill id. Columns used here: 1 rage flag, 2 action type, 3 area (2 = all), 4
	 * base cost, 5 base power, 6 growth percent, 7 per-level add, 8 rage cost.
	 */
	static short[][] skillTable;
	/**
	 * Extra lines queued for the result screen; settleBattle copies them into resultLines and
	 * clears the list.
	 */
	static SimpleList pendingMessages;
	/**
	 * Result pages built by settleBattle and shown one by one in updateResult2.
	 */
	private String[] resultLines;
	private String[] rewardLines;
	private String[] expLines;
	String tempTextA;
	String tempTextB;
	String endingText;
	String bgName;
	/**
	 * Animation names used per hero slot when GameCanvas.altSkin is set.
	 */
	static final String[] frameNames = new String[] { "fr11", "fr31", "fr21" };
	static final String[][] frameNameLists = new String[][] { { "fr11" }, { "fr31" }, { "fr21" } };
	SelectionList mainMenu;
	SelectionList skillMenu;
	SelectionList messageMenu;
	/**
	 * Always three slots, of which only the first enemyCount are filled.
	 */
	Fighter[] enemies;
	static Fighter[] heroes;
	/**
	 * Companion sprites played during special strikes by units whose hasSpecial is set.
	 */
	Fighter[] heroSpecials;
	Fighter[] enemySpecials;
	MagicData[] effectGroup;
	MagicData effect;
	Sprite attackEffect;
	GameCanvas game;
	static String[] namesZh;
	/**
	 * Suppresses the rage gain of the next finished hit in paintEnemyHpChange, then clears itself.
	 */
	boolean skipGauge;
	/**
	 * Target point that skill 27 jumps to at frame 47.
	 */
	int effectX;
	int effectY;
	Image numberImage3;
	Image numberImage01;
	Image headImages[];
	/**
	 * When set, the idle step periodically sends the ambusher against a random living enemy.
	 */
	static boolean ambushActive = false;
	Fighter ambusher;
	/**
	 * Damage the ambusher deals per strike, drained in paint state 22.
	 */
	int damageLimit;
	/**
	 * Grows by ambushStep on each idle update and fires above 400. With step 10, a timer starting
	 * at 100 fires on the 31st update.
	 */
	int ambushTimer;
	int ambushStep;
	Image damageDigitsA;
	Image damageDigitsB;
	/**
	 * Build step counter for advanceStage.
	 */
	int mode;
	/**
	 * Role id passed to advanceStage; 0 means a random encounter.
	 */
	int stage;
	/**
	 * Teardown step counter for cleanupBattle.
	 */
	int subStep;
	int loadingOffset;
	/**
	 * Skill-menu index last used to build the description panel; updateTalk compares against it.
	 */
	int lastSkillIndex;

	public FightScene(GameCanvas game) {
		fieldHeight = 300;
		roleSkillCounts = new byte[3];
		choiceBuffer = new int[5];
		autoBattle = false;
		doubleSpeed = false;
		bgName = "fightbg1";
		skipGauge = false;
		damageLimit = 300;
		ambushTimer = 0;
		ambushStep = 10;
		loadingOffset = 0;
		lastSkillIndex = 0;
		this.game = game;
		// Base boss money. settleBattle raises it by 20% on each win over the boss, giving 100,
		// then 120, then 144.
		moneyReward = 100;
	}

	/**
	 * Starts a battle. State 24 makes updateBattle call advanceStage with newStage once per
	 * update, and mode 0 restarts that build from its first step.
	 */
	void enterStage(int newStage) {
		stage = newStage;
		this.game.messageBox.setMode(4);
		GameCanvas.inBattle = true;
		GameCanvas.screenState = 15;
		mode = 0;
		state = 24;
	}

	// Loads the battle step by step, one step per call
	void advanceStage(int roleId) {
		// Mode 0 has no branch and mode 1 is empty, so real work begins on the third call. Each
		// call runs one branch and then increments mode; mode 6 sets state 0, which stops further
		// calls.
		if (mode == 1) {
			;
		} else if (mode == 2) {
			// Resets the per-battle turn state before any unit exists.
			targetIndex = 0;
			cursor = 0;
			healing = false;
			fled = false;
			phase = 0;
			autoBattle = false;
			paused = false;
			// Loaded only when null. cleanupBattle nulls it, so the next battle loads it again,
			// possibly under a new bgName.
			if (backgroundImage == null) {
				backgroundImage = GameCanvas.loadImage(bgName, 1, null);
			}
		} else if (mode == 3) {
			if (restrictIcon == null) {
				restrictIcon = GameCanvas.loadImage("kezhi", 1, null);
			}
			if (enemySignImage == null) {
				enemySignImage = GameCanvas.loadImage("enemysign", 1, null);
			}
			if (roleSignImages == null) {
				roleSignImages = new Image[3];
				for (int idx = 0; idx < 3; idx++) {
					roleSignImages[idx] = GameCanvas.loadImage(new StringBuffer().append("rolesign").append(idx + 1).toString(), 1, null);
				}
			}
			if (buffImage == null) {
				buffImage = GameCanvas.loadImage("buff", 1, null);
			}
			if (bannerImage == null) {
				bannerImage = GameCanvas.loadImage("schedule", 1, null);
			}
			if (stateImages == null) {
				stateImages = new Image[4];
				for (int idx = 0; idx < 4; idx++) {
					stateImages[idx] = GameCanvas.loadImage(new StringBuffer().append("state").append(idx).toString(), 1, null);
				}
			}
			if (numberImage3 == null) {
				numberImage3 = GameCanvas.loadImage("number_3", 4, null);
			}
			if (numberImage01 == null) {
				numberImage01 = GameCanvas.loadImage("number01", 4, null);
			}
			if (headImages == null) {
				headImages = new Image[3];
				headImages[0] = GameCanvas.loadImage("ui_head_1", 4, null);
				headImages[1] = GameCanvas.loadImage("ui_head_2", 4, null);
				headImages[2] = GameCanvas.loadImage("ui_head_3", 4, null);
			}
			if (damageDigitsA == null) {
				damageDigitsA = GameCanvas.loadImage("number_5", 1, null);
			}
			if (damageDigitsB == null) {
				damageDigitsB = GameCanvas.loadImage("number_6", 1, null);
			}
			attackEffect = new Sprite(0);
			attackEffect.load("attack", "attack", null);
		} else if (mode == 4) {
			// Builds one Fighter per party member. It saves map hp and mp for cleanupBattle, and
			// drops the map hero's images and its cached action files before the battle sprites
			// load.
			int size = GameCanvas.heroes.size();
			savedHp = new int[size];
			savedMp = new int[size];
			heroGauges = new int[size];
			aliveHeroes = size;
			heroes = new Fighter[size];
			heroSpecials = new Fighter[size];
			for (int idx = 0; idx < size; idx++) {
				Hero hero = (Hero) GameCanvas.heroes.elementAt(idx);
				savedHp[idx] = hero.hp;
				savedMp[idx] = hero.mp;
				hero.releaseImages();
				GameCanvas.imageCache.remove(new StringBuffer().append("/action/r00").append(idx + 1).append(".p").toString());
				GameCanvas.imageCache.remove(new StringBuffer().append("/action/r00").append(idx + 1).append(".an").toString());
				// With altSkin, the alternate action files are also evicted and each slot loads
				// its own frame animation; only slot 2 is given a companion sprite here.
				if (GameCanvas.altSkin) {
					GameCanvas.imageCache.remove(new StringBuffer().append("/action/").append(GameCanvas.HERO_ANIMATIONS[idx][0]).append(".p")
							.toString());
					GameCanvas.imageCache.remove(new StringBuffer().append("/action/").append(GameCanvas.HERO_SPRITES[idx]).append(".an").toString());
					heroes[idx] = new Fighter(idx);
					if (idx == 0) {
						heroes[0].anim = GameCanvas.loadAnimation(frameNames[idx], frameNameLists[idx], null);
					}
					if (idx == 1) {
						heroes[1].anim = GameCanvas.loadAnimation(frameNames[idx], frameNameLists[idx], null);
					}
					if (idx == 2) {
						heroes[2].anim = GameCanvas.loadAnimation(frameNames[idx], frameNameLists[idx], null);
						heroes[2].hasSpecial = true;
						heroes[2].specialIndex = 1;
					}
				} else {
					GameCanvas.imageCache.remove(new StringBuffer().append("/action/r00").append(idx + 1).append(".p").toString());
					GameCanvas.imageCache.remove(new StringBuffer().append("/action/r00").append(idx + 1).append(".an").toString());
					heroes[idx] = new Fighter(idx);
				}
				// The companion sprite's role id is offset from Fighter.specialBase by
				// specialIndex - 1, so specialIndex 1 uses specialBase itself.
				if (heroes[idx].hasSpecial) {
					heroSpecials[idx] = new Fighter(Fighter.specialBase + heroes[idx].specialIndex - 1);
				}
				heroes[idx].x = heroPositions[idx][0];
				heroes[idx].y = heroPositions[idx][1];
				heroGauges[idx] = 0;
			}
		} else if (mode == 5) {
			// Role 0 means a random encounter drawn from enemyPool. Any other role fixes slot 0 to
			// that boss, while enemyCount keeps its earlier value, which must be 1..3 to fit the
			// three slots.
			if (roleId == 0) {
				rewardIndex = -1;
				targetRoleId = 0;
				newEncounter = true;
				// Math.abs of nextInt() % 2 is 0 or 1, so enemyCount is 2 or 3.
				enemyCount = Math.abs(GameCanvas.random.nextInt() % 2) + 2;
			} else {
				newEncounter = false;
				targetRoleId = roleId;
				rageThreshold = 50;
			}
			aliveEnemies = enemyCount;
			enemies = new Fighter[3];
			enemySpecials = new Fighter[3];
			for (int idx = 0; idx < enemyCount; idx++) {
				if (idx == 0 && !newEncounter) {
					enemies[0] = new Fighter(targetRoleId);
				} else {
					int abs = Math.abs(GameCanvas.random.nextInt() % enemyPool.length);
					enemies[idx] = new Fighter(enemyPool[abs]);
				}
				enemies[idx].x = enemyPositions[idx][0];
				enemies[idx].y = enemyPositions[idx][1];
				// Role 9 stands 20 px lower and, in paintEnemyHpChange, is not pushed back when hit.
				if (enemies[idx].roleId == 9) {
					enemies[idx].y = enemyPositions[idx][1] + 20;
				}
				if (enemies[idx].hasSpecial) {
					enemySpecials[idx] = new Fighter(Fighter.specialBase + enemies[idx].specialIndex - 1);
				}
			}
			// Enemy gauges start at 0, 20 and 40, so enemy turns begin staggered.
			enemyGauges = new int[3];
			for (int idx = 0; idx < 3; idx++) {
				enemyGauges[idx] = 20 * idx;
			}
		} else if (mode == 6) {
			ambusher = new Fighter(8);
			// A random start between 0 and 249 varies when the first ambush fires; see
			// updateBattle state 0.
			ambushTimer = Math.abs(GameCanvas.random.nextInt() % 250);
			game.playSceneMusic(2);
			// State 0 ends loading: updateBattle stops calling advanceStage and begins filling
			// gauges.
			state = 0;
		}
		mode++;
	}

	/**
	 * Clears every tint flag so that paint draws the background again.
	 */
	void resetFlags() {
		highlightRed = false;
		highlightBlue = false;
		highlightFlash = false;
		dimScreen = false;
	}

	/**
	 * Builds the command menu from menuLabels; the second call, setup, places it at (200, 150) and
	 * then it is activated.
	 */
	void initMenus() {
		mainMenu = new SelectionList(null, menuLabels, 200, 15, 6, 1, 50);
		mainMenu.setup(null, menuLabels, 200, 150, 6, 1, 40, -2);
		mainMenu.activate();
	}

	void paint(Graphics graphics) {
		// States 24 and 23 draw only the loading stripes. loadingOffset climbs 3 per frame and
		// wraps after 60, one period of the 30-px dark/light band pair, so the stripes slide down
		// without a jump.
		if (state == 24 || state == 23) {
			loadingOffset += 3;
			if (loadingOffset > 60) {
				loadingOffset = 0;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			// Seven band pairs starting 60 px above the top reach 360 px, which covers the screen
			// at any offset.
			for (int row = 0; row < 7; row++) {
				graphics.setColor(0, 26, 42);
				graphics.fillRect(0, row * 60 - 60 + loadingOffset, 240, 30);
				graphics.setColor(14, 49, 68);
				graphics.fillRect(0, row * 60 - 30 + loadingOffset, 240, 30);
			}
			graphics.setColor(255, 164, 15);
			String loadingText = "\u8f7d\u5165\u4e2d...";
			DrawUtil.drawText(graphics, loadingText, 240 - GameCanvas.smallFont.stringWidth(loadingText), 320 - GameCanvas.fontHeight - 10,
					16753679, 0, 2);
		} else {
			// Everything below is clipped to the background's height until a later setClip widens
			// it.
			graphics.setClip(0, 0, 240, backgroundImage.getHeight());
			if (highlightFlash) {
				graphics.setColor(GameCanvas.blackColor);
			} else if (highlightBlue) {
				graphics.setColor(GameCanvas.colorRed);
			} else if (highlightRed) {
				graphics.setColor(GameCanvas.whiteColor);
			}
			// With dimScreen set, the whole field becomes a flat fill in the colour chosen above
			// instead of the background.
			if (!dimScreen) {
				graphics.drawImage(backgroundImage, 0, 0, 0);
			} else {
				graphics.fillRect(0, 0, 240, 320);
			}
			graphics.setFont(GameCanvas.smallFont);
			// With three enemies the draw order is slot 2, 0, 1, that is by rising y (105, 135,
			// 145), so lower sprites overlap higher ones. With fewer enemies, slots are drawn in
			// index order.
			for (int enemyIdx = 0; enemyIdx < enemyCount; enemyIdx++) {
				int slot = 0;
				if (enemyCount == 3) {
					if (enemyIdx == 0) {
						slot = 2;
					} else if (enemyIdx == 2) {
						slot = 1;
					} else if (enemyIdx == 1) {
						slot = 0;
					}
				} else {
					slot = enemyIdx;
				}
				// In state 11 the attacking enemy is skipped here and drawn on top after both
				// loops.
				if (state != 11 || slot != targetIndex) {
					// A dead enemy keeps painting until its action finishes, so its death
					// animation plays out.
					if (!enemies[slot].dead || !((Fighter) enemies[slot]).actionDone) {
						enemies[slot].paint(graphics);
						// Buff badges: statusTurns[0] uses the lower 12-px strip of buffImage and
						// statusTurns[1] the upper one, which moves 12 px down when both show.
						if (enemies[slot].statusTurns[0] > 0) {
							DrawUtil.drawRegion(graphics, buffImage, 0, 12, 34, 12, 0, enemies[slot].x, enemies[slot].y);
						}
						if (enemies[slot].statusTurns[1] > 0) {
							if (enemies[slot].statusTurns[0] > 0) {
								DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, enemies[slot].x, enemies[slot].y + 12);
							} else {
								DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, enemies[slot].x, enemies[slot].y);
							}
						}
						if (enemies[slot].personality.type != 0) {
							enemies[slot].personality.draw(graphics,
									enemies[slot].x - enemies[slot].anim.frames[enemies[slot].frame].outerBox.width / 2, enemies[slot].y);
						}
						// statusTurns 3..6 map to stateImages 0..3, drawn above the unit's head.
						for (int partIdx = 3; partIdx < 7; partIdx++) {
							if (enemies[slot].statusTurns[partIdx] > 0) {
								paintStateImage(graphics, partIdx - 3, enemies[slot].x,
										enemies[slot].y - enemies[slot].anim.frames[0].bodyBox.height);
							}
						}
					}
					// Enemies with a companion sprite paint it while in action 3.
					if (enemies[slot].hasSpecial && enemies[slot].action == 3) {
						enemySpecials[slot].paint(graphics);
					}
				}
			}
			// Heroes use the same back-to-front order (y 160, 200, 210) and skip the hero under
			// attack in state 11.
			for (int heroIdx = 0; heroIdx < heroes.length; heroIdx++) {
				int slot = 0;
				if (heroes.length == 3) {
					if (heroIdx == 0) {
						slot = 2;
					} else if (heroIdx == 2) {
						slot = 1;
					} else if (heroIdx == 1) {
						slot = 0;
					}
				} else {
					slot = heroIdx;
				}
				if (state != 11 || slot != cursor) {
					heroes[slot].paint(graphics);
					if (heroes[slot].statusTurns[0] > 0) {
						DrawUtil.drawRegion(graphics, buffImage, 0, 12, 34, 12, 0, heroes[slot].x, heroes[slot].y);
					}
					if (heroes[slot].statusTurns[1] > 0) {
						if (heroes[slot].statusTurns[0] > 0) {
							DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, heroes[slot].x, heroes[slot].y + 12);
						} else {
							DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, heroes[slot].x, heroes[slot].y);
						}
					}
					if (heroes[slot].personality.type != 0) {
						heroes[slot].personality.draw(graphics,
								heroes[slot].x - heroes[slot].anim.frames[heroes[slot].frame].outerBox.width / 2, heroes[slot].y);
					}
					for (int partIdx = 3; partIdx < 7; partIdx++) {
						if (heroes[slot].statusTurns[partIdx] > 0 && !heroes[slot].dead) {
							paintStateImage(graphics, partIdx - 3, heroes[slot].x, heroes[slot].y - heroes[slot].anim.frames[0].bodyBox.height);
						}
					}
					// Hero companion sprites show during action 3 and during action 7 of the rage
					// strike.
					if (heroes[slot].hasSpecial && (heroes[slot].action == 3 || heroes[slot].action == 7)) {
						heroSpecials[slot].paint(graphics);
					}
				}
			}
			// State 11 draws the attacker and its target last, over every other unit.
			if (state == 11) {
				heroes[cursor].paint(graphics);
				enemies[targetIndex].paint(graphics);
				if (enemies[targetIndex].statusTurns[0] > 0) {
					DrawUtil.drawRegion(graphics, buffImage, 0, 12, 34, 12, 0, enemies[targetIndex].x, enemies[targetIndex].y);
				}
				if (enemies[targetIndex].statusTurns[1] > 0) {
					if (enemies[targetIndex].statusTurns[0] > 0) {
						DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, enemies[targetIndex].x, enemies[targetIndex].y + 12);
					} else {
						DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, enemies[targetIndex].x, enemies[targetIndex].y);
					}
				}
				if (heroes[cursor].statusTurns[0] > 0) {
					DrawUtil.drawRegion(graphics, buffImage, 0, 12, 34, 12, 0, heroes[cursor].x, heroes[cursor].y);
				}
				if (heroes[cursor].statusTurns[1] > 0) {
					if (heroes[cursor].statusTurns[0] > 0) {
						DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, heroes[cursor].x, heroes[cursor].y + 12);
					} else {
						DrawUtil.drawRegion(graphics, buffImage, 0, 0, 34, 12, 0, heroes[cursor].x, heroes[cursor].y);
					}
				}
				if (enemies[targetIndex].hasSpecial && enemies[targetIndex].action == 3) {
					enemySpecials[targetIndex].paint(graphics);
				}
			}
			// States 19-22 draw the ambusher over the field.
			if (state == 19 || state == 20 || state == 21 || state == 22) {
				ambusher.paint(graphics);
				ambusher.personality.draw(graphics, ambusher.x - ambusher.anim.frames[ambusher.frame].outerBox.width / 2, ambusher.y);
			}
			switch (state) {
			case 1:
				if (mainMenu != null) {
					GameCanvas.drawFrame(graphics, this.game.backgroundImage2, 8, 196, 150, mainMenu.getContentWidth() + 4,
							mainMenu.getContentHeight() - 10, 4, GameCanvas.colorPalette);
					mainMenu.paint(graphics, false);
				}
				break;
			// Target picking: an arrow over cursor on the side being aimed at. When aiming at
			// enemies and the map hero's personality type is set, a panel compares the acting
			// hero's type with the target's.
			case 2: {
				if (enemyTurn) {
					GameCanvas.drawClippedImage(graphics, GameCanvas.arrowDownImage,
							heroPositions[cursor][0] - (GameCanvas.arrowDownImage.getWidth() >> 1),
							heroPositions[cursor][1] - heroes[cursor].anim.frames[0].outerBox.height - GameCanvas.arrowDownImage.getHeight(), 0, 0,
							GameCanvas.arrowDownImage.getWidth(), GameCanvas.arrowDownImage.getHeight());
				} else {
					GameCanvas.drawClippedImage(graphics, GameCanvas.arrowDownImage,
							enemyPositions[cursor][0] - (GameCanvas.arrowDownImage.getWidth() >> 1),
							enemyPositions[cursor][1] - enemies[cursor].anim.frames[0].outerBox.height - GameCanvas.arrowDownImage.getHeight(), 0,
							0, GameCanvas.arrowDownImage.getWidth(), GameCanvas.arrowDownImage.getHeight());
				}
				int offset = 50;
				if (!enemyTurn && GameCanvas.heroActor.personality.type != 0) {
					// The panel is sized to the enemy name or to a fixed label, whichever is wider
					// after a 20-px margin.
					if (GameCanvas.smallFont.stringWidth(enemies[cursor].name) + 20 > GameCanvas.smallFont.stringWidth("\u6027\u683c\uff1a\u81ea\u5927")) {
						Image bg = this.game.backgroundImage2;
						int boxY = 320 - GameCanvas.fontHeight * 4 - offset;
						int boxW = GameCanvas.smallFont.stringWidth(enemies[cursor].name) + 35;
						GameCanvas.drawFrame(graphics, bg, 8, 0, boxY, boxW, GameCanvas.fontHeight * 4, 2, GameCanvas.colorPalette);
						graphics.setClip(0, 320 - GameCanvas.fontHeight * 4 - offset, 100, GameCanvas.fontHeight * 4);
						graphics.setColor(98, 49, 2);
						int lineY = 320 - GameCanvas.fontHeight * 2 - offset;
						int lineW = GameCanvas.smallFont.stringWidth(enemies[cursor].name) + 33;
						graphics.drawLine(0, lineY, lineW, 320 - GameCanvas.fontHeight * 2 - offset);
					} else {
						Image bg = this.game.backgroundImage2;
						int boxY = 320 - GameCanvas.fontHeight * 4 - offset;
						int boxW = GameCanvas.smallFont.stringWidth("\u6027\u683c\uff1a\u5f88\u5927") + 10;
						GameCanvas.drawFrame(graphics, bg, 8, 0, boxY, boxW, GameCanvas.fontHeight * 4, 2, GameCanvas.colorPalette);
						graphics.setClip(0, 320 - GameCanvas.fontHeight * 4 - offset, 100, GameCanvas.fontHeight * 4);
						graphics.setColor(98, 49, 2);
						int lineY = 320 - GameCanvas.fontHeight * 2 - offset;
						int lineW = GameCanvas.smallFont.stringWidth("\u6027\u683c\uff1a\u5f88\u5927") + 8;
						graphics.drawLine(0, lineY, lineW, 320 - GameCanvas.fontHeight * 2 - offset);
					}
					graphics.setClip(0, 320 - GameCanvas.fontHeight * 4 - offset, 100, GameCanvas.fontHeight * 4);
					graphics.setColor(98, 49, 2);
					String name1 = heroes[targetIndex].name;
					graphics.drawString(name1, 5, 320 - GameCanvas.fontHeight * 4 - offset, 0);
					String trait1 = new StringBuffer().append("\u6027\u683c\uff1a")
							.append(Personality.typeNames[heroes[targetIndex].personality.type]).toString();
					graphics.drawString(trait1, 5, 320 - GameCanvas.fontHeight * 3 - offset, 0);
					String name2 = enemies[cursor].name;
					graphics.drawString(name2, 5, 320 - GameCanvas.fontHeight * 2 - offset, 0);
					String trait2 = new StringBuffer().append("\u6027\u683c\uff1a").append(Personality.typeNames[enemies[cursor].personality.type])
							.toString();
					graphics.drawString(trait2, 5, 320 - GameCanvas.fontHeight - offset, 0);
					// restrictIcon holds three 20-px cells. The first cell marks the side that
					// getTypeMultiplier favours, the third marks the other side, and the middle
					// cell goes on both when the multiplier is 100.
					if (getTypeMultiplier(heroes[targetIndex].personality.type, enemies[cursor].personality.type) > 100) {
						Image restrict = this.restrictIcon;
						int iconX = 10 + GameCanvas.smallFont.stringWidth(heroes[targetIndex].name);
						DrawUtil.drawRegion(graphics, restrict, 0, 0, 20, 20, 0, iconX, 320 - GameCanvas.fontHeight * 4 - offset);
						Image restict2 = this.restrictIcon;
						int iconX2 = 10 + GameCanvas.smallFont.stringWidth(enemies[cursor].name);
						DrawUtil.drawRegion(graphics, restict2, 40, 0, 20, 20, 0, iconX2, 320 - GameCanvas.fontHeight * 2 - offset);
					} else if (getTypeMultiplier(heroes[targetIndex].personality.type, enemies[cursor].personality.type) < 100) {
						Image restrict = this.restrictIcon;
						int iconX = 10 + GameCanvas.smallFont.stringWidth(enemies[cursor].name);
						DrawUtil.drawRegion(graphics, restrict, 0, 0, 20, 20, 0, iconX, 320 - GameCanvas.fontHeight * 2 - offset);
						Image restict2 = this.restrictIcon;
						int iconX2 = 10 + GameCanvas.smallFont.stringWidth(heroes[targetIndex].name);
						DrawUtil.drawRegion(graphics, restict2, 40, 0, 20, 20, 0, iconX2, 320 - GameCanvas.fontHeight * 4 - offset);
					} else {
						Image restrict = this.restrictIcon;
						int iconX = 10 + GameCanvas.smallFont.stringWidth(heroes[targetIndex].name);
						DrawUtil.drawRegion(graphics, restrict, 20, 0, 20, 20, 0, iconX, 320 - GameCanvas.fontHeight * 4 - offset);
						Image restict2 = this.restrictIcon;
						int iconX2 = 10 + GameCanvas.smallFont.stringWidth(enemies[cursor].name);
						DrawUtil.drawRegion(graphics, restict2, 20, 0, 20, 20, 0, iconX2, 320 - GameCanvas.fontHeight * 2 - offset);
					}
				}
				break;
			}
			case 4:
				// A critical hit flashes the screen white on frames 1 and 4 of the strike.
				if (critical && animFrame < 5 && animFrame % 3 == 1) {
					graphics.setColor(GameCanvas.whiteColor);
					graphics.setClip(0, 0, 240, 320);
					graphics.fillRect(0, 0, 240, 320);
				}
				break;
			case 6:
				// Draws the skill list plus a second frame to its right, where game.currentScene,
				// the description built for the highlighted skill, is drawn.
				if (skillMenu != null) {
					GameCanvas.drawFrame(graphics, this.game.backgroundImage2, 8, skillMenu.x - 5, skillMenu.y - 5,
							skillMenu.getContentWidth() + 25, skillMenu.getContentHeight() + 20, 4, GameCanvas.colorPalette);
					skillMenu.paint(graphics, true);
					GameCanvas.drawFrame(graphics, this.game.backgroundImage2, 8, skillMenu.x - 5 + skillMenu.getContentWidth() + 25,
							skillMenu.y - 5, skillMenu.getContentWidth() + 30, skillMenu.getContentHeight() + 20, 4, GameCanvas.colorPalette);
					if (this.game.currentScene != null) {
						this.game.currentScene.draw(graphics, 125, 125, 7215839);
					}
				}
				break;
			case 7:
			case 13:
				paintEffect(graphics, state);
				break;
			case 8:
				paintEnemyHpChange(graphics);
				break;
			case 9:
				paintHeroHpChange(graphics);
				break;
			case 15:
				if (messageMenu != null) {
					messageMenu.hasBackground = true;
					messageMenu.paint(graphics);
				}
				break;
			case 18:
				paintHud(graphics);
				break;
			case 22: {
				String text = "";
				int zero = 0;
				// The ambusher's damage is drained here in paint, so it advances once per painted
				// frame. With damageLimit 300, each frame before 8 removes 42 and each later frame
				// removes 300 - 294 = 6.
				String newText = new StringBuffer().append("-").append(damageLimit).toString();
				int colorRed = GameCanvas.colorRed;
				int halfW = GameCanvas.smallFont.stringWidth(newText) >> 1;
				int perTick = damageLimit / 7;
				int drawX = enemyPositions[cursor][0] - halfW;
				int drawY = enemyPositions[cursor][1] - enemies[cursor].anim.frames[0].bodyBox.height;
				GameCanvas.drawNumber(graphics, damageDigitsA, damageLimit, drawX, drawY - animFrame - 20, 5);
				if (animFrame < 8) {
					enemies[cursor].stats[0] -= perTick;
				} else {
					enemies[cursor].stats[0] -= damageLimit - perTick * 7;
				}
				if (!enemies[cursor].dead) {
					if (enemies[cursor].stats[0] <= 0) {
						enemies[cursor].dead = true;
						enemies[cursor].setAction(6);
						aliveEnemies--;
					}
				}
				enemies[cursor].setAction(5);
				// The bar width scales HP to the sprite width plus 10: a 40-px sprite at 50 of 100
				// HP gets a 25-px bar.
				int barW = (enemies[cursor].anim.width + 10) * enemies[cursor].stats[0] / enemies[cursor].stats[6];
				graphics.setColor(16776960);
				graphics.setClip(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 6, drawY - 8, enemies[cursor].anim.width + 12, 8);
				graphics.drawRoundRect(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 6, drawY - 8, enemies[cursor].anim.width + 11,
						7, 3, 3);
				graphics.setColor(16711680);
				graphics.fillRoundRect(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 5, drawY - 7, barW, 6, 2, 2);
				if (aliveEnemies <= 0) {
					victory = true;
					battleEnded = true;
				}
				break;
			}
			default:
				break;
			}
			// Signs and stat panels are drawn last in every battle state.
			paintSigns(graphics);
			paintStats(graphics);
			// The auto-fight hint blinks, shown while animFrame % 10 is below 5.
			if (this.autoFight && this.animFrame % 10 < 5) {
				String hint = "\u53f3\u8f6f\u952e\u53d6\u6d88\u81ea\u52a8\u653b\u51fb";
				GameCanvas.drawOutlinedText(graphics, hint, 240 - GameCanvas.smallFont.stringWidth(hint) >> 1, 320 - GameCanvas.fontHeight - 32,
						-1, GameCanvas.colorRed, GameCanvas.smallFont);
			}
		}
	}

	/**
	 * Item menu panel: a frame tall enough for seven item rows plus padding, then the item list
	 * itself.
	 */
	void paintHud(Graphics graphics) {
		GameCanvas.drawFramedImage(graphics, GameCanvas.bannerImage, GameCanvas.panelX, GameCanvas.panelY, GameCanvas.panelWidth,
				7 * game.itemSlot.getHeight() + 6, false);
		game.paintItemList(graphics, GameCanvas.panelY + 3, 6);
	}

	/**
	 * Centres the icon on x and puts its bottom edge 5 px above y.
	 */
	void paintStateImage(Graphics graphics, int stateIndex, int x, int y) {
		int width = stateImages[stateIndex].getWidth();
		int height = stateImages[stateIndex].getHeight();
		int drawX = x - (width >> 1);
		int drawY = y - height - 5;
		graphics.setClip(drawX, drawY, width, height);
		graphics.drawImage(stateImages[stateIndex], drawX, drawY, 0);
	}

	/**
	 * Draws the floating number and moves enemy HP a seventh at a time. The change happens here in
	 * paint, so it depends on frames being painted while state 8 lasts.
	 */
	void paintEnemyHpChange(Graphics graphics) {
		if (battleEnded) {
			;
		} else {
			String text = "";
			int zero = 0;
			if (healing) {
				text = new StringBuffer().append("+").append(healAmount).toString();
				int colorGreen = GameCanvas.colorGreen;
			}
			if (attacking) {
				text = new StringBuffer().append("-").append(damage).toString();
				int colorRed = GameCanvas.colorRed;
			}
			// HP moves by a seventh per frame before frame 8 and by the leftover from frame 8 on:
			// damage 45 gives 6 per early frame and 45 - 42 = 3 afterwards.
			int halfW = GameCanvas.smallFont.stringWidth(text) >> 1;
			int perTick = damage / 7;
			if (healing) {
				perTick = healAmount / 7;
			}
			// With singleTarget, every living enemy becomes cursor in turn. Otherwise the loop
			// only waits for one living enemy, works on the chosen cursor and then breaks.
			for (int idx = 0; idx < enemyCount; idx++) {
				if (!enemies[idx].dead) {
					if (singleTarget) {
						cursor = idx;
					}
					int drawX = enemyPositions[cursor][0] - halfW;
					int drawY = enemyPositions[cursor][1] - enemies[cursor].anim.frames[0].bodyBox.height;
					if (attacking) {
						GameCanvas.drawNumber(graphics, damageDigitsA, damage, drawX, drawY - animFrame - 20, 5);
					}
					if (healing) {
						GameCanvas.drawNumber(graphics, damageDigitsB, healAmount, drawX, drawY - animFrame - 20, 5);
					}
					if (healing) {
						if (animFrame < 8) {
							enemies[cursor].stats[0] += perTick;
						} else {
							enemies[cursor].stats[0] += healAmount - perTick * 7;
						}
						if (enemies[cursor].stats[0] > enemies[cursor].stats[6]) {
							enemies[cursor].stats[0] = enemies[cursor].stats[6];
						}
					}
					if (attacking) {
						// An enemy with status 5 active absorbs the hit: the flag is cleared, the
						// acting hero still gains rage (5, 10 or 25 by GameCanvas.loadCounter,
						// capped at 100) and no HP is lost.
						if (!enemies[cursor].dead && enemies[cursor].status5Active) {
							enemies[cursor].status5Active = false;
							if (GameCanvas.loadCounter == 0) {
								GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 5;
							} else if (GameCanvas.loadCounter == 1) {
								GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 10;
							} else if (GameCanvas.loadCounter == 2) {
								GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 25;
							}
							if (GameCanvas.heroStats[heroes[targetIndex].roleId][5] > 100) {
								GameCanvas.heroStats[heroes[targetIndex].roleId][5] = 100;
							}
						} else {
							if (animFrame < 8) {
								// Knock-back: the target shifts left by 8 - animFrame and up by
								// half that each frame, 36 px and 16 px over frames 0-7, then
								// snaps home at frame 8. Role 9 is not moved.
								if (enemies[cursor].roleId != 9) {
									enemies[cursor].x -= 8 - animFrame;
									enemies[cursor].y -= (8 - animFrame) / 2;
								}
								attackEffect.paintAt(graphics, enemies[cursor].x, enemies[cursor].y - 10);
								short frameLen = attackEffect.anim.actions[0].frameCount;
								if (attackEffect.frame < frameLen - 1) {
									if (attackEffect.frameTick < attackEffect.frameDelay) {
										attackEffect.frameTick++;
									} else {
										attackEffect.frameTick = 0;
										attackEffect.frame++;
									}
								}
								enemies[cursor].stats[0] -= perTick;
							} else {
								// At frame 8 and later the unit is back on its anchor, the
								// remainder of the damage is applied, and the acting hero gains
								// rage as above.
								enemies[cursor].x = enemyPositions[cursor][0];
								enemies[cursor].y = enemyPositions[cursor][1];
								enemies[cursor].stats[0] -= damage - perTick * 7;
								// A rage-costing skill or a rage strike sets skipGauge, so that
								// hit returns no rage.
								if (skipGauge) {
									skipGauge = false;
								} else {
									if (GameCanvas.loadCounter == 0) {
										GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 5;
									} else if (GameCanvas.loadCounter == 1) {
										GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 10;
									} else if (GameCanvas.loadCounter == 2) {
										GameCanvas.heroStats[heroes[targetIndex].roleId][5] += 25;
									}
									if (GameCanvas.heroStats[heroes[targetIndex].roleId][5] > 100) {
										GameCanvas.heroStats[heroes[targetIndex].roleId][5] = 100;
									}
								}
							}
							// Death is taken only once: dead is set, action 6 plays and
							// aliveEnemies drops, and later frames skip this because dead is
							// already true.
							if (!enemies[cursor].dead) {
								if (enemies[cursor].stats[0] <= 0) {
									enemies[cursor].dead = true;
									enemies[cursor].setAction(6);
									aliveEnemies--;
								}
							}
						}
						// Action 5 is set only when it is not already running, so setAction is not
						// repeated every frame.
						if (enemies[cursor].action != 5) {
							enemies[cursor].setAction(5);
						}
					}
					int barW = (enemies[cursor].anim.width + 10) * enemies[cursor].stats[0] / enemies[cursor].stats[6];
					graphics.setColor(16776960);
					graphics.setClip(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 6, drawY - 8, enemies[cursor].anim.width + 12,
							8);
					graphics.drawRoundRect(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 6, drawY - 8,
							enemies[cursor].anim.width + 11, 7, 3, 3);
					graphics.setColor(16711680);
					graphics.fillRoundRect(enemyPositions[cursor][0] - (enemies[cursor].anim.width >> 1) - 5, drawY - 7, barW, 6, 2, 2);
					// When the last enemy falls the fight is marked won; the state 0 step settles
					// it once the animations finish.
					if (aliveEnemies <= 0) {
						victory = true;
						battleEnded = true;
						break;
					}
					if (!singleTarget) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Hero-side version of the HP change. HP lives in GameCanvas.heroStats by role id, heals use
	 * damage rather than healAmount, and knock-back pushes right and down.
	 */
	void paintHeroHpChange(Graphics graphics) {
		if (battleEnded) {
			;
		} else {
			String text = "";
			int colorRed = GameCanvas.colorRed;
			if (healing) {
				text = new StringBuffer().append("+").append(damage).toString();
				int colorGreen = GameCanvas.colorGreen;
			}
			if (attacking) {
				text = new StringBuffer().append("-").append(damage).toString();
			}
			int perTick = damage / 7;
			int halfW = GameCanvas.smallFont.stringWidth(text) >> 1;
			for (int idx = 0; idx < heroes.length; idx++) {
				if (!heroes[idx].dead) {
					if (singleTarget) {
						cursor = idx;
					}
					int drawX = heroPositions[cursor][0] - halfW;
					int drawY = heroPositions[cursor][1] - heroes[cursor].anim.frames[0].bodyBox.height;
					if (attacking) {
						GameCanvas.drawNumber(graphics, damageDigitsA, damage, drawX, drawY - animFrame - 20, 5);
					}
					if (healing) {
						GameCanvas.drawNumber(graphics, damageDigitsB, damage, drawX, drawY - animFrame - 20, 5);
					}
					if (attacking) {
						// Status 5 absorbs the hit completely, with no rage gain on this side.
						if (!heroes[cursor].dead && heroes[cursor].status5Active) {
							heroes[cursor].status5Active = false;
						} else {
							if (animFrame < 8) {
								heroes[cursor].x += 8 - animFrame;
								heroes[cursor].y += (8 - animFrame) / 2;
								attackEffect.paintAt(graphics, heroes[cursor].x - 5, heroes[cursor].y - 10);
								short frameLen = attackEffect.anim.actions[0].frameCount;
								if (attackEffect.frame < frameLen - 1) {
									if (attackEffect.frameTick < attackEffect.frameDelay) {
										attackEffect.frameTick++;
									} else {
										attackEffect.frameTick = 0;
										attackEffect.frame++;
									}
								}
								GameCanvas.heroStats[heroes[cursor].roleId][0] -= perTick;
							} else {
								heroes[cursor].x = heroPositions[cursor][0];
								heroes[cursor].y = heroPositions[cursor][1];
								// The hero being hit gains rage: 3, 6 or 15 by loadCounter, capped
								// at 100.
								GameCanvas.heroStats[heroes[cursor].roleId][0] -= damage - perTick * 7;
								if (GameCanvas.loadCounter == 0) {
									GameCanvas.heroStats[heroes[cursor].roleId][5] += 3;
								} else if (GameCanvas.loadCounter == 1) {
									GameCanvas.heroStats[heroes[cursor].roleId][5] += 6;
								} else if (GameCanvas.loadCounter == 2) {
									GameCanvas.heroStats[heroes[cursor].roleId][5] += 15;
								}
								if (GameCanvas.heroStats[heroes[cursor].roleId][5] > 100) {
									GameCanvas.heroStats[heroes[cursor].roleId][5] = 100;
								}
							}
							// A hero at 0 HP or less is clamped to 0, snapped home, marked dead
							// once and removed from aliveHeroes.
							if (!heroes[cursor].dead && GameCanvas.heroStats[heroes[cursor].roleId][0] <= 0) {
								heroes[cursor].x = heroPositions[cursor][0];
								heroes[cursor].y = heroPositions[cursor][1];
								GameCanvas.heroStats[heroes[cursor].roleId][0] = 0;
								heroes[cursor].dead = true;
								heroes[cursor].setAction(6);
								aliveHeroes--;
							}
						}
						if (!heroes[cursor].dead) {
							heroes[cursor].setAction(5);
						}
					}
					if (healing) {
						if (animFrame < 8) {
							GameCanvas.heroStats[heroes[cursor].roleId][0] += perTick;
						} else {
							GameCanvas.heroStats[heroes[cursor].roleId][0] += damage - perTick * 7;
						}
						if (GameCanvas.heroStats[heroes[cursor].roleId][0] > GameCanvas.heroStats[heroes[cursor].roleId][6]) {
							GameCanvas.heroStats[heroes[cursor].roleId][0] = GameCanvas.heroStats[heroes[cursor].roleId][6];
						}
					}
					// With no heroes left the battle ends with victory still false, so it is
					// settled as a defeat.
					if (aliveHeroes <= 0) {
						aliveHeroes = 0;
						battleEnded = true;
						break;
					}
					if (!singleTarget) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets damage for the action, then builds the effect sprites for newSkill and sets animEnd.
	 * Callers must already have state at 7 or 13, because both the damage formula and the start
	 * point read it.
	 */
	void prepareSkillEffect(int newSkill) {
		if (attacking) {
			int flag = 0;
			if (state == 13) {
				flag = 1;
			}
			calcDamage(flag);
		} else if (healing) {
			// nextInt() % 5 is -4..4, so a heal of 100 lands between 96 and 104.
			damage = getSkillDamage(newSkill, heroes[targetIndex].roleId) * (100 + GameCanvas.random.nextInt() % 5) / 100;
		}
		// Every magic image and animation is evicted from the cache, and the previous effect
		// objects are released before the new ones load.
		for (int i = 0; i < MagicData.animNames.length; i++) {
			GameCanvas.imageCache.remove(new StringBuffer().append("/action/").append(MagicData.imageNames[i]).append(".p").toString());
			GameCanvas.imageCache.remove(new StringBuffer().append("/action/").append(MagicData.animNames[i]).append(".an").toString());
		}
		if (effect != null) {
			effect.release();
			effect = null;
		}
		if (effectGroup != null) {
			for (int i = 0; i < effectGroup.length; i++) {
				effectGroup[i].release();
			}
			effectGroup = null;
		}
		// Area skills start from slot 0.
		if (singleTarget) {
			cursor = 0;
		}
		int startX;
		int startY;
		// The effect starts at the head of a unit on the actor's own side (enemyTurn) or at the
		// feet of one on the other side. In state 13 the actor is an enemy; otherwise it is a
		// hero.
		if (state == 13) {
			if (enemyTurn) {
				Fighter unit = enemies[cursor];
				startX = enemyPositions[cursor][0];
				startY = enemyPositions[cursor][1] - unit.anim.frames[0].bodyBox.height;
			} else {
				Fighter unit = heroes[cursor];
				startX = heroPositions[cursor][0];
				startY = heroPositions[cursor][1];
			}
		} else if (enemyTurn) {
			Fighter unit = heroes[cursor];
			startX = heroPositions[cursor][0];
			startY = heroPositions[cursor][1] - unit.anim.frames[0].bodyBox.height;
		} else {
			Fighter unit = enemies[cursor];
			startX = enemyPositions[cursor][0];
			startY = enemyPositions[cursor][1];
		}
		// Each case picks which action row of the effect plays; animEnd is the last frame index of
		// that row, which tells updateEffect where to stop.
		switch (newSkill) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 9:
		case 11:
		case 19:
		case 21:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			animEnd = effect.anim.actions[0].frameCount - 1;
			effect.action = 0;
			effect.x = startX;
			effect.y = startY;
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 10:
		case 20:
			// Area effects get one sprite per slot. For these skills, state 7 places them on the
			// enemy anchors and any other state places them on the hero anchors.
			effectGroup = new MagicData[3];
			for (int idx = 0; idx < 3; idx++) {
				effectGroup[idx] = new MagicData(newSkill, 0);
				effectGroup[idx].action = 0;
				if (state == 7) {
					effectGroup[idx].x = enemyPositions[idx][0];
					effectGroup[idx].y = enemyPositions[idx][1];
				} else {
					effectGroup[idx].x = heroPositions[idx][0];
					effectGroup[idx].y = heroPositions[idx][1];
				}
			}
			animEnd = effectGroup[0].anim.actions[0].frameCount - 1;
			break;
		case 8:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			// Skill 8 first falls from 60 px above the target and then plays action 1, so ten
			// frames are added to animEnd for the fall.
			animEnd = effect.anim.actions[1].frameCount - 1 + 10;
			effect.action = 0;
			effect.x = startX;
			effect.y = startY - 60;
			break;
		case 12:
			effectGroup = new MagicData[3];
			for (int idx = 0; idx < 3; idx++) {
				effectGroup[idx] = new MagicData(newSkill, 0);
				effectGroup[idx].action = 0;
				if (state == 13) {
					effectGroup[idx].x = enemyPositions[idx][0];
					effectGroup[idx].y = enemyPositions[idx][1];
				} else {
					effectGroup[idx].x = heroPositions[idx][0];
					effectGroup[idx].y = heroPositions[idx][1] - 30;
				}
			}
			animEnd = effectGroup[0].anim.actions[0].frameCount - 1;
			break;
		case 13:
			if (effect == null) {
				effect = new MagicData(newSkill, 1);
			}
			animEnd = effect.anim.actions[1].frameCount - 1;
			effect.x = startX;
			effect.y = startY - 20;
			break;
		case 14:
			if (effect == null) {
				effect = new MagicData(newSkill, 2);
			}
			animEnd = effect.anim.actions[2].frameCount - 1;
			effect.x = startX;
			effect.y = startY;
			break;
		case 15:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			animEnd = effect.anim.actions[0].frameCount - 1;
			effect.x = startX;
			effect.y = startY + 10;
			break;
		case 16:
			if (effect == null) {
				effect = new MagicData(newSkill, 4);
			}
			animEnd = effect.anim.actions[4].frameCount - 1;
			effect.x = startX;
			effect.y = startY + 10;
			break;
		case 17:
			effectGroup = new MagicData[3];
			for (int idx = 0; idx < 3; idx++) {
				effectGroup[idx] = new MagicData(newSkill, 0);
				if (state == 13) {
					effectGroup[idx].x = enemyPositions[idx][0];
					effectGroup[idx].y = enemyPositions[idx][1];
				} else {
					effectGroup[idx].x = heroPositions[idx][0];
					effectGroup[idx].y = heroPositions[idx][1] + 10;
				}
			}
			animEnd = effectGroup[0].anim.actions[0].frameCount - 1;
			break;
		case 18:
			effectGroup = new MagicData[3];
			for (int idx = 0; idx < 3; idx++) {
				effectGroup[idx] = new MagicData(newSkill, 4);
				if (state == 13) {
					effectGroup[idx].x = enemyPositions[idx][0];
					effectGroup[idx].y = enemyPositions[idx][1];
				} else {
					effectGroup[idx].x = heroPositions[idx][0];
					effectGroup[idx].y = heroPositions[idx][1] + 10;
				}
			}
			animEnd = effectGroup[0].anim.actions[4].frameCount - 1;
			break;
		case 22:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			animEnd = effect.anim.actions[0].frameCount - 1;
			effect.x = startX;
			effect.y = startY;
			break;
		case 23:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			animEnd = effect.anim.actions[0].frameCount - 1;
			// Skill 23 plays at a fixed point instead of on a unit.
			effect.x = 70;
			effect.y = 160;
			break;
		case 24:
			if (effect == null) {
				effect = new MagicData(newSkill, 1);
			}
			animEnd = effect.anim.actions[1].frameCount - 1;
			effect.x = startX;
			effect.y = startY;
			break;
		case 25:
			effectGroup = new MagicData[3];
			effectGroup[2] = new MagicData(newSkill, 1);
			effectGroup[1] = new MagicData(newSkill, 0);
			effectGroup[0] = new MagicData(newSkill, 0);
			// Skill 25 uses three sprites in a row, 20 px either side of the target.
			animEnd = effectGroup[0].anim.actions[1].frameCount - 1;
			effectGroup[2].x = startX;
			effectGroup[2].y = startY;
			effectGroup[1].x = startX - 20;
			effectGroup[1].y = startY;
			effectGroup[0].x = startX + 20;
			effectGroup[0].y = startY;
			break;
		case 26:
			effectGroup = new MagicData[2];
			effectGroup[0] = new MagicData(newSkill, 0);
			effectGroup[1] = new MagicData(newSkill, 1);
			// Skill 26 sweeps two sprites across the field, one from the right edge and one from
			// the left, over a fixed animEnd of 120.
			effectGroup[0].x = 240;
			effectGroup[0].y = 140;
			effectGroup[1].x = 0;
			effectGroup[1].y = 160;
			animEnd = 120;
			break;
		case 27:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			// Skill 27 starts at a fixed point and, at frame 47 in updateEffect, jumps to the
			// target saved in effectX and effectY.
			animEnd = 54;
			effect.x = 100;
			effect.y = 135;
			effectX = startX;
			effectY = startY;
			break;
		case 28:
			if (effect == null) {
				effect = new MagicData(newSkill, 0);
			}
			animEnd = effect.anim.actions[0].frameCount - 1;
			effect.x = startX;
			effect.y = startY;
			break;
		case 29:
			if (effect == null) {
				effect = new MagicData(newSkill, 1);
			}
			animEnd = effect.anim.actions[1].frameCount - 1;
			effect.x = startX;
			effect.y = startY;
			break;
		default:
			break;
		}
	}

	/**
	 * Advances the running effect by one update. Single-sprite effects step a frame each time
	 * frameTick passes frameDelay and copy that frame into animFrame until animEnd. After that,
	 * only updateBattle's tail moves animFrame on to finishSkillEffect.
	 */
	private void updateEffect() {
		switch (skillId) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 9:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 21:
		case 22:
		case 23:
		case 24:
		case 28:
		case 29:
			if (effect.frame < animEnd) {
				if (effect.frameTick < effect.frameDelay) {
					effect.frameTick++;
				} else {
					effect.frameTick = 0;
					effect.frame++;
				}
				animFrame = effect.frame;
			}
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 10:
		case 12:
		case 17:
		case 18:
		case 20:
		case 25:
			// Each of the three sprites steps the same way; animFrame takes the value of the last
			// one still running.
			for (int idx = 0; idx < 3; idx++) {
				if (effectGroup[idx].frame < animEnd) {
					if (effectGroup[idx].frameTick < effectGroup[idx].frameDelay) {
						effectGroup[idx].frameTick++;
					} else {
						effectGroup[idx].frameTick = 0;
						effectGroup[idx].frame++;
					}
					animFrame = effectGroup[idx].frame;
				}
			}
			break;
		case 8:
			// While in action 0 the sprite falls 6 px per update. animFrame also rises in
			// updateBattle's tail, so it goes up by two per update, and at 10, on the sixth
			// update, action 1 begins.
			if (effect.action != 0) {
				effect.frame++;
			} else {
				effect.y += 6;
				if (animFrame == 10) {
					effect.setAction(1);
				}
			}
			animFrame++;
			break;
		case 26:
			// animFrame rises by two per update here, once below and once in updateBattle, so each
			// sweep lasts about 30 updates. In the first, sprite 0 moves 8 px left and down per
			// update, about 240 px; then sprite 1 moves right and up.
			if (animFrame < 60) {
				effectGroup[0].x -= 8;
				effectGroup[0].y += 8;
				effectGroup[0].frame++;
				if (effectGroup[0].frame > effectGroup[0].anim.actions[0].frameCount - 1) {
					effectGroup[0].frame = 0;
				}
			} else {
				effectGroup[1].x += 8;
				effectGroup[1].y -= 8;
				effectGroup[1].frame++;
				if (effectGroup[1].frame > effectGroup[0].anim.actions[0].frameCount - 1) {
					effectGroup[1].frame = 0;
				}
			}
			animFrame++;
			break;
		case 27:
			effect.frame++;
			// Skill 27 relies on updateBattle's tail alone to advance animFrame; at 47 it switches
			// to action 1 at the saved target point.
			if (animFrame == 47) {
				effect.setAction(1);
				effect.x = effectX;
				effect.y = effectY;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies a skill's lasting effect once its animation is over, then routes to an HP-change
	 * step or back to state 0. newSkill receives the state (7 or 13), not a skill id.
	 */
	void finishSkillEffect(int newSkill) {
		animFrame = 0;
		DrawUtil.random(1, 100);
		Fighter unit;
		// Picks the same unit that the effect started on.
		if (state == 13) {
			if (enemyTurn) {
				unit = enemies[cursor];
			} else {
				unit = heroes[cursor];
			}
		} else if (enemyTurn) {
			unit = heroes[cursor];
		} else {
			unit = enemies[cursor];
		}
		switch (skillId) {
		case 6:
		case 7:
		case 9:
		case 10:
		case 13:
		case 23:
		case 25:
		case 27:
		case 28:
		case 29:
			resetFlags();
			break;
		case 14:
			// Skill 14 revives the unit with a tenth of its max HP, for example 35 of 350, and
			// counts it alive again.
			GameCanvas.heroStats[unit.roleId][0] = GameCanvas.heroStats[unit.roleId][6] / 10;
			unit.dead = false;
			unit.setAction(0);
			aliveHeroes++;
			break;
		case 15:
			if (state == 7) {
				// A hero buff adds 10% of attack (column 2) and records it in skillBonus[0], so
				// tickBuffs and cleanup can take it back; an enemy buff changes its own stats
				// directly. Attack 85 gains 8, and the badge lasts three turns of statusTurns[0].
				GameCanvas.heroStats[unit.roleId][2] += unit.skillBonus[0] = GameCanvas.heroStats[unit.roleId][2] / 10;
			} else {
				unit.stats[2] += unit.stats[2] / 10;
			}
			unit.statusTurns[0] = 3;
			break;
		case 16:
			if (state == 7) {
				GameCanvas.heroStats[unit.roleId][3] += unit.skillBonus[1] = GameCanvas.heroStats[unit.roleId][3] / 10;
			} else {
				unit.stats[3] += unit.stats[3] / 10;
			}
			unit.statusTurns[1] = 3;
			break;
		// Skills 17 and 18 are the party-wide versions of 15 and 16: heroes when cast in state 7,
		// every enemy otherwise.
		case 17:
			if (state == 7) {
				for (int idx = 0; idx < heroes.length; idx++) {
					GameCanvas.heroStats[idx][2] += heroes[idx].skillBonus[0] = GameCanvas.heroStats[idx][2] / 10;
					heroes[idx].statusTurns[0] = 3;
				}
				break;
			}
			for (int idx = 0; idx < enemyCount; idx++) {
				enemies[idx].stats[2] += enemies[idx].stats[2] / 10;
				enemies[idx].statusTurns[0] = 3;
			}
			break;
		case 18:
			if (state == 7) {
				for (int idx = 0; idx < heroes.length; idx++) {
					GameCanvas.heroStats[idx][3] += heroes[idx].skillBonus[1] = GameCanvas.heroStats[idx][3] / 10;
					heroes[idx].statusTurns[1] = 3;
				}
				break;
			}
			for (int idx = 0; idx < enemyCount; idx++) {
				enemies[idx].stats[3] += enemies[idx].stats[3] / 10;
				enemies[idx].statusTurns[1] = 3;
			}
			break;
		default:
			break;
		}
		// From state 7, heals go to 9 (hero HP), attacks go to 8 (enemy HP), and buffs end the
		// turn. State 13 mirrors this, except that skill 22 with neither flag set also goes to 9.
		switch (newSkill) {
		case 7:
			if (healing) {
				setState((byte) 9);
			} else if (attacking) {
				setState((byte) 8);
			} else {
				heroGauges[targetIndex] = 0;
				setState((byte) 0);
			}
			break;
		case 13:
			if (healing) {
				setState((byte) 8);
			} else if (!attacking && skillId != 22) {
				enemyGauges[targetIndex] = 0;
				setState((byte) 0);
			} else {
				setState((byte) 9);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the running effect. Several skills also set highlightFlash and dimScreen so the next
	 * paint blacks out the field; every skill that sets them here is in finishSkillEffect's
	 * resetFlags list.
	 */
	private void paintEffect(Graphics graphics, int effectIdx) {
		switch (skillId) {
		case 0:
		case 2:
		case 4:
		case 8:
		case 11:
		case 14:
		case 15:
		case 16:
		case 19:
		case 21:
		case 22:
		case 24:
			effect.paint(graphics);
			break;
		case 1:
		case 3:
		case 5:
		case 20:
			// Area sprites are painted only over living units. For these skills, state 7 means the
			// enemy side.
			if (state == 7) {
				for (int idx = 0; idx < enemyCount; idx++) {
					if (!enemies[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			} else {
				for (int idx = 0; idx < heroes.length; idx++) {
					if (!heroes[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			}
			break;
		case 6:
		case 9:
		case 13:
		case 23:
		case 29:
			highlightFlash = true;
			dimScreen = true;
			effect.paint(graphics);
			break;
		case 7:
		case 10:
			highlightFlash = true;
			dimScreen = true;
			if (state == 7) {
				for (int idx = 0; idx < enemyCount; idx++) {
					if (!enemies[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			} else {
				for (int idx = 0; idx < heroes.length; idx++) {
					if (!heroes[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			}
			break;
		case 12:
		case 17:
		case 18:
			// For these skills the enemy side is used in state 13.
			if (state == 13) {
				for (int idx = 0; idx < enemyCount; idx++) {
					if (!enemies[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			} else {
				for (int idx = 0; idx < heroes.length; idx++) {
					if (!heroes[idx].dead) {
						effectGroup[idx].paint(graphics);
					}
				}
			}
			break;
		case 25:
			highlightFlash = true;
			dimScreen = true;
			for (int idx = 0; idx < 3; idx++) {
				effectGroup[idx].paint(graphics);
			}
			break;
		case 26:
			if (animFrame < 60) {
				effectGroup[0].paint(graphics);
			} else {
				effectGroup[1].paint(graphics);
			}
			break;
		case 27:
			highlightFlash = true;
			dimScreen = true;
			effect.paint(graphics);
			break;
		case 28:
			effect.paint(graphics);
			// After frame 2, skill 28 alternates the fill: black on even frames and colorRed on
			// odd ones.
			if (animFrame > 2) {
				dimScreen = true;
				if (animFrame % 2 == 0) {
					highlightFlash = true;
					highlightBlue = false;
				} else {
					highlightBlue = true;
					highlightFlash = false;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a 60-px panel per hero along y 270 with HP over max (columns 0/6), MP (1/7) and rage
	 * out of 100 (column 5), each with a bar. In states 1, 6 and 2 the acting hero's panel widens
	 * to 120 px, with a portrait on its left, and later panels shift 60 px right. With targetIndex
	 * 1, panel 1 spans x 60-180 and its numbers start at 123.
	 */
	void paintStats(Graphics graphics) {
		int gap = 0;
		int idx;
		for (idx = 0; idx < heroes.length; idx++) {
			if ((state == 1 || state == 6 || state == 2) && idx >= targetIndex) {
				gap = 60;
			}
			if (gap > 0 && idx == targetIndex) {
				GameCanvas.drawFrame(graphics, game.backgroundImage2, 8, 60 * idx, 270, 60 + gap, 50, idx + 1, GameCanvas.colorPalette);
				GameCanvas.drawFrame(graphics, game.backgroundImage2, 8, 60 * idx + 5, 275, 55, 42, 5, GameCanvas.colorPalette);
				DrawUtil.drawImage(graphics, headImages[idx], 60 * idx + 5, 275, 0);
			} else {
				GameCanvas.drawFrame(graphics, game.backgroundImage2, 8, gap + 60 * idx, 270, 60 + gap, 50, idx + 1, GameCanvas.colorPalette);
			}

			int w1 = GameCanvas.drawNumber(graphics, numberImage3, GameCanvas.heroStats[idx][0], gap + 60 * idx + 3, 280, 4);
			DrawUtil.drawImage(graphics, numberImage01, gap + 60 * idx + 2 + w1, 280, 0);
			GameCanvas.drawNumber(graphics, numberImage3, GameCanvas.heroStats[idx][6], gap + 60 * idx + 3 + w1 + numberImage01.getWidth(),
					280, 4);
			GameCanvas.drawProgressBar(graphics, GameCanvas.heroStats[idx][0], GameCanvas.heroStats[idx][6], gap + 60 * idx + 3, 287, 55, 4,
					16732672, 12648448);
			int w2 = GameCanvas.drawNumber(graphics, numberImage3, GameCanvas.heroStats[idx][1], gap + 60 * idx + 3, 293, 4);
			DrawUtil.drawImage(graphics, numberImage01, gap + 60 * idx + 2 + w2, 293, 0);
			GameCanvas.drawNumber(graphics, numberImage3, GameCanvas.heroStats[idx][7], gap + 60 * idx + 3 + w2 + numberImage01.getWidth(),
					293, 4);
			GameCanvas.drawProgressBar(graphics, GameCanvas.heroStats[idx][1], GameCanvas.heroStats[idx][7], gap + 60 * idx + 3, 300, 55, 4,
					65500, 42734);
			int w3 = GameCanvas.drawNumber(graphics, numberImage3, GameCanvas.heroStats[idx][5], gap + 60 * idx + 10, 307, 3);
			DrawUtil.drawImage(graphics, numberImage01, gap + 60 * idx + 10 + w3, 307, 0);
			GameCanvas.drawNumber(graphics, numberImage3, 100L, gap + 60 * idx + 10 + w3 + numberImage01.getWidth(), 307, 3);
			GameCanvas.drawProgressBar(graphics, GameCanvas.heroStats[idx][5], 100, gap + 60 * idx + 3, 313, 55, 4, 8847104, 56111);
		}
	}

	/**
	 * Turn track: each living unit's sign slides right by 100 * gauge / 300 px, 50 px at gauge
	 * 150. Heroes ride above the line at y 22 and enemies below it at y 25.
	 */
	void paintSigns(Graphics graphics) {
		int idx;
		DrawUtil.drawImage(graphics, bannerImage, 5, 10, 0);
		for (idx = 0; idx < heroes.length; idx++) {
			if (!heroes[idx].dead) {
				DrawUtil.drawImage(graphics, roleSignImages[idx], 23 - (roleSignImages[idx].getWidth() >> 1) + 100 * heroGauges[idx] / 300,
						22 - roleSignImages[idx].getHeight(), 0);
			}
		}
		for (idx = 0; idx < enemyCount; idx++) {
			if (!enemies[idx].dead) {
				DrawUtil.drawImage(graphics, enemySignImage, 25 - (enemySignImage.getWidth() >> 1) + 100 * enemyGauges[idx] / 300, 25, 0);
			}
		}
	}

	/**
	 * Flag 1 means an enemy (targetIndex) hits a hero (cursor); flag 0 means a hero (targetIndex)
	 * hits an enemy (cursor). The result is scaled by getTypeMultiplier at the end.
	 */
	void calcDamage(int flag) {
		int base;
		if (flag == 1) {
			// Java's % keeps the sign, so nextInt() % 6 is -5..5 and the hero's defence (column 3)
			// is taken at 90-100%. It grows by a quarter when the two slot indices match, so 40
			// becomes 50.
			base = GameCanvas.heroStats[cursor][3] * (95 + GameCanvas.random.nextInt() % 6) / 100;
			if (targetIndex == cursor) {
				base += base / 4;
			}
			if (state == 13) {
				if (healing) {
					damage = healAmount;
				} else if (attacking) {
					// Enemy skills hit for 1.5 times the caster's attack, scaled to 96..104%.
					damage = calcPower() * (100 + GameCanvas.random.nextInt() % 5) / 100;
				}
			} else {
				// A plain enemy hit is its attack at 91..109% minus that defence.
				damage = enemies[targetIndex].stats[2] * (100 + GameCanvas.random.nextInt() % 10) / 100 - base;
			}
			if (damage <= 0) {
				// A non-positive result becomes nextInt() % 10 + 10, which is 1..19.
				damage = GameCanvas.random.nextInt() % 10 + 10;
			}
		} else if (state == 7) {
			// Hero skills use getSkillDamage with targetIndex as the role row, varied by ±4%.
			damage = getSkillDamage(skillId, targetIndex) * (100 + GameCanvas.random.nextInt() % 5) / 100;
		} else {
			// Hero attack: attack (column 2) at 91..109% minus enemy defence at 90..100%. A
			// critical adds 4/5, so 50 becomes 90, and doubleSpeed triples the result.
			rollCritical();
			damage = GameCanvas.heroStats[targetIndex][2] * (100 + GameCanvas.random.nextInt() % 10) / 100
					- enemies[cursor].stats[3] * (95 + GameCanvas.random.nextInt() % 6) / 100;
			if (damage <= 0) {
				damage = GameCanvas.random.nextInt() % 10 + 10;
			}
			if (critical) {
				damage += damage * 4 / 5;
			}
			if (doubleSpeed) {
				damage *= 3;
			}
		}
		// Type advantage: flag 1 rates the enemy's type against the hero's, flag 0 the reverse. A
		// multiplier of 125 turns 80 damage into 100.
		if (flag == 1) {
			if (enemies[targetIndex].personality != null && heroes[cursor].personality != null) {
				damage = damage * getTypeMultiplier(enemies[targetIndex].personality.type, heroes[cursor].personality.type) / 100;
			}
		} else if ((enemies[cursor].personality != null) && (heroes[targetIndex].personality != null)) {
			damage = damage * getTypeMultiplier(heroes[targetIndex].personality.type, enemies[cursor].personality.type) / 100;
		}
	}

	/**
	 * Sets the action flags from the skill table. Column 2 value 1 attacks, values of 2 and above
	 * target the caster's own side with 2 also healing, and 0 sets neither; column 3 equal to 2
	 * makes the skill hit every target.
	 */
	void readSkillType() {
		enemyTurn = false;
		healing = false;
		attacking = false;
		actionType = (byte) getSkillValue(skillId, 2);
		if (actionType < 2) {
			if (actionType == 1) {
				attacking = true;
			}
		} else {
			enemyTurn = true;
			if (actionType == 2) {
				healing = true;
			}
		}
		singleTarget = getSkillValue(skillId, 3) == 2;
	}

	/**
	 * 1.5 times the acting enemy's attack, so 60 gives 90.
	 */
	int calcPower() {
		int bonus = 0;
		return enemies[targetIndex].stats[2] * 3 / 2;
	}

	static int getSkillValue(int skill, int column) {
		return skillTable[skill][column];
	}

	/**
	 * The cost is column 4 alone when the skill has no growth (column 6 is 0). Otherwise it is
	 * column 4 plus column 7 times level (heroStats column 8), halved and rounded down: 10 + (3 *
	 * 5 >> 1) = 17.
	 */
	int getSkillCost(int skill, int roleIdx) {
		if (getSkillValue(skill, 6) == 0) {
			return getSkillValue(skill, 4);
		}
		return getSkillValue(skill, 4) + (getSkillValue(skill, 7) * GameCanvas.heroStats[roleIdx][8] >> 1);
	}

	/**
	 * Below level 2, or without growth, the power is column 5. Otherwise column 5 compounds by
	 * column 6 percent per level above 2, truncating at each step, then adds column 7 per level
	 * above 1. Power 100 with 10% growth and 5 per level at level 4 gives 100, 110, 121, plus 15 =
	 * 136. The long keeps the repeated multiply from overflowing.
	 */
	int getSkillDamage(int skill, int roleIdx) {
		int level = GameCanvas.heroStats[roleIdx][8];
		if (getSkillValue(skill, 6) != 0 && level >= 2) {
			long total = getSkillValue(skill, 5);
			if (level > 2) {
				for (int step = 0; step < level - 2; step++) {
					total = total * (100 + getSkillValue(skill, 6)) / 100L;
				}
			}
			return (int) (total + getSkillValue(skill, 7) * (level - 1));
		}
		return getSkillValue(skill, 5);
	}

	// Casts a skill from the map menu: the caster pays the cost and heals itself, or the whole
	// party when column 3 is 2. The message closes back to the skill list.
	void castMagic(int skill) {
		// The caster is the party slot that openSkillMenu stored in game.dirFacing.
		int roleIdx = ((Hero) GameCanvas.heroes.elementAt(this.game.dirFacing)).id;
		int cost = getSkillCost(skill, roleIdx);
		// With too little MP (column 1), only a message is shown and nothing is charged.
		if (GameCanvas.heroStats[roleIdx][1] < cost) {
			this.game.messageBox.showMessage("\u6cd5\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01", 0, true, false);
			return;
		}
		GameCanvas.heroStats[roleIdx][1] -= cost;
		int amount = getSkillDamage(skill, roleIdx);
		for (int idx = 0; idx < GameCanvas.heroes.size(); idx++) {
			int r = ((Hero) GameCanvas.heroes.elementAt(idx)).id;
			if (r == roleIdx || getSkillValue(skill, 3) == 2) {
				// Healing is capped at max HP, column 6.
				GameCanvas.heroStats[r][0] = Math.min(GameCanvas.heroStats[r][0] + amount, GameCanvas.heroStats[r][6]);
			}
		}
		this.game.messageBox.showMessage(MagicData.names[skill] + " +" + amount, 0, true, false);
	}

	/**
	 * Item parameter 3 picks the effect. Kind 1 boosts columns 2-4 by parameters 9-11 percent of
	 * their current values for parameter 4 turns, so 20% of 150 attack adds 30. Kinds 2-5 clear
	 * statuses 3-6 and their counters, and any other kind does nothing.
	 */
	void applyItem(int unitIdx, int itemId) {
		Fighter unit = heroes[unitIdx];
		int roleIdx = unit.roleId;
		switch (GameCanvas.getArmParam(itemId, 3)) {
		case 1:
			for (int idx = 0; idx < 3; idx++) {
				unit.itemBonus[idx] = GameCanvas.getArmParam(itemId, idx + 9) * GameCanvas.heroStats[roleIdx][idx + 2] / 100;
				unit.itemBonusTurns[idx] = GameCanvas.getArmParam(itemId, 4);
				GameCanvas.heroStats[roleIdx][idx + 2] += unit.itemBonus[idx];
			}
			break;
		case 2:
			unit.status3Active = false;
			unit.statusTurns[3] = 0;
			break;
		case 3:
			unit.status4Active = false;
			unit.statusTurns[4] = 0;
			break;
		case 4:
			unit.status5Active = false;
			unit.statusTurns[5] = 0;
			break;
		case 5:
			unit.status6Active = false;
			unit.statusTurns[6] = 0;
			break;
		default:
			return;
		}
	}

	/**
	 * Runs when the hero's gauge fills, before its turn. A non-zero counter on a stat column just
	 * counts down; at 0, the recorded item and skill bonuses are subtracted and zeroed. A bonus
	 * set for 3 turns is therefore removed on the fourth fill, and removing a zeroed bonus again
	 * changes nothing. Statuses 3-6 are active while their counter is still above zero.
	 */
	void tickBuffs(int unitIdx) {
		for (int idx = 0; idx < 7; idx++) {
			if (idx < 3) {
				if (heroes[unitIdx].itemBonusTurns[idx] > 0) {
					heroes[unitIdx].itemBonusTurns[idx]--;
				} else {
					GameCanvas.heroStats[unitIdx][idx + 2] -= heroes[unitIdx].itemBonus[idx];
					heroes[unitIdx].itemBonus[idx] = 0;
				}
				if (heroes[unitIdx].statusTurns[idx] > 0) {
					heroes[unitIdx].statusTurns[idx]--;
				} else {
					GameCanvas.heroStats[unitIdx][idx + 2] -= heroes[unitIdx].skillBonus[idx];
					heroes[unitIdx].skillBonus[idx] = 0;
				}
			} else if (heroes[unitIdx].statusTurns[idx] > 0) {
				heroes[unitIdx].statusTurns[idx]--;
				switch (idx) {
				case 3:
					heroes[unitIdx].status3Active = true;
					break;
				case 4:
					heroes[unitIdx].status4Active = true;
					break;
				case 5:
					heroes[unitIdx].status5Active = true;
					break;
				case 6:
					heroes[unitIdx].status6Active = true;
					break;
				}
			} else {
				switch (idx) {
				case 3:
					heroes[unitIdx].status3Active = false;
					break;
				case 4:
					heroes[unitIdx].status4Active = false;
					break;
				case 5:
					heroes[unitIdx].status5Active = false;
					break;
				case 6:
					heroes[unitIdx].status6Active = false;
					break;
				}
			}
		}
	}

	/**
	 * Enemy counterpart without item bonuses; statuses 3-6 follow the same countdown.
	 */
	void tickEnemyBuffs(int unitIdx) {
		for (int idx = 0; idx < 7; idx++) {
			if (idx < 3) {
				if (enemies[unitIdx].statusTurns[idx] > 0) {
					enemies[unitIdx].statusTurns[idx]--;
				} else {
					enemies[unitIdx].stats[idx + 2] -= enemies[unitIdx].skillBonus[idx];
					enemies[unitIdx].skillBonus[0] = 0;
				}
			} else if (enemies[unitIdx].statusTurns[idx] > 0) {
				enemies[unitIdx].statusTurns[idx]--;
				switch (idx) {
				case 3:
					enemies[unitIdx].status3Active = true;
					break;
				case 4:
					enemies[unitIdx].status4Active = true;
					break;
				case 5:
					enemies[unitIdx].status5Active = true;
					break;
				case 6:
					enemies[unitIdx].status6Active = true;
					break;
				}
			} else {
				switch (idx) {
				case 3:
					enemies[unitIdx].status3Active = false;
					break;
				case 4:
					enemies[unitIdx].status4Active = false;
					break;
				case 5:
					enemies[unitIdx].status5Active = false;
					break;
				case 6:
					enemies[unitIdx].status6Active = false;
					break;
				}
			}
		}
	}

	/**
	 * Drops both menus and requests a garbage collection.
	 */
	void clearTargets() {
		skillMenu = null;
		mainMenu = null;
		DrawUtil.collectGarbage();
	}

	// Moves the cursor to the first living unit on the chosen side
	void chooseTarget(boolean isHeroSide) {
		// True scans enemies up to enemyCount, for a hero picking a foe; false scans heroes. At
		// least one unit on that side must be alive for the loop to end.
		int running = 1;
		int idx = 0;
		Fighter[] units;
		if (isHeroSide) {
			units = enemies;
		} else {
			units = heroes;
		}
		while (running != 0) {
			if (!units[idx].dead) {
				cursor = idx;
				running = 0;
			} else {
				idx++;
				if (isHeroSide) {
					if (idx > enemyCount - 1) {
						idx = 0;
					}
				} else {
					if (idx > heroes.length - 1) {
						idx = 0;
					}
				}
			}
		}
	}

	/**
	 * Key handling for the interactive states; timed states move only in updateBattle. In this
	 * class the key read by isCancelHeld confirms and the one read by isOkHeld backs out.
	 */
	void updateState() {
		// The isOkHeld key cancels auto fight in any state.
		if (this.autoFight && GameCanvas.isOkHeld()) {
			this.autoFight = false;
		}
		switch (state) {
		case 1:
			if (mainMenu != null && mainMenu.selectable) {
				mainMenu.handleKeys();
			}
			break;
		case 2:
			if (!enemyTurn) {
				navigateTargets(enemies);
			} else {
				navigateTargets(heroes);
			}
			break;
		case 6:
			updateTalk();
			break;
		case 14:
			updateResult();
			break;
		case 15:
			// Snaps animFrame down to the next page boundary used by updateResult2: 57 becomes 40,
			// 35 becomes 20 and 12 becomes 0.
			if (animFrame > 40) {
				animFrame = 40;
			} else if (animFrame > 20) {
				animFrame = 20;
			} else if (animFrame > 0) {
				animFrame = 0;
			}
			break;
		case 18:
			handleInput();
			break;
		default:
			break;
		}
	}

	/**
	 * Item menu (state 18). game.showDetail toggles the use/description prompt, game.animFrame
	 * holds its choice (0 = use) and game.animFrame2 holds the highlighted item.
	 */
	void handleInput() {
		if (GameCanvas.isOkHeld()) {
			if (!this.game.showDetail) {
				clearItemIcon();
				setState((byte) 1);
			} else {
				this.game.showDetail = false;
			}
		}
		if (GameCanvas.isLeftHeld()) {
			if (this.game.showDetail) {
				// Left and right flip between the prompt's two choices.
				this.game.animFrame = (byte) (this.game.animFrame == 0 ? 1 : 0);
			}
		} else if (GameCanvas.isRightHeld()) {
			if (this.game.showDetail) {
				this.game.animFrame = (byte) (this.game.animFrame == 0 ? 1 : 0);
			}
		} else if (GameCanvas.isUpHeld()) {
			if (!this.game.showDetail) {
				byte index;
				// Up and down keep the highlight within 0..usableItems.length - 1.
				if (this.game.animFrame2 > 0) {
					index = --this.game.animFrame2;
				} else {
					index = 0;
				}
				this.game.animFrame2 = index;
			}
		} else if (GameCanvas.isDownHeld()) {
			if (!this.game.showDetail) {
				byte index;
				if (this.game.animFrame2 < (byte) (GameCanvas.usableItems.length - 1)) {
					index = ++this.game.animFrame2;
				} else {
					index = (byte) (GameCanvas.usableItems.length - 1);
				}
				this.game.animFrame2 = index;
			}
		} else if (GameCanvas.isCancelHeld()) {
			if (!this.game.showDetail) {
				this.game.showDetail = true;
				this.game.animFrame = 0;
				this.game.showMessage(3);
			} else {
				this.game.showDetail = false;
				// Choice 0 uses the item on heroes. Item parameter 2 equal to 9 is refused in
				// battle. With more than one hero alive, types other than 5 and 7 go to target
				// picking (state 2, where navigateTargets sees stateBefore 18), while 5 and 7
				// apply to every hero; a lone survivor gets the item directly.
				if (this.game.animFrame == 0) {
					enemyTurn = true;
					chooseTarget(false);
					byte itemId = GameCanvas.usableItems[this.game.animFrame2];
					if (GameCanvas.getArmParam(itemId, 2) == 9) {
						this.game.messageBox.showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f7f\u7528", 0, true, false);
						return;
					}
					if (aliveHeroes > 1) {
						if (GameCanvas.getArmParam(itemId, 2) != 5 && GameCanvas.getArmParam(itemId, 2) != 7) {
							chooseTarget(false);
							setState((byte) 2);
						} else {
							for (int counter = 0; counter < heroes.length; counter++) {
								this.game.useItem(heroes[counter].roleId, itemId);
							}
							// Using an item spends the turn: the gauge is emptied and the idle
							// step resumes.
							heroGauges[targetIndex] = 0;
							clearItemIcon();
							setState((byte) 0);
						}
					} else {
						this.game.useItem(heroes[cursor].roleId, itemId);
						heroGauges[targetIndex] = 0;
						clearItemIcon();
						setState((byte) 0);
					}
				}
			}
		}
	}

	/**
	 * |nextInt() % 100| is 0..99 and the check is inclusive, so column 4 at 10 gives a critical 11
	 * times in 100.
	 */
	void rollCritical() {
		critical = false;
		if (Math.abs(GameCanvas.random.nextInt() % 100) <= GameCanvas.heroStats[targetIndex][4]) {
			critical = true;
		}
	}

	/**
	 * Auto-fight turn: picks a random living enemy, one of which must exist, and starts a plain
	 * attack. A hero with a companion sprite strikes in place via state 4; others run in via state
	 * 3.
	 */
	void chooseRandomEnemy() {
		cursor = Math.abs(GameCanvas.random.nextInt() % enemyCount);
		for (; enemies[cursor].dead; cursor = Math.abs(GameCanvas.random.nextInt() % enemyCount)) {
			;
		}
		attacking = true;
		enemyTurn = false;
		singleTarget = false;
		if (heroes[targetIndex].hasSpecial) {
			setState((byte) 4);
			heroes[targetIndex].setAction(3);
		} else {
			setState((byte) 3);
			heroes[targetIndex].setAction(1);
		}
	}

	/**
	 * Commands by menu index: 0 starts a plain attack with target picking, 1 ends the turn at
	 * once, 2 opens skills, 3 opens items, 4 tries to leave the battle, and 5 calls
	 * game.selectSmsItem(7).
	 */
	void handleMenuCommand(int command) {
		switch (command) {
		case 0:
			mainMenu.selectable = false;
			mainMenu.activate();
			enemyTurn = false;
			attacking = true;
			healing = false;
			skillId = 0;
			singleTarget = false;
			chooseTarget(true);
			setState((byte) 2);
			break;
		case 1:
			heroGauges[targetIndex] = 0;
			setState((byte) 0);
			break;
		case 2:
			openSkillMenu(targetIndex);
			break;
		case 3:
			openItemMenu();
			break;
		case 4: {
			// Leaving works only in random encounters; otherwise a message is shown and the turn
			// stays. A roll below 30 fails, 30 in 100, and costs the turn; any other roll revives
			// the heroes, sets fled and starts the teardown.
			int roll = Math.abs(GameCanvas.random.nextInt() % 100);
			if (!newEncounter) {
				this.game.messageBox.showMessage(GameCanvas.undoErrors[1], 500, true, false);
			} else if (roll < 30) {
				this.game.messageBox.showMessage(GameCanvas.undoErrors[0], 500, true, false);
				heroGauges[targetIndex] = 0;
				clearTargets();
				setState((byte) 0);
			} else {
				reviveHeroes();
				clearTargets();
				fled = true;
				setEndingState();
				DrawUtil.collectGarbage();
			}
			break;
		}
		case 5:
			this.game.selectSmsItem(7);
			break;
		default:
			break;
		}
	}

	/**
	 * Target picking (state 2). Up moves to the slot drawn above and Down to the one below,
	 * wrapping (0→2→1→0 and 0→1→2→0). Slots past the side's size wrap to 0, so with two enemies Up
	 * from 0 goes 0→2→0 and stays on 0. Dead units are skipped unless the skill's type is 4, and
	 * at least one valid slot must exist.
	 */
	void navigateTargets(Fighter[] targets) {
		int running;
		if (GameCanvas.isUpHeld()) {
			running = 1;
			while (running != 0) {
				if (cursor == 0) {
					cursor = 2;
				} else if (cursor == 2) {
					cursor = 1;
				} else if (cursor == 1) {
					cursor = 0;
				}
				if (targets == enemies) {
					if (cursor > enemyCount - 1) {
						cursor = 0;
					}
				} else {
					if (cursor > targets.length - 1) {
						cursor = 0;
					}
				}
				if (!targets[cursor].dead || (byte) getSkillValue(skillId, 2) == 4) {
					running = 0;
				}
			}
		}
		if (GameCanvas.isDownHeld()) {
			running = 1;
			while (running != 0) {
				if (cursor == 0) {
					cursor = 1;
				} else if (cursor == 1) {
					cursor = 2;
				} else if (cursor == 2) {
					cursor = 0;
				}
				if (targets == enemies) {
					if (cursor > enemyCount - 1) {
						cursor = 0;
					}
				} else {
					if (cursor > targets.length - 1) {
						cursor = 0;
					}
				}
				if (!targets[cursor].dead || (byte) getSkillValue(skillId, 2) == 4) {
					running = 0;
				}
			}
		}
		// Backing out returns to the screen recorded in stateBefore: skill list, command menu or
		// item list.
		if (GameCanvas.isOkHeld()) {
			if (stateBefore == 6) {
				skillId = 0;
				skillMenu.selectable = true;
				skillMenu.activate();
				setState((byte) 6);
			} else if (stateBefore == 1) {
				if (this.doubleSpeed) {
					this.doubleSpeed = false;
				}
				mainMenu.activate();
				mainMenu.selectable = true;
				setState((byte) 1);
			} else if (stateBefore == 18) {
				setState((byte) 18);
			}
		}
		if (GameCanvas.isCancelHeld()) {
			// A type-4 skill aimed at a living unit is refused with a message.
			if (!targets[cursor].dead && (byte) getSkillValue(skillId, 2) == 4 && stateBefore == 6) {
				this.game.messageBox.showMessage("\u8fd9\u4e2a\u540c\u5b66\u8fd8\u6d3b\u7740\uff01", 1000, true, false);
			} else if (stateBefore == 1) {
				mainMenu = null;
				// Damage is fixed now, before the hero moves.
				calcDamage(0);
				if (!this.doubleSpeed) {
					if (heroes[targetIndex].hasSpecial) {
						setState((byte) 4);
						heroes[targetIndex].setAction(3);
					} else {
						setState((byte) 3);
						heroes[targetIndex].setAction(1);
					}
				} else {
					mainMenu = null;
					// With doubleSpeed set, a companion holder goes straight to the rage strike
					// (state 17) and clears the flag. Others keep it set and run in, and state 3
					// turns into state 17 on arrival.
					if (heroes[targetIndex].hasSpecial) {
						this.doubleSpeed = false;
						setState((byte) 17);
						heroes[targetIndex].setAction(7);
					} else {
						this.doubleSpeed = true;
						setState((byte) 3);
						heroes[targetIndex].setAction(1);
					}
				}
			} else if (stateBefore == 6) {
				// Casts the chosen skill at cursor.
				setState((byte) 7);
				heroes[targetIndex].setAction(4);
				finishSkill();
			} else if (stateBefore == 18) {
				byte itemId = GameCanvas.usableItems[this.game.animFrame2];
				this.game.useItem(heroes[cursor].roleId, itemId);
				heroGauges[targetIndex] = 0;
				clearItemIcon();
				setState((byte) 0);
			}
		}
	}

	/**
	 * Skill menu (state 6). Confirming checks MP against getSkillCost and, for skills whose column
	 * 1 is 1, rage against column 8; either shortfall shows a message and makes the list
	 * unselectable.
	 */
	void updateTalk() {
		if (GameCanvas.isCancelHeld()) {
			skillId = this.roleSkills[heroes[targetIndex].roleId][this.skillMenu.getSelectedIndex()];
			if (GameCanvas.heroStats[heroes[targetIndex].roleId][1] < getSkillCost(skillId, heroes[targetIndex].roleId)) {
				skillMenu.selectable = false;
				this.game.messageBox.showMessage("\u6cd5\u529b\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01", 500, true, false);
			} else if (getSkillValue(skillId, 1) == 1 && GameCanvas.heroStats[heroes[targetIndex].roleId][5] < getSkillValue(skillId, 8)) {
				skillMenu.selectable = false;
				this.game.messageBox.showMessage("\u6012\u6c14\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01", 500, true, false);
			} else {
				// Area skills cast at once, and single-target skills go to target picking on the
				// proper side. The exception is a lone hero casting on its own side: type 4 is
				// refused, and anything else targets the caster.
				readSkillType();
				skillMenu.selectable = false;
				skillMenu.activate();
				if (singleTarget) {
					setState((byte) 7);
					heroes[targetIndex].setAction(4);
					finishSkill();
				} else if (!enemyTurn) {
					chooseTarget(true);
					setState((byte) 2);
				} else {
					chooseTarget(false);
					if (heroes.length > 1) {
						setState((byte) 2);
					} else {
						if ((byte) getSkillValue(skillId, 2) == 4) {
							this.game.messageBox.showMessage("\u81ea\u5df1\u590d\u6d3b\u81ea\u5df1\uff01 \u54e6\uff01 \u600e\u4e48\u60f3\u7684\uff1f", 1000,
									true, false);
							return;
						}
						setState((byte) 7);
						heroes[targetIndex].setAction(4);
						finishSkill();
					}
				}
				return;
			}
		}
		skillMenu.handleKeys();
		int index = skillMenu.getSelectedIndex();
		// The description panel is rebuilt only when the highlight moves.
		if (this.lastSkillIndex != index) {
			this.lastSkillIndex = index;
			skillId = this.roleSkills[heroes[targetIndex].roleId][this.lastSkillIndex];
			this.game.currentScene = new Army(MagicData.descriptions[skillId], 100, 90, GameCanvas.smallFont.getHeight(), 1,
					GameCanvas.smallFont);
		}
		// Backing out returns to the command menu.
		if (GameCanvas.isOkHeld()) {
			this.game.shopMenu = null;
			skillMenu = null;
			mainMenu.activate();
			setState((byte) 1);
		}
	}

	/**
	 * Pages GameCanvas.dialogLines2 two lines at a time. The first confirm opens a page (pageMode
	 * 2 when at least two lines remain, else 1), and the next advances lineIndex by 2. Past the
	 * last line the battle resumes in state 13 when autoBattle is set, or at the command menu
	 * otherwise.
	 */
	void updateResult() {
		if (GameCanvas.isCancelHeld()) {
			if (!this.game.isDialogOpen) {
				this.game.isDialogOpen = true;
				if (GameCanvas.dialogLines2.length - this.game.lineIndex >= 2) {
					this.game.pageMode = 2;
				} else {
					this.game.pageMode = 1;
				}
			} else {
				this.game.isDialogOpen = false;
				this.game.lineIndex += 2;
				this.game.pageMode = 0;
				this.game.charIndex2 = 0;
				if (this.game.lineIndex >= GameCanvas.dialogLines2.length) {
					GameCanvas.nextState = 15;
					this.game.messageBox.setMode(3);
					setState((byte) 1);
					if (this.autoBattle) {
						setState((byte) 13);
					} else {
						initMenus();
					}
				}
			}
		}
	}

	void openItemMenu() {
		// game.findAvailableUnits yields null when nothing is usable, and then only a message is
		// shown.
		GameCanvas.usableItems = this.game.findAvailableUnits();
		if (GameCanvas.usableItems == null) {
			this.game.messageBox.showMessage("无可用物品", 0, true, false);
		} else {
			this.game.itemSlot = GameCanvas.loadImage("propframe", 1, null);
			this.game.buttonImage2 = GameCanvas.loadImage("word", 1, null);
			setState((byte) 18);
		}
	}

	void clearItemIcon() {
		this.game.itemSlot = null;
	}

	/**
	 * Builds the effect and its damage, then pays MP by getSkillCost and rage by column 8. A
	 * positive rage cost sets skipGauge so the resulting hit gives no rage back.
	 */
	void finishSkill() {
		prepareSkillEffect(skillId);
		GameCanvas.heroStats[heroes[targetIndex].roleId][1] -= getSkillCost(skillId, heroes[targetIndex].roleId);
		GameCanvas.heroStats[heroes[targetIndex].roleId][5] -= getSkillValue(skillId, 8);
		if (getSkillValue(skillId, 8) > 0) {
			this.skipGauge = true;
		}
		skillMenu = null;
		mainMenu = null;
	}

	/**
	 * Enemy turn for slot targetIndex. It picks a random living hero as cursor, one of which must
	 * exist. The boss (roleId equal to targetRoleId) may then heal or use a skill; otherwise the
	 * enemy attacks.
	 */
	private void enemyAction() {
		cursor = Math.abs(GameCanvas.random.nextInt() % heroes.length);
		for (; heroes[cursor].dead; cursor = Math.abs(GameCanvas.random.nextInt() % heroes.length)) {
			;
		}
		int acted = 0;
		healing = false;
		if (enemies[targetIndex].roleId == this.targetRoleId) {
			turnCount++;
			// Heals are limited to maxRounds, counted in wonCount. Difficulty 1 heals the boss
			// itself (skill 11) below rageThreshold percent of max HP, under 500 of 1000 at 50.
			// Difficulty 2 heals with skill 12 when any living enemy is below that line.
			if (this.healAmount > 0 && wonCount < this.maxRounds) {
				if (this.difficulty == 1) {
					if (enemies[targetIndex].stats[0] < enemies[targetIndex].stats[6] * this.rageThreshold / 100) {
						skillId = 11;
						acted = 1;
						healing = true;
						wonCount++;
					}
				} else if (this.difficulty == 2) {
					int idx = 0;
					while (idx < enemyCount) {
						if (!enemies[idx].dead && enemies[idx].stats[0] < enemies[idx].stats[6] * this.rageThreshold / 100) {
							skillId = 12;
							acted = 1;
							healing = true;
							wonCount++;
							break;
						}
						idx++;
					}
				}
			}
			if (!healing) {
				// A 1..100 roll at or below specialChance picks a random skill from enemySkills; a
				// type-4 pick is redrawn while more than two enemies are alive.
				int roll = Math.abs(GameCanvas.random.nextInt() % 100) + 1;
				if (this.specialChance > 0 && roll <= this.specialChance) {
					selectedSkill = Math.abs(GameCanvas.random.nextInt() % this.enemySkills.length);
					if (getSkillValue(this.enemySkills[selectedSkill], 2) != 4) {
						skillId = this.enemySkills[selectedSkill];
					} else {
						if (aliveEnemies > 2) {
							while (getSkillValue(this.enemySkills[selectedSkill], 2) == 4) {
								selectedSkill = Math.abs(GameCanvas.random.nextInt() % this.enemySkills.length);
							}
						}
						skillId = this.enemySkills[selectedSkill];
					}
					acted = 1;
				}
			}
		}
		if (acted != 0) {
			// State 13 must be set before prepareSkillEffect, because its damage formula and
			// effect anchor read it. For own-side skills, cursor is re-picked among living
			// enemies.
			setState((byte) 13);
			readSkillType();
			if (enemyTurn) {
				cursor = Math.abs(GameCanvas.random.nextInt() % enemyCount);
				for (; enemies[cursor].dead; cursor = Math.abs(GameCanvas.random.nextInt() % enemyCount)) {
					;
				}
			}
			prepareSkillEffect(skillId);
			enemies[targetIndex].setAction(4);
		} else {
			// Damage is computed now. A companion holder strikes in place (state 11); others run
			// in (state 10).
			attacking = true;
			singleTarget = false;
			calcDamage(1);
			if (enemies[targetIndex].hasSpecial) {
				setState((byte) 11);
				enemies[targetIndex].setAction(3);
			} else {
				setState((byte) 10);
				enemies[targetIndex].setAction(1);
			}
		}
	}

	/**
	 * Every transition goes through here. Exit work is keyed on stateBefore and the state being
	 * left, entry work on the new state. Then stateBefore, state and animFrame are updated, so
	 * each state starts its timers at frame 0.
	 */
	void setState(byte newState) {
		switch (stateBefore) {
		case 6:
			this.game.currentScene = null;
			break;
		case 12:
		case 13:
			// Turn limit: a move from 12 to 0 records stateBefore 12, and the next transition,
			// still leaving state 0, ends the battle once the boss has taken requiredTurns turns.
			// A move from 13 straight to 0 is checked the same way.
			if (state == 0 && this.requiredTurns > 0 && turnCount >= this.requiredTurns) {
				battleEnded = true;
			}
			break;
		default:
			break;
		}
		switch (newState) {
		case 0:
			healing = false;
			break;
		case 1:
			cursor = 0;
			break;
		case 6:
			this.lastSkillIndex = 0;
			// skillMenu must exist before entering state 6, since its selected index picks the
			// skill whose description is built.
			skillId = this.roleSkills[heroes[targetIndex].roleId][this.skillMenu.getSelectedIndex()];
			this.game.currentScene = new Army(MagicData.descriptions[skillId], 100, 90, GameCanvas.smallFont.getHeight(), 1,
					GameCanvas.smallFont);
			break;
		default:
			break;
		}
		stateBefore = state;
		state = newState;
		animFrame = 0;
	}

	void doNothing() {
	}

	// Picks a random prop weighted by its drop weight (arm parameter 12)
	public int pickRandomProp() {
		// Items with a non-zero weight each get a range [start, start + weight), and a roll of
		// 0..total picks the item whose range holds it. Weights 3 and 5 give ranges 0-2 and 3-7; a
		// roll of 8 matches neither and returns -1, as does a total of 0.
		System.out.println("dbg_getIndexOfProp44444444444");
		int found = -1;
		int count = 0;
		int total = 0;
		for (int i = 0; i < this.game.armCount; i++) {
			if (GameCanvas.getArmParam(i, 12) != 0) {
				count++;
			}
		}
		System.out.println(new StringBuffer().append("dbg_getIndexOfProp_max==").append(count).toString());
		int[][] ranges = new int[count][3];
		int rangeIdx = 0;
		for (int i = 0; i < this.game.armCount; i++) {
			if (GameCanvas.getArmParam(i, 12) != 0) {
				ranges[rangeIdx][0] = i;
				ranges[rangeIdx][1] = total;
				ranges[rangeIdx][2] = total + GameCanvas.getArmParam(i, 12);
				rangeIdx++;
				total += GameCanvas.getArmParam(i, 12);
			}
		}
		int percent = Math.abs(GameCanvas.random.nextInt()) % (total + 1);
		System.out.println(new StringBuffer().append("dbg_getIndexOfProp_Percent==").append(percent).toString());
		for (int i = 0; i < rangeIdx; i++) {
			if (percent >= ranges[i][1] && percent < ranges[i][2]) {
				found = ranges[i][0];
				break;
			}
		}
		System.out.println(new StringBuffer().append("dbg_getIndexOfProp_id==").append(found).toString());
		return found;
	}

	/**
	 * Marks every hero alive and raises any at 0 HP or less to a fifth of max HP, 50 of 250.
	 */
	void reviveHeroes() {
		int unused = 0;
		for (int idx = 0; idx < heroes.length; idx++) {
			heroes[idx].dead = false;
			int sameIdx = idx;
			if (GameCanvas.heroStats[sameIdx][0] <= 0) {
				GameCanvas.heroStats[sameIdx][0] = GameCanvas.heroStats[sameIdx][6] / 5;
			}
		}
	}

	/**
	 * Returns the battle to state 0 with every hero alive, and all temporary skill and item
	 * bonuses subtracted from heroStats and zeroed.
	 */
	void resetBattle() {
		GameCanvas.screenState = 15;
		state = 0;
		battleEnded = false;
		autoFight = false;
		messageMenu = null;
		aliveHeroes = heroes.length;
		for (int idx = 0; idx < heroes.length; idx++) {
			heroes[idx].dead = false;
			heroes[idx].setAction(0);
			for (int part = 0; part < 3; part++) {
				GameCanvas.heroStats[idx][part + 2] -= heroes[idx].skillBonus[part];
				GameCanvas.heroStats[idx][part + 2] -= heroes[idx].itemBonus[part];
				heroes[idx].skillBonus[part] = 0;
				heroes[idx].itemBonus[part] = 0;
				heroes[idx].statusTurns[part] = 0;
				heroes[idx].itemBonusTurns[part] = 0;
			}
		}
		this.game.lastEncounter = null;
		this.game.playSceneMusic(2);
	}

	/**
	 * Adds a skill once per role: skillLearned blocks duplicates, and the new skill goes one past
	 * the last index in roleSkillCounts. When the list is full the skill is marked learned but not
	 * stored.
	 */
	void addSkill(int unitIdx, byte skill) {
		if (!game.skillLearned[unitIdx][skill]) {
			int count = roleSkillCounts[unitIdx];
			count++;
			if (count < this.roleSkills[unitIdx].length) {
				this.roleSkills[unitIdx][count] = skill;
				this.roleSkillCounts[unitIdx]++;
			}
			this.game.skillLearned[unitIdx][skill] = true;
		}
	}

	/**
	 * Enters state 15 and builds the result pages, setting animFrame to 20, 40 or 60 for
	 * updateResult2 to count down.
	 */
	void settleBattle() {
		setState((byte) 15);
		if (victory) {
			// Beating role 4 grows bonusW, bonusX, bonusY and bonusZ by 10, 5, 4 and 1 percent.
			if (targetRoleId == 4) {
				victory = true;
				bonusW = bonusW * 110 / 100;
				bonusX = bonusX * 105 / 100;
				bonusY = bonusY * 104 / 100;
				bonusZ = bonusZ * 101 / 100;
			}
			int expGained = 0;
			// Experience is expBase when set, otherwise the sum over the enemies; game.difficulty
			// 1 or 2 multiplies it by 2 or 5.
			if (expBase > 0) {
				expGained = expBase;
			} else {
				for (int idx = 0; idx < enemyCount; idx++) {
					expGained += enemies[idx].exp;
				}
			}
			switch (this.game.difficulty) {
			case 1:
				expGained *= 2;
				break;
			case 2:
				expGained *= 5;
				break;
			default:
				break;
			}
			// Experience is halved once if any hero is down.
			for (int idx = 0; idx < heroes.length; idx++) {
				if (heroes[idx].dead) {
					expGained /= 2;
					break;
				}
			}
			int moneyGained = 0;
			// Beating the boss pays moneyReward plus 20% and keeps that as the new moneyReward.
			if (targetRoleId == enemies[0].roleId) {
				enemies[0].money = moneyReward * 120 / 100;
				moneyReward = enemies[0].money;
			}
			for (int idx = 0; idx < enemyCount; idx++) {
				moneyGained += enemies[idx].money;
			}
			// Money multipliers stack: 150 with coinBonus 2 and moneyMode 1 pays 150 * 5 * 10 =
			// 7500.
			if (this.game.coinBonus == 1) {
				moneyGained *= 2;
			} else if (this.game.coinBonus == 2) {
				moneyGained *= 5;
			}
			if (moneyMode == 1) {
				moneyGained *= 10;
			}
			this.game.messageBox.addGold(moneyGained, false);
			int lootIdx = 0;
			// A fixed reward item (rewardIndex) is added when its stack is under 99. Otherwise a
			// roll below 100 draws one with pickRandomProp, and a full stack shows a notice
			// instead.
			if (rewardIndex >= 0) {
				System.out.println("dbg_fightFinish44444444444");
				// The array length is party size + 2. Unfilled slots stay null, and wrapLines
				// skips them.
				this.rewardLines = new String[GameCanvas.heroes.size() + 2];
				if (GameCanvas.itemCounts2[rewardIndex] < 99) {
					GameCanvas.itemCounts2[rewardIndex]++;
				}
				this.rewardLines[lootIdx++] = new StringBuffer().append("\u5f97\u5230\u91d1\u94b1\uff1a").append(moneyGained).toString();
				this.rewardLines[lootIdx++] = new StringBuffer().append("\u5f97\u5230\uff1a").append(GameCanvas.itemNames[rewardIndex])
						.toString();
			} else {
				System.out.println("dbg_fightFinish5555555555");
				int itemPercent = DrawUtil.random(1, 100);
				System.out.println(new StringBuffer().append("dbg_fightFinish_ItemPercent==").append(itemPercent).toString());
				int itemNum = DrawUtil.random(5, 10);
				System.out.println(new StringBuffer().append("dbg_fightFinish_num==").append(itemNum).toString());
				if (itemPercent < 100) {
					System.out.println("dbg_fightFinish666666666666");
					this.rewardLines = new String[GameCanvas.heroes.size() + 2];
					this.rewardLines[lootIdx++] = new StringBuffer().append("\u5f97\u5230\u91d1\u94b1\uff1a").append(moneyGained).toString();
					int pickedIdx = pickRandomProp();
					if (pickedIdx >= 0) {
						if (GameCanvas.itemCounts2[pickedIdx] < 99) {
							GameCanvas.itemCounts2[pickedIdx]++;
							this.rewardLines[lootIdx++] = new StringBuffer().append("\u5f97\u5230\uff1a")
									.append(GameCanvas.itemNames[pickedIdx]).toString();
							System.out.println("dbg_fightFinish7777777777777");
						} else {
							this.rewardLines[lootIdx++] = "\u6240\u5f97\u7269\u54c1\u6570\u91cf\u5df2\u6ee1";
						}
					}
				} else {
					this.rewardLines = new String[GameCanvas.heroes.size() + 1];
					this.rewardLines[lootIdx++] = new StringBuffer().append("\u5f97\u5230\u91d1\u94b1\uff1a").append(moneyGained).toString();
				}
			}
			// A solo hero gets one experience line. In a party, each hero gets a line at idx +
			// lootIdx, or a max-level note when its level (column 8) is 50 or more.
			if (heroes.length == 1) {
				this.rewardLines[lootIdx++] = new StringBuffer().append("\u7ecf\u9a8c\uff1a+").append(expGained).toString();
			} else {
				for (int idx = 0; idx < heroes.length; idx++) {
					if (GameCanvas.heroStats[idx][8] < 50) {
						this.rewardLines[idx + lootIdx] = new StringBuffer().append(heroes[idx].name).append(" ").append("\u7ecf\u9a8c\uff1a")
								.append("+").append(expGained).toString();
					} else {
						this.rewardLines[idx + lootIdx] = new StringBuffer().append(heroes[idx].name).append(" ")
								.append("\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7").toString();
					}
				}
			}
			SimpleList levelLines = new SimpleList(4);
			for (int idx = 0; idx < heroes.length; idx++) {
				// Fallen heroes come back with 10 HP and 10 MP and gain no experience.
				if (heroes[idx].dead) {
					int[] stats = GameCanvas.heroStats[idx];
					GameCanvas.heroStats[idx][1] = 10;
					stats[0] = 10;
				} else {
					int unitIdx = heroes[idx].roleId;
					if (GameCanvas.heroStats[unitIdx][8] < 50) {
						int oldLevel = GameCanvas.heroStats[unitIdx][8];
						// Experience is added in chunks of 500
						for (int counter = 0; counter <= expGained / 500; counter++) {
							if (counter == expGained / 500) {
								GameCanvas.expNeeded[unitIdx][0] += (long) (expGained % 500);
							} else {
								GameCanvas.expNeeded[unitIdx][0] += 500L;
							}
							// After each chunk, either a level-up runs or a hero above 1 HP
							// recovers. HP rises by 15% of max but not past half, and MP by 16% of
							// max but not past 40%. A hero with max HP 200 at 60 HP goes to 90,
							// then to 100 on the next chunk.
							if (GameCanvas.expNeeded[unitIdx][0] >= GameCanvas.expNeeded[unitIdx][1]) {
								game.upgradeSkill(unitIdx);
							} else if (GameCanvas.heroStats[unitIdx][0] > 1) {
								if (GameCanvas.heroStats[unitIdx][0] < GameCanvas.heroStats[unitIdx][6] / 2) {
									GameCanvas.heroStats[unitIdx][0] += GameCanvas.heroStats[unitIdx][6] * 3 / 20;
									if (GameCanvas.heroStats[unitIdx][0] >= GameCanvas.heroStats[unitIdx][6] / 2) {
										GameCanvas.heroStats[unitIdx][0] = GameCanvas.heroStats[unitIdx][6] / 2;
									}
								}
								if (GameCanvas.heroStats[unitIdx][1] < GameCanvas.heroStats[unitIdx][7] * 2 / 5) {
									GameCanvas.heroStats[unitIdx][1] += GameCanvas.heroStats[unitIdx][7] * 16 / 100;
									if (GameCanvas.heroStats[unitIdx][1] >= GameCanvas.heroStats[unitIdx][7] * 2 / 5) {
										GameCanvas.heroStats[unitIdx][1] = GameCanvas.heroStats[unitIdx][7] * 2 / 5;
									}
								}
							} else {
								// A hero at 1 HP or less is set to 10 HP and 10 MP.
								int[] stats = GameCanvas.heroStats[unitIdx];
								GameCanvas.heroStats[unitIdx][1] = 10;
								stats[0] = 10;
							}
						}
						String prefix = "";
						// A level increase adds a line, prefixed with the hero's name when in a
						// party.
						if (oldLevel < GameCanvas.heroStats[unitIdx][8]) {
							if (heroes.length > 1) {
								prefix = new StringBuffer().append(heroes[idx].name).append(" ").toString();
							}
							levelLines.add(new StringBuffer().append(prefix).append("\u5347\u7ea7\u81f3\uff1a")
									.append(GameCanvas.heroStats[unitIdx][8]).toString());
						}
					}
				}
			}
			animFrame = 20;
			if (levelLines.size() > 0) {
				expLines = new String[levelLines.size()];
				for (int idx = 0; idx < levelLines.size(); idx++) {
					expLines[idx] = (String) levelLines.get(idx);
				}
				animFrame = 40;
			}
			// Queued messages become the last page and raise the page count to three.
			if (pendingMessages.size() > 0) {
				resultLines = new String[pendingMessages.size()];
				for (int idx = 0; idx < pendingMessages.size(); idx++) {
					resultLines[idx] = (String) pendingMessages.get(idx);
				}
				animFrame = 60;
				pendingMessages.clear();
			}
		} else {
			// A defeat shows a single page.
			animFrame = 20;
		}
	}

	/**
	 * Shows the page matching animFrame and counts down on each update; at 0, finishResult runs.
	 * With all three line sets present, rewards show at 60, level-ups at 40 and queued messages at
	 * 20.
	 */
	void updateResult2() {
		clearTargets();
		if (victory) {
			if (resultLines != null && expLines != null && rewardLines != null) {
				if (animFrame == 60) {
					messageMenu = createResultMenu(rewardLines);
				} else if (animFrame == 40) {
					messageMenu = createResultMenu(expLines);
				} else if (animFrame == 20) {
					messageMenu = createResultMenu(resultLines);
				}
			} else if (expLines != null && rewardLines != null) {
				if (animFrame == 40) {
					messageMenu = createResultMenu(rewardLines);
				} else if (animFrame == 20) {
					messageMenu = createResultMenu(expLines);
				}
			} else if (rewardLines != null) {
				if (animFrame == 20) {
					messageMenu = createResultMenu(rewardLines);
				}
			} else if (animFrame == 20) {
				String[] lines = new String[] { "\u6218\u6597\u80dc\u5229" };
				messageMenu = createResultMenu(lines);
			}
		} else if (animFrame == 20) {
			String[] lines = new String[] { "\u6218\u6597\u5931\u8d25" };
			messageMenu = createResultMenu(lines);
		}
		if (animFrame > 0) {
			animFrame--;
		} else {
			animFrame = 0;
			finishResult();
		}
	}

	/**
	 * A victory revives the party and tears down. A defeat on first run against roles other than 6
	 * and 29 opens the revive menu instead of ending.
	 */
	void finishResult() {
		if (victory) {
			reviveHeroes();
			setEndingState();
		} else if (GameCanvas.isFirstRun && targetRoleId != 6 && targetRoleId != 29) {
			this.game.openReviveMenu();
		} else {
			setEndingState();
		}
	}

	void setEndingState() {
		// subStep 0 does nothing in cleanupBattle, so resource release happens on the second
		// update in state 23.
		subStep = 0;
		state = 23;
	}

	// Tears the battle down step by step, one step per call
	void cleanupBattle() {
		int idx;
		// Step 1 releases battle objects and images and subtracts every item and skill bonus from
		// heroStats, which needs heroes before it is nulled just after.
		if (subStep == 1) {
			this.game.currentScene = null;
			if (effect != null) {
				effect.release();
				effect = null;
			}
			if (effectGroup != null) {
				for (idx = 0; idx < effectGroup.length; idx++) {
					effectGroup[idx].release();
				}
				effectGroup = null;
			}
			tempTextA = null;
			tempTextB = null;
			if (roleSignImages != null) {
				for (idx = 0; idx < roleSignImages.length; idx++) {
					roleSignImages[idx] = null;
				}
				roleSignImages = null;
			}
			enemySignImage = null;
			bannerImage = null;
			buffImage = null;
			stateImages = null;
			this.game.bgName = null;
			bannerImage = null;
			backgroundImage = null;
			restrictIcon = null;
			messageMenu = null;
			mainMenu = null;
			skillMenu = null;
			resultLines = null;
			expLines = null;
			rewardLines = null;
			tempTextA = null;
			tempTextB = null;
			heroGauges = null;
			enemyGauges = null;
			enemySkills = null;
			ambusher.release();
			numberImage3 = null;
			numberImage01 = null;
			for (idx = 0; idx < headImages.length; idx++) {
				headImages[idx] = null;
			}
			headImages = null;
			damageDigitsB = null;
			damageDigitsA = null;
			for (idx = 0; idx < heroes.length; idx++) {
				for (int part = 0; part < 3; part++) {
					GameCanvas.heroStats[idx][part + 2] -= heroes[idx].itemBonus[part];
					GameCanvas.heroStats[idx][part + 2] -= heroes[idx].skillBonus[part];
				}
			}
			for (idx = 0; idx < heroes.length; idx++) {
				heroes[idx].release();
				if (heroes[idx].hasSpecial) {
					heroSpecials[idx].release();
				}
			}
			heroes = null;
			heroSpecials = null;
			for (idx = 0; idx < enemyCount; idx++) {
				enemies[idx].release();
				if (enemies[idx].hasSpecial) {
					enemySpecials[idx].release();
				}
			}
			enemies = null;
			enemySpecials = null;
		} else if (subStep == 2) {
			// For a fight started from a map encounter, the character found by encounterName goes
			// from state 1 to 4, is deactivated, time-stamped and queued in activeEffects.
			if (this.game.heroEncounterFlag || this.game.eventEncounterFlag) {
				this.game.eventEncounterFlag = false;
				this.game.heroEncounterFlag = false;
				Hero hero = this.game.messageBox.findByName(this.game.encounterName);
				this.game.encounterName = null;
				if (hero.state == 1) {
					hero.state = 4;
					hero.active = false;
					hero.deathTime = System.currentTimeMillis();
					GameCanvas.activeEffects.addElement(hero);
				}
			}
			// The whole image cache is cleared, and map heroes reload their images and get their
			// pre-battle hp and mp back.
			GameCanvas.imageCache.clear();
			for (idx = 0; idx < GameCanvas.heroes.size(); idx++) {
				Hero hero = (Hero) GameCanvas.heroes.elementAt(idx);
				hero.reloadImages();
				if (GameCanvas.altSkin) {
					this.game.reloadSkins();
				}
				hero.hp = savedHp[idx];
				hero.mp = savedMp[idx];
				hero.setDirection(hero.direction);
			}
		} else if (subStep == 3) {
			this.game.playSceneMusic(1);
		} else if (subStep == 4) {
			// Runs the victory script if one was set, or the fixed end script after a defeat that
			// was not a flight. Then it clears every per-battle setting and hands the screen back
			// with screenState 18.
			this.game.messageBox.setMode(3);
			if (victory) {
				if (endingText != null) {
					this.game.messageBox.runScript(endingText);
				}
			} else if (!fled) {
				this.game.messageBox.runScript("/end.s");
			}
			endingText = null;
			GameCanvas.inBattle = false;
			autoFight = false;
			battleEnded = false;
			specialChance = 0;
			wonCount = 0;
			expBase = 0;
			turnCount = 0;
			healAmount = 0;
			maxRounds = 0;
			wonCount = 0;
			rageThreshold = 0;
			difficulty = 0;
			requiredTurns = 0;
			aliveHeroes = 0;
			aliveEnemies = 0;
			victory = false;
			GameCanvas.screenState = 18;
		}
		subStep++;
	}

	void showShop(int kind) {
		// Builds game.itemMenu2. Kinds 6 and 12 list each party member's name plus two fixed
		// entries at the end, and kind 15 gives a fixed three-entry list; other kinds keep the
		// existing menu. It is then centred, and the screen switches to state 8 with 12 queued
		// next.
		if (kind != 6 && kind != 12) {
			if (kind == 15) {
				String[] options = new String[] { "\u4f7f\u7528", "\u63cf\u8ff0", "\u8fd4\u56de" };
				this.game.itemMenu2 = new SelectionList(null, options, 0, 0, options.length, 1, 63);
				Object unusedEntry = null;
			}
		} else {
			String[] options = new String[GameCanvas.heroes.size() + 2];
			for (int idx = 0; idx < GameCanvas.heroes.size(); idx++) {
				options[idx] = ((Hero) GameCanvas.heroes.elementAt(idx)).name;
				Object unusedEntry = null;
			}
			options[options.length - 1] = "\u8fd4\u56de";
			options[options.length - 2] = "\u63cf\u8ff0";
			this.game.itemMenu2 = new SelectionList(null, options, 0, 0, options.length, 1, 63);
			Object unusedEntry = null;
		}
		this.game.itemMenu2.activate();
		this.game.itemMenu2.centerY();
		this.game.itemMenu2.centerX();
		GameCanvas.nextState = 12;
		GameCanvas.screenState = 8;
	}

	public String[] getSkillNames(int unitIdx) {
		// roleSkillCounts holds the last index, so count + 1 names are returned; a negative count
		// returns null.
		byte count = this.roleSkillCounts[unitIdx];
		String[] names = null;
		if (count >= 0) {
			names = new String[count + 1];
			for (int idx = 0; idx < count + 1; idx++) {
				names[idx] = MagicData.names[this.roleSkills[unitIdx][idx]];
			}
		}
		return names;
	}

	void openSkillMenu(int unitIdx) {
		// Outside battle, the list sits at (20, 228) and game.dirFacing records the caster for
		// castMagic. In battle it is centred vertically and state 6 is entered, which needs
		// skillMenu already assigned.
		String[] names = getSkillNames(unitIdx);
		if (names != null) {
			if (!GameCanvas.inBattle) {
				this.skillMenu = new SelectionList(null, names, 20, 228, 4, 1, 90);
				this.skillMenu.setup(null, names, 20, 228, 4, 1, 90, 2);
				this.game.dirFacing = (byte) unitIdx;
				GameCanvas.screenState = 12;
			} else {
				this.skillMenu = new SelectionList(null, names, 10, 0, 4, 1, 90);
				this.skillMenu.setup(null, names, 10, 0, 4, 1, 90, 2);
				this.skillMenu.centerY();
				GameCanvas.screenState = 15;
				setState((byte) 6);
			}
			this.skillMenu.activate();
			this.skillMenu.selectable = true;
			this.skillMenu.hasBackground = true;
		} else {
			this.game.messageBox.showMessage("\u65e0\u53ef\u7528\u6280\u80fd", 0, true, false);
		}
	}

	String[] wrapLines(String[] lines) {
		// Lines wider than 200 px are split with GameCanvas.wrapText. Null entries are dropped,
		// which the partly filled reward arrays rely on.
		SimpleList wrapped = new SimpleList(10);
		for (int idx = 0; idx < lines.length; idx++) {
			if (lines[idx] != null) {
				if (GameCanvas.smallFont.stringWidth(lines[idx]) > 200) {
					String[] parts = GameCanvas.wrapText(lines[idx], 200);
					for (int part = 0; part < parts.length; part++) {
						wrapped.add(parts[part]);
					}
				} else {
					wrapped.add(lines[idx]);
				}
			}
		}
		String[] result = new String[wrapped.count];
		for (int idx = 0; idx < wrapped.count; idx++) {
			result[idx] = (String) wrapped.get(idx);
		}
		return result;
	}

	SelectionList createResultMenu(String[] lines) {
		// A centred, non-selectable list sized to the wrapped line count, used as one result page.
		System.out.println("dbg_4444444444");
		String[] wrappedLines = wrapLines(lines);
		SelectionList menu = new SelectionList(null, wrappedLines, 20, 20, wrappedLines.length, 1, 140);
		menu.centerY();
		menu.centerX();
		menu.hasBackground = true;
		menu.compact = true;
		menu.selectable = false;
		return menu;
	}

	/**
	 * Main per-update step: runs the work of the current state, then, outside states 15, 23 and
	 * 24, updates every fighter and the ambusher and advances animFrame.
	 */
	void updateBattle() {
		switch (state) {
		case 0:
			// Once the battle is over, settling waits until every enemy (if heroes survive) or
			// every hero (if none do) has finished its current action, so death animations
			// complete first.
			if (battleEnded) {
				boolean allDone = true;
				for (int idx = 0; idx < enemyCount; idx++) {
					if (!((Fighter) enemies[idx]).actionDone && aliveHeroes > 0) {
						allDone = false;
						break;
					}
				}
				for (int idx = 0; idx < heroes.length; idx++) {
					if (!((Fighter) heroes[idx]).actionDone && aliveHeroes < 1) {
						allDone = false;
						break;
					}
				}
				if (allDone) {
					settleBattle();
				}
				break;
			}
			if (ambushActive) {
				// The ambusher attacks a random living enemy, which must exist, and starts from
				// the hero anchor with the same slot index.
				this.ambushTimer += this.ambushStep;
				if (this.ambushTimer > 400) {
					System.out.println("\u54c8\u54c8 \u9ed1\u732b\u8b66\u957f\u51fa\u52a8\u4e86~~");
					this.ambushTimer = 0;
					do {
						cursor = Math.abs(GameCanvas.random.nextInt() % enemyCount);
					} while (enemies[cursor].dead);
					ambusher.x = heroPositions[cursor][0];
					ambusher.y = heroPositions[cursor][1];
					setState((byte) 19);
					return;
				}
			}
			// Heroes are checked before enemies, and only one unit acts per update. Gauges grow by
			// twice column 4, so a value of 15 fills 300 in 10 updates. A hero held by status 3, 4
			// or 5 loses the turn and its gauge is emptied.
			for (int idx = 0; idx < heroes.length; idx++) {
				Fighter unit = heroes[idx];
				if (!unit.dead) {
					if (unit.action != 0) {
						unit.setAction(0);
					}
					heroGauges[idx] += GameCanvas.heroStats[idx][4] * 2;
					if (heroGauges[idx] >= 300) {
						heroGauges[idx] = 300;
						tickBuffs(idx);
						if (!heroes[idx].status4Active && !heroes[idx].status3Active && !heroes[idx].status5Active) {
							targetIndex = idx;
							if (!this.autoFight) {
								initMenus();
								setState((byte) 1);
							} else {
								chooseRandomEnemy();
							}
						} else {
							heroGauges[idx] = 0;
						}
						return;
					}
				}
			}
			// Enemies fill by twice their stats[4]. The first full gauge either acts or, when
			// blocked by status 3, 4 or 5, is emptied.
			for (int idx = 0; idx < enemyCount; idx++) {
				Fighter unit = enemies[idx];
				if (!unit.dead) {
					if (unit.action != 0) {
						unit.setAction(0);
					}
					enemyGauges[idx] += unit.stats[4] * 2;
					if (enemyGauges[idx] >= 300) {
						enemyGauges[idx] = 300;
						tickEnemyBuffs(idx);
						if (!enemies[idx].status4Active && !enemies[idx].status3Active && !enemies[idx].status5Active) {
							targetIndex = idx;
							enemyAction();
							break;
						}
						enemyGauges[idx] = 0;
						break;
					}
				}
			}
			break;
		case 3: {
			int speed = 20;
			boolean xDone = false;
			boolean xMoving = true;
			boolean yMoving = true;
			// Run-in: x moves 20 px per update toward a spot one combined body width right of the
			// enemy, snapping when within 20, and y moves in proportion. Hero 0 at (185, 200)
			// heading for enemy 0 at (70, 135) gets yStep = 71 * 20 / 127 = 11.
			int xOffset = enemies[cursor].anim.frames[0].bodyBox.width + heroes[targetIndex].anim.frames[3].bodyBox.width;
			if (heroes[targetIndex].x > enemies[cursor].x + xOffset + speed) {
				heroes[targetIndex].x -= speed;
			} else if (heroes[targetIndex].x < enemies[cursor].x + xOffset - speed) {
				heroes[targetIndex].x += speed;
			} else {
				heroes[targetIndex].x = enemies[cursor].x + xOffset;
				xMoving = false;
			}
			int dist = Math.abs(enemyPositions[cursor][0] - heroPositions[targetIndex][0]) + 12;
			int yStep = Math.abs(enemyPositions[cursor][1] - heroPositions[targetIndex][1] - 6) * speed / (dist == 0 ? 2 : dist);
			if (heroes[targetIndex].y > enemies[cursor].y + 6 + yStep) {
				heroes[targetIndex].y -= yStep;
			} else if (heroes[targetIndex].y < enemies[cursor].y + 6 - yStep) {
				heroes[targetIndex].y += yStep;
			} else {
				heroes[targetIndex].y = enemies[cursor].y + 6;
				yMoving = false;
			}
			// Arrival starts the strike, or the rage strike when doubleSpeed is set.
			if (xMoving == false && yMoving == false) {
				if (this.doubleSpeed) {
					setState((byte) 17);
					heroes[targetIndex].setAction(7);
					break;
				}
				setState((byte) 4);
				heroes[targetIndex].setAction(3);
			}
			break;
		}
		case 4:
			// A companion sprite over the target advances one frame every second update. The HP
			// step begins when both it and the hero's own action have finished, and its done flag
			// is reset for the next strike.
			if (heroes[targetIndex].hasSpecial) {
				if (!((Fighter) heroSpecials[targetIndex]).actionDone) {
					heroSpecials[targetIndex].x = enemyPositions[cursor][0];
					heroSpecials[targetIndex].y = enemyPositions[cursor][1] - 20;
					short frameLen = heroSpecials[targetIndex].anim.actions[0].frameCount;
					if (heroSpecials[targetIndex].frame < frameLen - 1) {
						if (heroSpecials[targetIndex].frameTick < 1) {
							heroSpecials[targetIndex].frameTick++;
						} else {
							heroSpecials[targetIndex].frameTick = 0;
							heroSpecials[targetIndex].frame++;
						}
					} else {
						heroSpecials[targetIndex].frame = 0;
						((Fighter) heroSpecials[targetIndex]).actionDone = true;
					}
				}
				if (((Fighter) heroes[targetIndex]).actionDone && ((Fighter) heroSpecials[targetIndex]).actionDone) {
					((Fighter) heroSpecials[targetIndex]).actionDone = false;
					setState((byte) 8);
				}
			} else if (((Fighter) heroes[targetIndex]).actionDone) {
				setState((byte) 8);
			}
			break;
		case 5: {
			int speed = 20;
			if (heroes[targetIndex].x <= heroPositions[targetIndex][0] - speed) {
				heroes[targetIndex].x += speed;
			} else if (heroes[targetIndex].x >= heroPositions[targetIndex][0] + speed) {
				heroes[targetIndex].x -= speed;
			} else {
				heroes[targetIndex].x = heroPositions[targetIndex][0];
			}
			// Return trip: yStep divides by hero x minus enemy x, which the anchor tables keep
			// positive. The turn ends when the hero is back on its anchor.
			int yStep = Math.abs(heroPositions[targetIndex][1] - enemyPositions[cursor][1]) * speed
					/ (heroPositions[targetIndex][0] - enemyPositions[cursor][0]);
			if (heroes[targetIndex].y >= heroPositions[targetIndex][1] + yStep) {
				heroes[targetIndex].y -= yStep;
			} else if (heroes[targetIndex].y <= heroPositions[targetIndex][1] - yStep) {
				heroes[targetIndex].y += yStep;
			} else {
				heroes[targetIndex].y = heroPositions[targetIndex][1];
			}
			if (heroes[targetIndex].x == heroPositions[targetIndex][0] && heroes[targetIndex].y == heroPositions[targetIndex][1]) {
				setState((byte) 0);
				heroGauges[targetIndex] = 0;
				heroes[targetIndex].setAction(0);
			}
			break;
		}
		case 7:
		case 13:
			// Plays the skill effect until animFrame passes animEnd, then applies its result.
			if (animFrame <= animEnd) {
				updateEffect();
			} else {
				finishSkillEffect(state);
			}
			break;
		case 8:
		case 9:
			// Frame 8 is when the HP steps apply their last share, so the action is wrapped up
			// here according to the state that began it, held in stateBefore.
			if (animFrame == 8) {
				attackEffect.frame = 0;
				switch (stateBefore) {
				case 4:
					// Companion holders struck in place, so they skip the return trip.
					if (heroes[targetIndex].hasSpecial) {
						setState((byte) 0);
						heroGauges[targetIndex] = 0;
						heroes[targetIndex].setAction(0);
					} else {
						setState((byte) 5);
						heroes[targetIndex].setAction(2);
					}
					if (!enemies[cursor].dead) {
						enemies[cursor].setAction(0);
					} else {
						enemies[cursor].setAction(6);
					}
					break;
				case 7:
					heroes[targetIndex].setAction(0);
					if (!healing) {
						for (int idx = 0; idx < enemyCount; idx++) {
							if (!enemies[idx].dead) {
								enemies[idx].setAction(0);
							}
						}
					}
					setState((byte) 0);
					heroGauges[targetIndex] = 0;
					break;
				case 11:
					if (enemies[targetIndex].hasSpecial) {
						setState((byte) 0);
						enemyGauges[targetIndex] = 0;
						enemies[targetIndex].setAction(0);
					} else {
						setState((byte) 12);
						enemies[targetIndex].setAction(2);
					}
					if (heroes[cursor].dead) {
						heroes[cursor].setAction(6);
					} else {
						heroes[cursor].setAction(0);
					}
					break;
				case 13:
					enemies[targetIndex].setAction(0);
					if (!healing) {
						if (heroes[cursor].dead) {
							heroes[cursor].setAction(6);
						} else {
							heroes[cursor].setAction(0);
						}
					}
					setState((byte) 0);
					enemyGauges[targetIndex] = 0;
					break;
				case 17:
					this.doubleSpeed = false;
					if (heroes[targetIndex].hasSpecial) {
						setState((byte) 0);
						heroGauges[targetIndex] = 0;
						heroes[targetIndex].setAction(0);
					} else {
						setState((byte) 5);
						heroes[targetIndex].setAction(2);
					}
					if (!enemies[cursor].dead) {
						enemies[cursor].setAction(0);
					} else {
						enemies[cursor].setAction(6);
					}
					break;
				default:
					break;
				}
			}
			break;
		case 10: {
			int speed = 20;
			boolean xDone = false;
			boolean xMoving = true;
			boolean yMoving = true;
			// The enemy run-in mirrors state 3, stopping one combined body width left of the hero
			// and 6 px above it.
			int xOffset = enemies[targetIndex].anim.frames[0].bodyBox.width + heroes[cursor].anim.frames[3].bodyBox.width;
			if (enemies[targetIndex].x > heroes[cursor].x - xOffset + speed) {
				enemies[targetIndex].x -= speed;
			} else if (enemies[targetIndex].x < heroes[cursor].x - xOffset - speed) {
				enemies[targetIndex].x += speed;
			} else {
				enemies[targetIndex].x = heroes[cursor].x - xOffset;
				xMoving = false;
			}
			int dist = Math.abs(enemyPositions[targetIndex][0] - heroPositions[cursor][0]) + 12;
			int yStep = Math.abs(enemyPositions[targetIndex][1] - heroPositions[cursor][1] - 6) * speed / (dist == 0 ? 2 : dist);
			if (enemies[targetIndex].y > heroes[cursor].y - 6 + yStep) {
				enemies[targetIndex].y -= yStep;
			} else if (enemies[targetIndex].y < heroes[cursor].y - 6 - yStep) {
				enemies[targetIndex].y += yStep;
			} else {
				enemies[targetIndex].y = heroes[cursor].y - 6;
				yMoving = false;
			}
			if (xMoving == false && yMoving == false) {
				setState((byte) 11);
				enemies[targetIndex].setAction(3);
			}
			break;
		}
		case 11:
			if (enemies[targetIndex].hasSpecial) {
				if (!((Fighter) enemySpecials[targetIndex]).actionDone) {
					enemySpecials[targetIndex].x = heroPositions[cursor][0];
					enemySpecials[targetIndex].y = heroPositions[cursor][1];
					short frameLen = enemySpecials[targetIndex].anim.actions[0].frameCount;
					if (enemySpecials[targetIndex].frame < frameLen - 1) {
						if (enemySpecials[targetIndex].frameTick < 1) {
							enemySpecials[targetIndex].frameTick++;
						} else {
							enemySpecials[targetIndex].frameTick = 0;
							enemySpecials[targetIndex].frame++;
						}
					} else {
						enemySpecials[targetIndex].frame = 0;
						((Fighter) enemySpecials[targetIndex]).actionDone = true;
					}
				}
				if (((Fighter) enemies[targetIndex]).actionDone && ((Fighter) enemySpecials[targetIndex]).actionDone) {
					((Fighter) enemySpecials[targetIndex]).actionDone = false;
					setState((byte) 9);
				}
			} else if (((Fighter) enemies[targetIndex]).actionDone) {
				setState((byte) 9);
			}
			break;
		case 12: {
			int speed = 20;
			// Enemy return trip; the turn ends when the enemy is back on its anchor.
			if (enemies[targetIndex].x >= enemyPositions[targetIndex][0] + speed) {
				enemies[targetIndex].x -= speed;
			} else {
				enemies[targetIndex].x = enemyPositions[targetIndex][0];
			}
			int yStep = Math.abs(enemyPositions[targetIndex][1] - heroPositions[cursor][1]) * speed
					/ (heroPositions[cursor][0] - enemyPositions[targetIndex][0] - enemies[targetIndex].anim.width);
			if (enemies[targetIndex].y >= enemyPositions[targetIndex][1] + yStep) {
				enemies[targetIndex].y -= yStep;
			} else if (enemies[targetIndex].y <= enemyPositions[targetIndex][1] - yStep) {
				enemies[targetIndex].y += yStep;
			} else {
				enemies[targetIndex].y = enemyPositions[targetIndex][1];
			}
			if (enemies[targetIndex].x == enemyPositions[targetIndex][0] && enemies[targetIndex].y == enemyPositions[targetIndex][1]) {
				setState((byte) 0);
				enemyGauges[targetIndex] = 0;
				enemies[targetIndex].setAction(0);
			}
			break;
		}
		case 14:
			// blinkTimer cycles through 0..4.
			if (this.game.blinkTimer++ > 3) {
				this.game.blinkTimer = 0;
			}
			break;
		case 15:
			updateResult2();
			break;
		case 17:
			// The rage strike empties the actor's rage (column 5 of its role) and sets skipGauge
			// so the hit gives none back. The companion sprite loops until animFrame passes 9
			// before it may finish.
			GameCanvas.heroStats[heroes[targetIndex].roleId][5] = 0;
			this.skipGauge = true;
			if (heroes[targetIndex].hasSpecial) {
				if (!((Fighter) heroSpecials[targetIndex]).actionDone) {
					heroSpecials[targetIndex].x = enemyPositions[cursor][0];
					heroSpecials[targetIndex].y = enemyPositions[cursor][1] - 10;
					short frameLen = heroSpecials[targetIndex].anim.actions[0].frameCount;
					if (heroSpecials[targetIndex].frame < frameLen - 1) {
						if (heroSpecials[targetIndex].frameTick < 1) {
							heroSpecials[targetIndex].frameTick++;
						} else {
							heroSpecials[targetIndex].frameTick = 0;
							heroSpecials[targetIndex].frame++;
						}
					} else {
						heroSpecials[targetIndex].frame = 0;
						if (animFrame > 9) {
							((Fighter) heroSpecials[targetIndex]).actionDone = true;
						}
					}
				}
				if (((Fighter) heroes[targetIndex]).actionDone && ((Fighter) heroSpecials[targetIndex]).actionDone) {
					((Fighter) heroSpecials[targetIndex]).actionDone = false;
					setState((byte) 8);
				}
			} else if (((Fighter) heroes[targetIndex]).actionDone) {
				setState((byte) 8);
			}
			break;
		case 19: {
			// The ambusher runs toward the chosen enemy and stops 18 px lower than a hero would.
			int speed = 20;
			boolean xDone = false;
			boolean xMoving = true;
			boolean yMoving = true;
			int xOffset = enemies[cursor].anim.frames[0].bodyBox.width + ambusher.anim.frames[3].bodyBox.width;
			if (ambusher.x > enemies[cursor].x + xOffset + speed) {
				ambusher.x -= speed;
			} else if (ambusher.x < enemies[cursor].x + xOffset - speed) {
				ambusher.x += speed;
			} else {
				ambusher.x = enemies[cursor].x + xOffset;
				xMoving = false;
			}
			int dist = Math.abs(enemyPositions[cursor][0] - heroPositions[cursor][0]) + 12;
			int yStep = Math.abs(enemyPositions[cursor][1] - heroPositions[cursor][1] - 6) * speed / (dist == 0 ? 2 : dist);
			if (ambusher.y > enemies[cursor].y + 18 + yStep) {
				ambusher.y -= yStep;
			} else if (ambusher.y < enemies[cursor].y + 18 - yStep) {
				ambusher.y += yStep;
			} else {
				ambusher.y = enemies[cursor].y + 18;
				yMoving = false;
			}
			if (xMoving == false && yMoving == false) {
				setState((byte) 21);
				ambusher.setAction(3);
			}
			break;
		}
		case 20: {
			// The ambusher walks back to its starting anchor, then idle resumes.
			int speed = 20;
			if (ambusher.x <= heroPositions[cursor][0] - speed) {
				ambusher.x += speed;
			} else if (ambusher.x >= heroPositions[cursor][0] + speed) {
				ambusher.x -= speed;
			} else {
				ambusher.x = heroPositions[cursor][0];
			}
			int yStep = Math.abs(heroPositions[cursor][1] - enemyPositions[cursor][1]) * speed / (heroPositions[cursor][0] - enemyPositions[cursor][0]);
			if (ambusher.y >= heroPositions[cursor][1] + yStep) {
				ambusher.y -= yStep;
			} else if (ambusher.y <= heroPositions[cursor][1] - yStep) {
				ambusher.y += yStep;
			} else {
				ambusher.y = heroPositions[cursor][1];
			}
			if (ambusher.x == heroPositions[cursor][0] && ambusher.y == heroPositions[cursor][1]) {
				setState((byte) 0);
				ambusher.setAction(0);
			}
			break;
		}
		case 21:
			if (((Fighter) ambusher).actionDone) {
				setState((byte) 22);
			}
			break;
		case 22:
			// After frame 8 of the damage drain, the ambusher heads back.
			if (animFrame == 8) {
				setState((byte) 20);
				ambusher.setAction(2);
				if (!enemies[cursor].dead) {
					enemies[cursor].setAction(0);
				} else {
					enemies[cursor].setAction(6);
				}
			}
			break;
		case 23:
			cleanupBattle();
			break;
		case 24:
			advanceStage(this.stage);
			break;
		default:
			break;
		}
		// States 15, 23 and 24 freeze the fighters and animFrame; every other state advances them
		// on each update.
		if (state != 15 && state != 24 && state != 23) {
			for (int idx = 0; idx < heroes.length; idx++) {
				heroes[idx].update();
			}
			for (int idx = 0; idx < enemyCount; idx++) {
				enemies[idx].update();
			}
			ambusher.update();
			animFrame++;
		}
	}

	/**
	 * Percent applied to damage. Type 0 on either side is neutral. Type 1 attacking any other type
	 * gets 75, and type 7 gets 150. Otherwise one step above the defender gets 125, one step below
	 * gets 75, and hitting type 7 gets 75. Order matters: (2, 1) gives 125 but (1, 2) gives 75.
	 */
	int getTypeMultiplier(int attackType, int defendType) {
		if (attackType != 0 && defendType != 0) {
			if (attackType == 1 && defendType != 1) {
				return 75;
			}
			if (attackType == 7 && defendType != 7) {
				return 150;
			}
			if (attackType - defendType == 1) {
				return 125;
			}
			if (defendType - attackType == 1) {
				return 75;
			}
			return defendType == 7 && attackType != 7 ? 75 : 100;
		}
		return 100;
	}

	/**
	 * Kills every living enemy, marks the fight won and returns to state 0, where settling follows
	 * once the death animations finish.
	 */
	public void forceWin() {
		this.victory = true;
		this.battleEnded = true;
		for (int idx = 0; idx < this.enemyCount; idx++) {
			if (!this.enemies[idx].dead) {
				this.enemies[idx].dead = true;
				this.enemies[idx].setAction(6);
				this.aliveEnemies--;
			}
		}
		setState((byte) 0);
	}

	static {
		skillCount = 0;
		paused = false;
		namesZh = new String[] { "\u5f20\u5c0f\u76d2", "\u8389\u8389\u76d2", "\u4f55\u5c0f\u9177" };
		// Shared across battles; settleBattle empties it after copying its lines.
		pendingMessages = new SimpleList(3);
	}
}
