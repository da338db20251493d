/**
 * Each static field holds its value for as long as the class stays loaded, so a new game starts
 * with whatever the last one left unless it is reset.
 */
final public class GameData {

    public static int screenWidth = 200;
    public static int screenHeight = 200;
    public static int timer = 300;
    public static int lives = 3;
    public static int level = 1;
    public static int stage = 0;

    /**
     * Nine counters, all zero at start.
     */
    public static int[] slotCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Instance fields like this one belong to each GameData object, unlike the shared statics.
     */
    public int zoneIndex;
    /**
     * Sixteen rows of seven ints each; keep every row the same length.
     */
    public static final int[][] ITEM_DATA = {
        {5, 0, 0, 0, 0, -10, 1},
        {10, 0, 0, 0, 0, -15, 2},
        {2, 0, 0, -20, 0, 0, 3},
        {10, 0, 0, 0, 0, -25, 1},
        {15, 0, -3, 0, 0, 0, 4},
        {20, 0, 0, 0, 0, -15, 1},
        {20, 0, 0, -20, 0, -30, 1},
        {1000, 0, 0, 0, 0, -40, 100},
        {0, -50, 0, 0, 0, 0, 1},
        {25, 0, 0, -30, 0, -35, 4},
        {20, 0, 5, 0, -30, 0, 1},
        {0, -50, -50, 0, 0, 0, 3},
        {50, 0, -30, 0, 0, -50, 8},
        {40, 0, 0, 5, 0, -30, 1},
        {0, -100, 0, 0, 0, 0, 1},
        {3500, 0, 0, -30, 0, 0, 210}
    };

    
    public static int goldCount;
    public static int bonus;

    public static long startTime;
    public static int hiScore;
    public static int score;
    public static int fuel;
    public static int experience;

    public static int enemyCount;
    public static int difficulty;
    public static long totalTime;

    public static int attackPower;
    public static int itemCount;

    public static boolean paused;
    public static boolean soundOn;
    public static boolean muted = false;
    public static int quantity;
    public static boolean upgraded = false;
    public static int frameCount;
    public int gold;
    public boolean isActive;
    public boolean selected;
    public int state;
    public boolean finished;
    public long timestamp;
    public int position;
    public int frame;
}
