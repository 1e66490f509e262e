package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable
{   boolean paused = false;
 /**
  * Plain style (0) at small size (8) in the system face.
  */
 public static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,0,8);
 
 TextLabel currentScene;
 
 Thread gameThread;
 byte[] cEquip=new byte[]{-1,-1,-1,-1,-1};
 static byte currentTab;
 static int timer;
 static int checksumB = -2013265920;
 static int baseValue = 50;
 int cursor;
 int charIndex2;
 boolean animating;
 static Hero heroActor;
 static Vector heroes=new Vector(3);
 static String[] itemNames;
 static String[] itemDescriptions;
 static int[][] heroStats=new int[3][9];
 static long[][] expNeeded=new long[3][2];
 int coins;
 byte dirFacing;
 /**
  * Rows are heroes and columns are slots. A value indexes itemNames and itemDescriptions, and -1
  * means the slot is empty.
  */
 static byte equipTable[][]=new byte[3][6];
 byte[] armorList;
 static int[] armLevel;
 FightScene audioPlayer;
 Image backgroundImage2;
 Image[] classIcons;
 Image[] digitImages;
 Image digitImage;
 Image enemyImage;
 Image armorImage;
 Image bulletImage;
 Image arrowImage2;
 Image iconImage;
 Image backImage;
 /**
  * Packed 0xRRGGBB colours indexed by drawFrame's colorIndex. Entries 1 to 3 colour the per-hero
  * boxes, 4 the inner panels and 5 the portrait and icon boxes.
  */
 static int[] colorPalette ={
   0x00AECFEE,
   0x00C4874D,
   0x00FFCC33,
   0x00FE9900,
   0x00F0F9A2,
   0x00FFFFFF};
 static int margin=15;
 static int panelTop=65;
 static int bottomEdge=240;
 static int blinkState=0;
 boolean equipArmorMode;
 boolean isSkillMode;
 MenuPanel equipPanel;
 MenuPanel equipMenu;
 TextLabel descPanel;
 public static String[] accessoryNames;
 public static String[] activeAltDetails;
 int lastSelection;
 /**
  * Draws a bordered box. Edge tiles come from the second tile row of the image (y = tileSize) and
  * corner tiles from row 0, both in column tileSize*colorIndex. The fill uses
  * colorSet[colorIndex], so the tile column and fill colour stay matched.
  */
 public static void drawFrame(Graphics graphics, Image image, int tileSize, int x, final int y,
   final int width, final int height, int colorIndex, final int[] colorSet) {
  // The clip is still set to this frame on return, so anything drawn next is cut to it unless it
  // sets its own clip.
  graphics.setClip(x, y, width, height);
  graphics.setColor(colorSet[colorIndex]);
  // The fill is two overlapping rectangles forming a cross. This leaves the four corner squares
  // for the corner tiles, so no solid fill shows behind any transparent pixels in those tiles.
  graphics.fillRect(x, y + tileSize, width, height - 2 * tileSize);
  graphics.fillRect(x + tileSize, y, width - 2 * tileSize, height);
  // Edge tiles start one tile in and repeat width/tileSize - 1 times. For width 220 and tileSize 8
  // that is 26 tiles ending at x+216, which overlaps the right corner at x+212. The corners are
  // drawn last so they cover that overlap.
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
  // Rows are 50 + margin = 65 px apart; with panelTop 65 and margin 15, row 2 starts at y = 210.
  // heroStats and expNeeded have three rows, so heroes must hold at most three entries, and
  // digitImages and classIcons need at least as many.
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
   // drawNumber returns the drawn width, which places the separator image and the second number
   // right after the first. Each pair reads as value then maximum, above its bar.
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
   // This third pair and its bar use a fixed maximum of 100.
   drawNumber(graphics, digitImage, 100L, 170 + numberWidth3 + enemyImage.getWidth(),
     panelTop + margin + i * (50 + margin) + 35, 0x3);
   drawProgressBar(graphics, heroStats[i][5], 100, 160, panelTop + margin + i * (50 + margin) + 43, 60, 4,
     8847104, 56111);
   if ( heroActor.effect.count!=0){
   final Hero member=(Hero)heroes.elementAt(i);
   member.effect.draw(graphics, 60, panelTop + margin + i * (50 + margin) + 25);
   }
  }
  // With panelTop 65 and bottomEdge 240, the coin line sits at y = 305 minus the image height.
  DrawUtil.drawImage(graphics, backImage, 10, panelTop + bottomEdge-backImage.getHeight()-5, 0);
  drawNumber(graphics, digitImage,coins,15+backImage.getWidth(),panelTop+bottomEdge-backImage.getHeight(),6);
 }
 
 public void drawHeroCards(Graphics graphics) {
  for (int i = 0; i < heroes.size(); ++i) {
   // Cards are 75 px apart, starting at margin.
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
   // The outline surrounds column dirFacing at x = 8 + 75*dirFacing. The clip's 75 px width ends
   // exactly at the outer edge of the right bar (80 + 3).
   graphics.setClip(8 + dirFacing * 75, panelTop + 28, 75, 149);
   // blinkState flips on every paint, so the outline alternates between 0xFFCC33 and white once
   // per repaint. It is static and shared by the hero, magic and item panels.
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
  equipPanel.drawItems(graphics, true);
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
  // Draws one 16 px bullet icon per equip slot, cut from successive 16 px rows of bulletImage and
  // spaced by the menu's cell height.
  for (int i = 0; i < 5; ++i) {
   DrawUtil.drawRegion(graphics, bulletImage, 0, 0 + i * 16, 15, 16, 0, 130, panelTop + 113 + i * equipMenu.cellHeight);
  }
  equipMenu.drawItems(graphics, false);
  if (!equipArmorMode) {
   // lastSelection caches the cursor, so the description label and the item list are rebuilt only
   // when the selection moves, not on every frame.
   if (lastSelection != equipMenu.cursor) {
    String string;
    // -1 in equipTable marks an empty slot.
    if (equipTable[dirFacing][equipMenu.cursor] == -1) {
     string = "无装备描述";
     currentScene = new TextLabel(string, 90, 65,smallFont.getHeight(), 1, smallFont);
    }
    else {
     string = itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
     currentScene = new TextLabel(string, 90, 90,smallFont.getHeight(), 1, smallFont);
    }
    armorList = findArmorIndexes(equipMenu.cursor);
    if (armorList == null) {
     final String[] menuItems = new String[1];
     menuItems[0] = "卸下装备";
     equipPanel.setup(null, menuItems, 24, panelTop + 22, 4, 1, 75, 2);
    }
    else {
     // Entry 0 is always the unequip choice and entry k+1 is armorList[k], which is why armor mode
     // reads armorList[cursor - 1].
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
   // Cursor 0 is the unequip entry, so it gets the placeholder text, as an empty list does.
   if (armorList == null || equipPanel.cursor == 0) {
    final String string = "无装备描述";
    currentScene = new TextLabel(string, 90, 65,smallFont.getHeight(), 1, smallFont);
   }
   else {
    final String string = itemDescriptions[armorList[equipPanel.cursor - 1]];
    currentScene = new TextLabel(string, 90, 90, smallFont.getHeight(), 1, smallFont);
   }
   lastSelection = equipPanel.cursor;
  }
  // currentScene is drawn even when nothing was rebuilt, so it must already exist when this panel
  // is painted with an unchanged cursor.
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
   // This is the hero card outline shortened to 79 px to fit the 75 px boxes; the bottom bar lands
   // at panelTop + 88.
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
  equipPanel.drawItems(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   final byte skillId=audioPlayer.roleSkills[dirFacing][equipPanel.cursor];
   // -1 marks an empty skill slot.
   if (skillId == -1) {
    final String string = "没有魔法 当然没有描述了";
    currentScene = new TextLabel(string, 100, 90,smallFont.getHeight(), 1, smallFont);
   }
   else {
    // setText reuses the existing label, so currentScene must not be null here.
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
  equipPanel.drawItems(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   // The description is looked up through this list, so equipPanel.cursor must stay below its
   // length.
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
  // The box is sized to a four-character label plus 50 px of padding.
  drawFrame(graphics, backgroundImage2, 8, 70, panelTop + 35, GameCanvas.smallFont
    .stringWidth("四个字的") + 50, equipPanel.getHeight() + 5, 4, colorPalette);
  equipPanel.drawItems(graphics, false);
 }
 
 public void drawTabPanel(Graphics graphics) {
  drawFrame(graphics, backgroundImage2, 8, 15, panelTop + 40, 104, equipPanel.getHeight() + 8, 4, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 125, panelTop + 25, 110, 170, 4, colorPalette);
  drawFrame(graphics, backgroundImage2, 8, 20, panelTop + 25, 90, 20, 4, colorPalette);
  graphics.setClip(20, panelTop + 26, 90, 20);
  // isSkillMode picks which half of the tab strip is highlighted and which text array feeds the
  // description.
  if (!isSkillMode) {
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
  equipPanel.drawItems(graphics, true);
  if (lastSelection != equipPanel.cursor) {
   if (!isSkillMode) {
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
 
 
    
}
