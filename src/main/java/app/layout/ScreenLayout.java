/*
 * Holds the game's screen layout as static integer tables, plus label strings read from Android
 * resources. The tables are fixed when the class loads. The label fields are assigned only by the
 * constructor, so they stay null until a ScreenLayout is built, and each later construction
 * overwrites them for every reader. Nothing here checks the numbers, so each table's meaning and
 * expected length rest with the code that indexes it.
 */
package app.layout;

import android.content.res.Resources;

import com.game.wifipickred.R;

public class ScreenLayout {

  /**
   * These label fields are static, so every instance and caller shares one copy; reading them
   * before the first construction yields null.
   */
  public static String[] cardText;
  public static String nameLabel;
  public static String joinLabel;
  public static String quitLabel;
  public static String aiName;
  public static String setupLabel;
  public static String pointCountLabel;
  public static String[] standingLabels;

  /**
   * Final fixes only the array reference: the elements of this and every table below can still be
   * changed at run time, and any such change is seen by all users.
   */
  public static final int[] pickerBounds = { 101, 4 };
  public static final int[] listBounds = { 50, 360 };
  public static final int[] headerBounds = { 0, 0, 300, 300 };
  public static final int[] panelBounds = { 5, 60, 290, 230 };
  public static final int[] buttonSize = { 390, 360 };
  public static final int[] titleBounds = { 50, 75, 210, 10 };
  public static final int[] screenSize = { 1040, 620 };
  public static final int[] tableSize = { 390, 620 };
  public static final int[] boardSize = { 750, 410 };
  public static final int[] cardSize = { 390, 490 };

  public static final int[] panelSize = { 680, 376 };

  /**
   * Holds 52 consecutive values, 18 through 69; idRangeA continues the run with 70 through 121,
   * also 52 entries, so the two ranges never overlap.
   */
  public static final int[] idRangeB = {
    18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
    28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
    38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
    48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
    58, 59, 60, 61, 62, 63, 64, 65, 66, 67,
    68, 69
  };
  public static final int[] idRangeA = {
    70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
    80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
    90, 91, 92, 93, 94, 95, 96, 97, 98, 99,
    100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
    110, 111, 112, 113, 114, 115, 116, 117, 118, 119,
    120, 121
  };
  /**
   * Holds 13 entries, each of 0 through 12 exactly once, counting down from 8 to 0 and then up
   * from 9 to 12.
   */
  public static final int[] pairRanks = {
    8, 7, 6, 5, 4, 3, 2, 1, 0, 9,
    10, 11, 12
  };
  /**
   * Holds 52 entries, nonzero only at indices 13 through 38; an index outside 0 to 51 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] valueTable = {
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 10, 2, 3, 4, 5, 6, 7,
    8, 9, 10, 10, 10, 10, 10, 2, 3, 4,
    5, 6, 7, 8, 9, 10, 10, 10, 10, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0
  };

  /**
   * Holds the same values as sideSize, but they are separate arrays, so editing one leaves the
   * other unchanged.
   */
  public static final int[] popupSize = { 50, 69 };

  /**
   * Holds eight entries, descending one step at a time from 42 to 35.
   */
  public static final int[] rankIds = {
    42, 41, 40, 39, 38, 37, 36, 35,
  };

  /**
   * Holds the same values as sizeRate, again as a separate array.
   */
  public static final int[] rateSize = { 72, 5 };
  public static final int[] endSize = { 1015, 570 };
  public static final int[] shareBounds = { 0, 0, 250, 100 };
  public static final int[] ruleSize = { 350, 690 };
  public static final int[] tipSize = { 120, 128 };
  public static final int[] tipBounds = { 0, 0, 250, 100 };
  public static final int[] menuItemC = { 635, 640 };
  public static final int[] menuItemB = { 975, 640 };
  public static final int[] menuItemA = { 805, 640 };

  /**
   * Holds 18 entries in an uneven order, so any code that indexes by position depends on this
   * exact order.
   */
  public static final int[] cardIds = {
      147, 148, 149, 142, 150, 151, 152,
      153, 154, 155, 156, 144,
      157, 145, 143, 146,
      158, 159,
  };

  public static final int[] typeIds = {
    280,
    30,
    90,
    120,
    140,
    330,
    95,
  };

  public static final int[] colorIds = {
    118, 145, 140
  };

  public static final int[] soundIds = { 220, 80, 140 };

  public static final int[] shuffleSize = { 365, 610 };

  public static final int[] stripBounds = { 9, 45, 140, 20 };

  /**
   * Four {x, y} rows share x 70, with y stepping by 140: 30, 170, 310, 450.
   */
  public static final int[][] tabPositions = {
    { 70, 30 }, { 70, 170 }, { 70, 310 }, { 70, 450 },
  };

  public static final int[] labelSize = { 270, 50 };
  public static final int[] keyPos = { 76, 108 };

  public static final int[] deckSize = { 573, 230 };

  public static final int[] discardSize = { 592, 270 };

  public static final int[] menuPos = { 80, 220 };
  public static final int[] splashBounds = { 0, 0, 1280, 500 };

  public static final int[][] slotPositions = {
    { 266, 170 }, { 429, 170 }, { 702, 170 }, { 865, 170 },
  };
  /**
   * Holds the same values as deckSize; trickSize likewise equals discardSize, each pair being
   * separate arrays.
   */
  public static final int[] tableCenter = { 573, 230 };
  /**
   * Four {x, y} rows, in the same two-int form as slotPositions.
   */
  public static final int[][] seatPositions = {
    { 573, 400 }, { 115, 230 }, { 573, 50 }, { 1019, 230 },
  };
  public static final int[] sideSize = { 50, 69 };
  public static final int[] trickSize = { 592, 270 };

  /**
   * Holds five entries, unlike the four-entry bounds tables, so code reading it must expect the
   * extra value.
   */
  public static final int[] rankBounds = { 20, 516, 1090, 500, 160 };
  public static final int[] frameBounds = { 0, 0, 153, 216 };
  /**
   * Seven sizes step down by 4, from 52 to 28.
   */
  public static final int[] fontSizes = { 52, 48, 44, 40, 36, 32, 28 };
  /**
   * Three rows; pileOffsets2 keeps the same x values and the middle row's y, changing only the
   * outer rows' y from 180 to 330.
   */
  public static final int[][] pileOffsets = {
    { 15, 180 }, { 650, 12 }, { 1170, 180 },
  };
  public static final int[][] pileOffsets2 = {
    { 15, 330 }, { 770, 12 }, { 1170, 330 },
  };
  public static final int[][] rowPositions = {
    { 10, 6 }, { 400, 6 }, { 1028, 6 },
  };

  public static final int[] fullBoardBounds = { 5, 5, 510, 742 };
  public final static int[] backPos = { 17, 618 };

  public static final int[] boardBounds = { 5, 5, 510, 570 };
  public static final int[] gameBounds = { 100, 330, 1080, 360 };
  public static final int[] logoPos = { 95, 240 };

  public static final int[] botPos = { 990, 515 };
  /**
   * Holds the same values as botPos, as a separate array.
   */
  public static final int[] opponentPos = { 990, 515 };
  public static final int[] playerPos = { 140, 515 };
  public static final int[] avatar2Bounds = { 0, 0, 150, 150 };
  public static final int[] avatarBounds = { 0, 0, 150, 150 };
  public static final int[] dotBounds = { 0, 0, 100, 100 };
  public static final int[] speedSize = { 1150, 35 };
  public static final int[] boxBounds = { 0, 0, 500, 100 };
  public static final int[] bannerSize = { 700, 170 };
  public static final int[] chipBounds = { 0, 0, 230, 100 };
  public static final int[] coinBounds = { 0, 0, 230, 100 };
  public static final int[] messageSize = { 600, 50 };
  public static final int[] timerSize = { 330, 35 };
  public static final int[] hintSize = { 60, 35 };
  public static final int[] canvasSize = { 1270, 710 };

  public static final int[] menuSize = { 915, 360 };

  public static final int[] rulesBounds = { 0, 0, 350, 100 };
  public static final int[] menuBounds = { 0, 0, 350, 100 };
  public static final int[] dialogSize = { 915, 500 };

  public static final int[] iconBounds = { 0, 0, 100, 115 };

  public static final int[] quitBounds = { 0, 0, 230, 100 };
  public static final int[] infoBounds = { 0, 0, 490, 100 };
  public static final int[] scoreBounds = { 0, 0, 490, 100 };
  public static final int[] pausedBounds = { 0, 0, 490, 100 };

  public static final int[] sizeRate = { 72, 5 };

  /**
   * Each row holds three ints and the first is 17 throughout; tileLevels uses 18 and bonusTiles 19
   * as that leading value.
   */
  public static final int[][] cardTiles = {
    { 17, 670, 60 }, { 17, 825, 60 }, { 17, 1010, 60 }, { 17, 1200, 60 },
    { 17, 670, 190 }, { 17, 870, 190 }, { 17, 1070, 190 },
  };

  public static final int[][] tileLevels = {
    { 18, 670, 120 }, { 18, 825, 120 }, { 18, 1010, 120 }, { 18, 1200, 120 },
  };

  public static final int[][] bonusTiles = {
    { 19, 670, 250 }, { 19, 870, 250 }, { 19, 970, 250 }, { 19, 1070, 250 }, { 19, 1170, 250 },
  };

  public static final int[] scoreSteps = { 5, 50, 98, 146, 90, 120 };

  /**
   * Holds a negative entry, as does dropOffset, so users of these tables cannot assume values are
   * non-negative.
   */
  public static final int[] shakeOffset = { 20, -20 };
  public static final int[] arrowOffset = { 20, 90 };

  public static final int[] dotSize = { 0, 0, 50, 50 };
  public static final int[] lampBounds = { 0, 0, 90, 120 };

  public static final int[] dropSize = { 45, 60 };
  public static final int[] swipeOffsets = { 0, 80, 40 };

  public static final int[] dropOffset = { 0, -60 };

  /**
   * Kept so that getString can still look up ids after construction.
   */
  public Resources resources;

  // loads the localized labels into the static fields
  public ScreenLayout(Resources resources) {
    this.resources = resources;
    // An unknown id makes the resource lookup throw Resources.NotFoundException, leaving the
    // fields assigned so far set and the rest unchanged.
    nameLabel = getString(R.string.name);
    joinLabel = getString(R.string.join);
    quitLabel = getString(R.string.quit);
    aiName = getString(R.string.ai_name);
    // The lengths of standingLabels and cardText are whatever the resource arrays define; no
    // length is checked here.
    standingLabels = this.resources.getStringArray(R.array.standing);
    cardText = this.resources.getStringArray(R.array.card_text);
    pointCountLabel = getString(R.string.point_count_text);
    setupLabel = getString(R.string.setup_text);
  }

  public String getString(int id) {
    return resources.getString(id);
  }

}
