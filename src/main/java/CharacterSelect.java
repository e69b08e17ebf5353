/**
 * Static lookup tables for menus, tournaments, players, equipment and sprites. The whole class is
 * built in one static initializer, whose step order matters.
 */
public final class CharacterSelect {
    // Text ids shown for each screen; {-1} marks a screen without its own texts
    private static final short[][] screenTextIds;
    // Characters cycled through by each keypad key while typing a name
    private static char[][] keyChars;
    public static final int[] levelDeltas;
    // Per tournament: name text id, rounds, prize money for 1st/2nd/3rd place, then further settings
    public static final int[][] stageTable;
    // Per player: skill values followed by further attributes; column 6 is 0 for men and 1 for women
    private static int[][] playerStats;
    // Four equipment categories of ten items: name text id, five stat modifiers, price, required level
    private static int[][][] equipmentTable;
    private static int[] groupSizes;
    private static int[] cursorIndices;
    private boolean enabledFlag;
    private static short imageCounter;
    private static int firstImage;
    private static int imgWallpaper;
    private static int imgLogo;
    private static int imgBar;
    private static int imgArrows;
    private static int imgMen;
    private static int imgWomen;
    private static int imgTrophies;
    private static int imgManStill;
    private static int imgWomanStill;
    private static int imgPlayerAnimStart;
    public static final int IMG_PLAYER_ANIM_FIRST;
    public static final int IMG_MAN_BOTTOM_1;
    public static final int IMG_MAN_BOTTOM_4;
    public static final int IMG_MAN_TOP_1;
    public static final int IMG_MAN_TOP_4;
    public static final int IMG_WOMAN_BOTTOM_1;
    public static final int IMG_WOMAN_BOTTOM_4;
    public static final int IMG_WOMAN_TOP_1;
    public static final int IMG_WOMAN_TOP_4;
    public static final int IMG_NET;
    public static final int IMG_BALL;
    private static int imgUmpire;
    public static final int IMG_MESSAGES;
    public static final int IMG_SCORES;
    private static int imgScoreboard;
    public static final int IMAGE_COUNT;
    // Resource paths, indexed by the image constants above
    public static final String[] imagePaths;
    private static short frameCounter;
    private static int frameWallpaper;
    private static int frameLogo;
    private static int frameBarWide;
    private static int frameBar;
    private static int frameBarShifted;
    private static int frameArrowHorizontalFirst;
    private static int frameArrowHorizontalSecond;
    private static int frameArrowVerticalFirst;
    private static int frameArrowVerticalSecond;
    private static int frameMenFirst;
    private static int frameWomenFirst;
    private static int frameArrowLargeFirst;
    private static int frameTrophyLarge;
    private static int frameTrophySmallFirst;
    private static int frameTrophySmallSecond;
    private static int frameTrophySmallThird;
    private static int frameTrophySmallFourth;
    private static int frameManStill;
    private static int frameWomanStill;
    public static final int FRAME_NET;
    public static final int FRAME_BALL_FIRST;
    public static final int FRAME_BALL_SMALL;
    public static final int FRAME_UMPIRE;
    public static final int FRAME_UMPIRE_PART_1;
    public static final int FRAME_UMPIRE_PART_2;
    public static final int FRAME_MESSAGES_FIRST;
    public static final int FRAME_MESSAGES_NARROW;
    public static final int FRAME_SCORES_0;
    public static final int FRAME_SCORES_1;
    public static final int FRAME_SCORES_2;
    public static final int FRAME_SCORES_3;
    public static final int FRAME_SCORES_4;
    public static final int FRAME_SCORES_5;
    public static final int FRAME_SCORES_6;
    public static final int FRAME_SCORES_7;
    public static final int FRAME_SCORES_8;
    public static final int FRAME_SCORES_10;
    public static final int FRAME_SCORES_11;
    public static final int FRAME_SCORES_12;
    public static final int FRAME_SCORES_13;
    public static final int FRAME_SCORES_14;
    public static final int FRAME_SCORES_15;
    public static final int FRAME_SCORES_16;
    public static final int FRAME_SCORES_17;
    public static final int FRAME_SCORES_18;
    public static final int FRAME_SCORES_19;
    public static final int FRAME_SCOREBOARD;
    public static final int FRAME_SCOREBOARD_PART_1;
    public static final int FRAME_SCOREBOARD_PART_2;
    public static final int FRAME_COUNT;
    // Each frame: source x, source y, width, height, two offsets, image index
    public static final int[][] spriteFrames;
    public static final int[] rowOffsets;
    public static final int[] levelSizes;
    public static final int[] colorPalette;
    private static final int barHeight;
    private static final int barSpacing;

    static {
        int[] whiteColors = {16777215, 16777215};
        int[] spacings = {8, 8, 6, 2};
        // The row index is the screen number, 30 rows in all. Rows 11 and 13 repeat one id five
        // times, so every entry on those screens shows the same text.
        screenTextIds = new short[][]{
                {TextIds.textId0, TextIds.textId1, TextIds.textId2, TextIds.textId3, TextIds.textId4},
                {TextIds.textId0, TextIds.textId1, TextIds.textId2, TextIds.textId3, TextIds.textId4},
                {TextIds.textId16, TextIds.textId153, TextIds.textId18, TextIds.textId17, TextIds.textId19, TextIds.textId13},
                {TextIds.textId41, TextIds.textId44, TextIds.textId45, TextIds.textId46},
                {-1},
                {TextIds.textId20, TextIds.textId21, TextIds.textId22, TextIds.textId23, TextIds.textId24},
                {TextIds.textId30, TextIds.textId25},
                {TextIds.textId33, TextIds.textId34, TextIds.textId35, TextIds.textId31},
                {TextIds.textId29, TextIds.textId28},
                {TextIds.textId6},
                {TextIds.textId87, TextIds.textId88, TextIds.textId89, TextIds.textId90},
                {TextIds.textId23, TextIds.textId23, TextIds.textId23, TextIds.textId23, TextIds.textId23},
                {TextIds.textId87, TextIds.textId88, TextIds.textId89, TextIds.textId90, TextIds.textId94},
                {TextIds.textId24, TextIds.textId24, TextIds.textId24, TextIds.textId24, TextIds.textId24},
                {-1},
                {-1},
                {-1},
                {TextIds.textId73, TextIds.textId74, TextIds.textId75, TextIds.textId76, TextIds.textId77},
                {-1},
                {TextIds.textId29, TextIds.textId28},
                {-1},
                {-1},
                {-1},
                {TextIds.textId15, TextIds.textId30, TextIds.textId156, TextIds.textId157},
                {TextIds.textId32, TextIds.textId31},
                {TextIds.textId29, TextIds.textId28},
                {TextIds.textId29, TextIds.textId28},
                {-1},
                {TextIds.textId29, TextIds.textId28},
                {-1}};
        // The row index is the digit on the key. Uppercase letters come first, then lowercase,
        // then the digit itself, so repeated presses end on the digit. Keys 7 and 9 hold four
        // letters, and keys 0 and 1 hold only their digit.
        keyChars = new char[][]{
                {'0'},
                {'1'},
                {'A', 'B', 'C', 'a', 'b', 'c', '2'},
                {'D', 'E', 'F', 'd', 'e', 'f', '3'},
                {'G', 'H', 'I', 'g', 'h', 'i', '4'},
                {'J', 'K', 'L', 'j', 'k', 'l', '5'},
                {'M', 'N', 'O', 'm', 'n', 'o', '6'},
                {'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's', '7'},
                {'T', 'U', 'V', 't', 'u', 'v', '8'},
                {'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z', '9'}};
        int[] oddSteps = {1, 3, 5};
        levelDeltas = new int[]{-1, 6, 5, 4, 3, 2, 1, 0};
        // Each row holds rounds minus one non-negative entries starting at column 7, padded with
        // -1. For example, 3 rounds give two entries (10, 1) and 7 rounds give six. Prize money
        // always falls from 1st to 3rd place.
        stageTable = new int[][]{
                {TextIds.textId73, 3, 2000, 1000, 500, 0, 0, 10, 1, -1, -1, -1, -1},
                {TextIds.textId74, 3, 2500, 1300, 700, 1, 0, 10, 1, -1, -1, -1, -1},
                {TextIds.textId75, 4, 4000, 2000, 1500, 2, 1, 11, 2, 3, -1, -1, -1},
                {TextIds.textId76, 4, 5000, 2600, 1800, 3, 1, 11, 2, 3, -1, -1, -1},
                {TextIds.textId77, 4, 10000, 9000, 7500, 0, 2, 3, 4, 12, -1, -1, -1},
                {TextIds.textId78, 4, 13000, 9500, 8000, 1, 2, 3, 4, 12, -1, -1, -1},
                {TextIds.textId79, 5, 27000, 20000, 17000, 2, 3, 15, 5, 7, 8, -1, -1},
                {TextIds.textId80, 5, 45000, 37000, 23000, 3, 3, 15, 5, 7, 8, -1, -1},
                {TextIds.textId81, 5, 50000, 40000, 30000, 0, 3, 15, 5, 7, 8, -1, -1},
                {TextIds.textId82, 7, 100000, 80000, 60000, 1, 3, 15, 5, 7, 8, 19, 9}};
        // Rows 0 to 9 are men and rows 10 to 19 are women, matching column 6. Within each sex,
        // column 5 falls from 5 to 0 as the first five values rise.
        playerStats = new int[][]{
                {2, 2, 2, 2, 2, 5, 0, 1, 4, 3, 3, 0},
                {18, 4, 12, 7, 4, 5, 0, 2, 3, 2, 4, 1},
                {26, 15, 18, 24, 7, 4, 0, 3, 2, 1, 0, 0},
                {42, 26, 36, 26, 24, 3, 0, 4, 1, 0, 1, 0},
                {77, 7, 26, 42, 14, 2, 0, 0, 4, 4, 2, 2},
                {56, 26, 42, 50, 31, 2, 0, 1, 3, 3, 3, 2},
                {36, 64, 48, 62, 64, 1, 0, 2, 2, 2, 4, 0},
                {64, 50, 64, 56, 36, 1, 0, 3, 1, 1, 0, 0},
                {85, 36, 85, 34, 29, 1, 0, 4, 4, 0, 1, 2},
                {71, 53, 67, 56, 50, 0, 0, 0, 3, 4, 2, 0},
                {4, 13, 4, 7, 13, 5, 1, 1, 2, 1, 3, 2},
                {10, 18, 7, 13, 24, 4, 1, 2, 3, 0, 4, 0},
                {13, 36, 13, 21, 36, 3, 1, 3, 4, 4, 0, 0},
                {27, 42, 24, 24, 42, 3, 1, 4, 0, 3, 1, 2},
                {7, 77, 24, 42, 27, 2, 1, 0, 1, 2, 2, 1},
                {36, 50, 34, 29, 42, 2, 1, 1, 2, 1, 3, 0},
                {29, 50, 36, 36, 56, 2, 1, 2, 3, 0, 4, 0},
                {42, 56, 39, 53, 59, 1, 1, 3, 4, 4, 0, 2},
                {34, 85, 36, 42, 85, 0, 1, 4, 0, 3, 1, 0},
                {53, 71, 50, 53, 69, 0, 1, 0, 1, 2, 2, 0}};
        // Within each category, price and required level never decrease from one item to the next.
        // Modifiers may be negative, so equipping an item can lower a stat. In categories 1 to 3
        // the first item costs 0 and changes nothing. In category 0 the first item costs 2500.
        equipmentTable = new int[][][]{
                {
                        {TextIds.textId113, 0, 0, 0, 0, 0, 2500, 0},
                        {TextIds.textId114, 1, 1, 1, 1, 1, 5000, 0},
                        {TextIds.textId115, 0, 1, 2, 1, 0, 9000, 2},
                        {TextIds.textId116, 0, 1, 2, 0, 2, 10000, 2},
                        {TextIds.textId117, 1, -1, 1, 1, 2, 30000, 3},
                        {TextIds.textId118, 2, 0, 2, 0, 1, 30000, 3},
                        {TextIds.textId119, 0, 2, 1, 1, 2, 70000, 5},
                        {TextIds.textId120, -1, 2, 0, 2, 2, 75000, 5},
                        {TextIds.textId121, 2, -1, 3, 1, 0, 95000, 6},
                        {TextIds.textId122, 1, -1, 3, 1, 3, 100000, 6}},
                {
                        {TextIds.textId123, 0, 0, 0, 0, 0, 0, 0},
                        {TextIds.textId124, 0, 0, 0, 0, 1, 3000, 1},
                        {TextIds.textId125, 0, 0, 0, 1, 0, 3000, 1},
                        {TextIds.textId126, 0, 0, 1, 0, 0, 3000, 1},
                        {TextIds.textId127, -1, -1, 0, 0, 2, 9000, 2},
                        {TextIds.textId128, -1, -1, 0, 2, 0, 9000, 2},
                        {TextIds.textId129, -1, -1, 2, 0, 0, 9000, 2},
                        {TextIds.textId130, 0, 0, 0, 0, 2, 18000, 4},
                        {TextIds.textId131, 0, 0, 0, 2, 0, 18000, 4},
                        {TextIds.textId132, 0, 0, 2, 0, 0, 18000, 4}},
                {
                        {TextIds.textId133, 0, 0, 0, 0, 0, 0, 0},
                        {TextIds.textId134, -2, 3, 1, 0, 0, 30000, 1},
                        {TextIds.textId135, 3, -3, -2, 1, 0, 33000, 1},
                        {TextIds.textId136, 0, 0, 2, 3, 0, 35000, 1},
                        {TextIds.textId137, 2, 2, 2, 2, 2, 80000, 4},
                        {TextIds.textId138, 0, 3, 0, 1, 2, 83000, 4},
                        {TextIds.textId139, 3, 0, 1, 2, 0, 85000, 4},
                        {TextIds.textId140, -1, -1, 2, 5, 1, 200000, 7},
                        {TextIds.textId141, -2, 4, 3, 0, 1, 230000, 7},
                        {TextIds.textId142, 5, -2, 1, 2, 0, 250000, 7}},
                {
                        {TextIds.textId143, 0, 0, 0, 0, 0, 0, 0},
                        {TextIds.textId144, 0, 1, 2, 0, 0, 8000, 2},
                        {TextIds.textId145, 0, 2, 1, 0, 0, 8500, 2},
                        {TextIds.textId146, 1, 1, 1, 0, 0, 19000, 4},
                        {TextIds.textId147, -1, 3, 0, 0, 0, 20000, 4},
                        {TextIds.textId148, 1, 2, 1, 0, 0, 22000, 4},
                        {TextIds.textId149, -2, 3, 2, 0, 2, 70000, 5},
                        {TextIds.textId150, -1, 2, 4, 0, 2, 75000, 5},
                        {TextIds.textId151, 0, 4, 1, 0, 1, 110000, 6},
                        {TextIds.textId152, -1, 5, -1, -2, 2, 120000, 6}}};
        groupSizes = new int[]{1, 2, 3, 4, 5};
        cursorIndices = new int[]{9, 7, 12, 10};

        // Image indices into imagePaths
        imageCounter = 0;
        firstImage = 0;
        // Images are numbered sequentially. This order must match the order of paths in
        // imagePaths.
        imgWallpaper = imageCounter++;
        imgLogo = imageCounter++;
        imgBar = imageCounter++;
        imgArrows = imageCounter++;
        imgMen = imageCounter++;
        imgWomen = imageCounter++;
        imgTrophies = imageCounter++;
        imgManStill = imageCounter++;
        imgWomanStill = imageCounter++;
        // The player animation block starts at image 9. The same value is published as
        // IMG_PLAYER_ANIM_FIRST.
        imgPlayerAnimStart = imageCounter;
        IMG_PLAYER_ANIM_FIRST = imageCounter;
        IMG_MAN_BOTTOM_1 = imageCounter++;
        // Worked example: IMG_MAN_BOTTOM_1 is 9. The prefix increment gives 11 and the +1 gives
        // 12, which becomes IMG_MAN_BOTTOM_4. Indices 10 and 11 (ManBottom2 and 3) get no name of
        // their own, so they are reached as IMG_MAN_BOTTOM_1 + n.
        short manBottomLast = (short) (++imageCounter + 1);
        imageCounter = manBottomLast;
        // This moves the counter to 13, the first index of the next four-image block.
        imageCounter = (short) (manBottomLast + 1);
        IMG_MAN_BOTTOM_4 = manBottomLast;
        IMG_MAN_TOP_1 = imageCounter++;
        // The same pattern yields 13 to 16 for the man's top images.
        short manTopLast = (short) (++imageCounter + 1);
        imageCounter = manTopLast;
        imageCounter = (short) (manTopLast + 1);
        IMG_MAN_TOP_4 = manTopLast;
        IMG_WOMAN_BOTTOM_1 = imageCounter++;
        // The same pattern yields 17 to 20 for the woman's bottom images, then 21 to 24 for her
        // top images.
        short womanBottomLast = (short) (++imageCounter + 1);
        imageCounter = womanBottomLast;
        imageCounter = (short) (womanBottomLast + 1);
        IMG_WOMAN_BOTTOM_4 = womanBottomLast;
        IMG_WOMAN_TOP_1 = imageCounter++;
        short womanTopLast = (short) (++imageCounter + 1);
        imageCounter = womanTopLast;
        imageCounter = (short) (womanTopLast + 1);
        IMG_WOMAN_TOP_4 = womanTopLast;
        // These single images take 25 to 30.
        IMG_NET = imageCounter++;
        IMG_BALL = imageCounter++;
        imgUmpire = imageCounter++;
        IMG_MESSAGES = imageCounter++;
        IMG_SCORES = imageCounter++;
        imgScoreboard = imageCounter++;
        // This is 31, which must equal imagePaths.length.
        IMAGE_COUNT = imageCounter;
        // Each path must sit at the index its constant received above. Inserting an image means
        // updating both places.
        imagePaths = new String[]{"/gfx/Wallpaper.png", "/gfx/Logo.png", "/gfx/Bar.png", "/gfx/Arrows.png", "/gfx/Men.png",
                "/gfx/Women.png", "/gfx/Trophies.png", "/gfx/ManStill.png", "/gfx/WomanStill.png",
                "/gfx/ManBottom1.png", "/gfx/ManBottom2.png", "/gfx/ManBottom3.png", "/gfx/ManBottom4.png",
                "/gfx/ManTop1.png", "/gfx/ManTop2.png", "/gfx/ManTop3.png", "/gfx/ManTop4.png", "/gfx/WomanBottom1.png",
                "/gfx/WomanBottom2.png", "/gfx/WomanBottom3.png", "/gfx/WomanBottom4.png", "/gfx/WomanTop1.png",
                "/gfx/WomanTop2.png", "/gfx/WomanTop3.png", "/gfx/WomanTop4.png", "/gfx/Net_320x240.png",
                "/gfx/Ball.png", "/gfx/Umpire.png", "/gfx/Messages.png", "/gfx/Scores.png", "/gfx/Scoreboard.png"};

        // Frame indices into spriteFrames
        frameCounter = 0;
        // Frame 0 is reserved for the wallpaper, so counting starts at 1.
        frameCounter = (short) (0 + 1);
        frameWallpaper = 0;
        frameLogo = frameCounter++;
        frameBarWide = frameCounter++;
        frameBar = frameCounter++;
        frameBarShifted = frameCounter++;
        frameArrowHorizontalFirst = frameCounter++;
        frameArrowHorizontalSecond = frameCounter++;
        frameArrowVerticalFirst = frameCounter++;
        frameArrowVerticalSecond = frameCounter++;
        frameMenFirst = frameCounter++;
        // The prefix increment plus seven nested assignments, each adding one, plus a final +1
        // move from 10 to 19. This leaves frames 9 to 18 for the men: ten 40-pixel cells in two
        // rows of Men.png. Adding or removing a nested assignment shifts every later frame index.
        short womenFirstFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = womenFirstFrame;
        frameCounter = (short) (womenFirstFrame + 1);
        frameWomenFirst = womenFirstFrame;
        // The same count gives women frames 19 to 28. The large arrow starts at 29.
        short largeArrowFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = largeArrowFrame;
        frameCounter = (short) (largeArrowFrame + 1);
        frameArrowLargeFirst = largeArrowFrame;
        // Large arrows occupy 29 to 31. The large trophy starts at 32.
        short largeTrophyFrame = (short) (++frameCounter + 1);
        frameCounter = largeTrophyFrame;
        frameCounter = (short) (largeTrophyFrame + 1);
        frameTrophyLarge = largeTrophyFrame;
        // Frames 32 to 34 are three differently sized trophy cells. The small trophies start at
        // 35.
        short smallTrophyFrame = (short) (++frameCounter + 1);
        frameCounter = smallTrophyFrame;
        frameCounter = (short) (smallTrophyFrame + 1);
        frameTrophySmallFirst = smallTrophyFrame;
        // Small trophies take 35 to 38, the stills 39 and 40, and the net 41.
        frameTrophySmallSecond = frameCounter++;
        frameTrophySmallThird = frameCounter++;
        frameTrophySmallFourth = frameCounter++;
        frameManStill = frameCounter++;
        frameWomanStill = frameCounter++;
        FRAME_NET = frameCounter++;
        // Frames 42 to 45, one for each player animation image, have no names here. The first ball
        // frame is 46.
        short ballFrame = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter + 1)) + 1)) + 1);
        frameCounter = ballFrame;
        frameCounter = (short) (ballFrame + 1);
        FRAME_BALL_FIRST = ballFrame;
        // Frame 47 is skipped, so the small ball frame is 48.
        short smallBallFrame = (short) (frameCounter + 1);
        frameCounter = smallBallFrame;
        frameCounter = (short) (smallBallFrame + 1);
        FRAME_BALL_SMALL = smallBallFrame;
        // Frames 49 to 51 are further ball frames. The umpire frame is 52, followed by its two
        // parts at 53 and 54.
        short umpireFrame = (short) ((frameCounter = (short) (++frameCounter + 1)) + 1);
        frameCounter = umpireFrame;
        frameCounter = (short) (umpireFrame + 1);
        FRAME_UMPIRE = umpireFrame;
        FRAME_UMPIRE_PART_1 = frameCounter++;
        FRAME_UMPIRE_PART_2 = frameCounter++;
        FRAME_MESSAGES_FIRST = frameCounter++;
        // Frames 56 to 62 have no names of their own. The narrow message is 63, the 9-pixel-wide
        // cell.
        short narrowMessageFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter + 1))
                + 1)) + 1)) + 1)) + 1)) + 1);
        frameCounter = narrowMessageFrame;
        frameCounter = (short) (narrowMessageFrame + 1);
        FRAME_MESSAGES_NARROW = narrowMessageFrame;
        // Twenty nested assignments carry the counter from 64 to 86. So message frames 64 to 85
        // are reached only by offset from a named frame, and 86 is the first IMG_SCORES cell.
        short scoresFrame = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) ((frameCounter = (short) (++frameCounter
                + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1)) + 1))
                + 1)) + 1)) + 1);
        frameCounter = scoresFrame;
        frameCounter = (short) (scoresFrame + 1);
        FRAME_SCORES_0 = scoresFrame;
        FRAME_SCORES_1 = frameCounter++;
        FRAME_SCORES_2 = frameCounter++;
        FRAME_SCORES_3 = frameCounter++;
        FRAME_SCORES_4 = frameCounter++;
        FRAME_SCORES_5 = frameCounter++;
        FRAME_SCORES_6 = frameCounter++;
        FRAME_SCORES_7 = frameCounter++;
        FRAME_SCORES_8 = frameCounter++;
        // Frame 95 is skipped, so there is no FRAME_SCORES_9 and FRAME_SCORES_10 is 96.
        short scoresTenthFrame = (short) (frameCounter + 1);
        frameCounter = scoresTenthFrame;
        frameCounter = (short) (scoresTenthFrame + 1);
        FRAME_SCORES_10 = scoresTenthFrame;
        FRAME_SCORES_11 = frameCounter++;
        FRAME_SCORES_12 = frameCounter++;
        FRAME_SCORES_13 = frameCounter++;
        FRAME_SCORES_14 = frameCounter++;
        FRAME_SCORES_15 = frameCounter++;
        FRAME_SCORES_16 = frameCounter++;
        FRAME_SCORES_17 = frameCounter++;
        FRAME_SCORES_18 = frameCounter++;
        FRAME_SCORES_19 = frameCounter++;
        // The scoreboard and its two parts take 106 to 108.
        FRAME_SCOREBOARD = frameCounter++;
        FRAME_SCOREBOARD_PART_1 = frameCounter++;
        FRAME_SCOREBOARD_PART_2 = frameCounter++;
        // This is 109, which must equal spriteFrames.length.
        FRAME_COUNT = frameCounter++;
        // The row index is the frame number, so rows must stay in step with the counters above.
        // The last column refers to image indices, which is why images are numbered first.
        spriteFrames = new int[][]{
                {0, 0, 120, 120, 0, 0, imgWallpaper},
                {0, 0, 230, 85, 0, 0, imgLogo},
                {0, 0, 172, 26, 0, 0, imgBar},
                {0, 0, 156, 26, 0, 0, imgBar},
                {16, 0, 156, 26, 0, 0, imgBar},
                {13, 0, 7, 13, 0, 0, imgArrows},
                {20, 0, 7, 13, 0, 0, imgArrows},
                {0, 0, 13, 7, 0, 0, imgArrows},
                {0, 7, 13, 7, 0, 0, imgArrows},
                {0, 0, 40, 40, 0, 0, imgMen},
                {40, 0, 40, 40, 0, 0, imgMen},
                {80, 0, 40, 40, 0, 0, imgMen},
                {120, 0, 40, 40, 0, 0, imgMen},
                {160, 0, 40, 40, 0, 0, imgMen},
                {0, 40, 40, 40, 0, 0, imgMen},
                {40, 40, 40, 40, 0, 0, imgMen},
                {80, 40, 40, 40, 0, 0, imgMen},
                {120, 40, 40, 40, 0, 0, imgMen},
                {160, 40, 40, 40, 0, 0, imgMen},
                {0, 0, 40, 40, 0, 0, imgWomen},
                {40, 0, 40, 40, 0, 0, imgWomen},
                {80, 0, 40, 40, 0, 0, imgWomen},
                {120, 0, 40, 40, 0, 0, imgWomen},
                {160, 0, 40, 40, 0, 0, imgWomen},
                {0, 40, 40, 40, 0, 0, imgWomen},
                {40, 40, 40, 40, 0, 0, imgWomen},
                {80, 40, 40, 40, 0, 0, imgWomen},
                {120, 40, 40, 40, 0, 0, imgWomen},
                {160, 40, 40, 40, 0, 0, imgWomen},
                {0, 13, 19, 15, 0, 0, imgArrows},
                {19, 13, 19, 15, 0, 0, imgArrows},
                {38, 13, 19, 15, 0, 0, imgArrows},
                {0, 0, 48, 55, 0, 0, imgTrophies},
                {48, 0, 42, 55, 0, 0, imgTrophies},
                {0, 55, 54, 40, 0, 0, imgTrophies},
                {54, 55, 16, 16, 0, 0, imgTrophies},
                {70, 55, 16, 16, 0, 0, imgTrophies},
                {54, 71, 16, 16, 0, 0, imgTrophies},
                {70, 71, 16, 16, 0, 0, imgTrophies},
                {0, 0, 23, 36, 0, 0, imgManStill},
                {0, 0, 22, 36, 0, 0, imgWomanStill},
                {0, 0, 177, 21, 0, 0, IMG_NET},
                {0, 0, 58, 70, 0, 0, IMG_MAN_BOTTOM_1},
                {0, 0, 46, 59, 0, 0, IMG_MAN_TOP_1},
                {0, 0, 58, 70, 0, 0, IMG_WOMAN_BOTTOM_1},
                {0, 0, 46, 59, 0, 0, IMG_WOMAN_TOP_1},
                {0, 0, 5, 5, 0, 0, IMG_BALL},
                {5, 0, 5, 5, 0, 0, IMG_BALL},
                {0, 5, 4, 4, 0, 0, IMG_BALL},
                {4, 5, 5, 5, 0, 0, IMG_BALL},
                {9, 5, 7, 7, 0, 0, IMG_BALL},
                {0, 10, 8, 7, 0, 0, IMG_BALL},
                {0, 0, 46, 88, 0, 0, imgUmpire},
                {0, 88, 18, 20, 0, 0, imgUmpire},
                {18, 88, 18, 20, 0, 0, imgUmpire},
                {0, 0, 22, 23, 0, 1, IMG_MESSAGES},
                {22, 0, 21, 23, 0, 1, IMG_MESSAGES},
                {43, 0, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 0, 64, 32, 0, 0, IMG_MESSAGES},
                {0, 23, 21, 22, 0, 2, IMG_MESSAGES},
                {21, 23, 20, 22, 0, 2, IMG_MESSAGES},
                {0, 128, 64, 32, 0, 0, IMG_MESSAGES},
                {63, 23, 22, 22, 0, 2, IMG_MESSAGES},
                {111, 68, 9, 22, 0, 2, IMG_MESSAGES},
                {85, 23, 17, 22, 0, 2, IMG_MESSAGES},
                {84, 91, 23, 22, 0, 1, IMG_MESSAGES},
                {0, 192, 128, 32, 0, 0, IMG_MESSAGES},
                {0, 96, 64, 32, 0, 0, IMG_MESSAGES},
                {0, 45, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 224, 64, 32, 0, 0, IMG_MESSAGES},
                {43, 45, 21, 23, 0, 1, IMG_MESSAGES},
                {0, 0, 0, 0, 0, 0, IMG_MESSAGES},
                {0, 64, 64, 32, 0, 0, IMG_MESSAGES},
                {86, 45, 20, 23, 0, 1, IMG_MESSAGES},
                {102, 23, 19, 23, 0, 1, IMG_MESSAGES},
                {0, 68, 20, 23, 0, 1, IMG_MESSAGES},
                {20, 68, 20, 23, 0, 1, IMG_MESSAGES},
                {0, 160, 128, 32, 0, 0, IMG_MESSAGES},
                {0, 0, 0, 0, 0, 0, IMG_MESSAGES},
                {68, 68, 21, 23, 0, 0, IMG_MESSAGES},
                {89, 68, 22, 23, 0, 1, IMG_MESSAGES},
                {0, 91, 20, 30, 0, -6, IMG_MESSAGES},
                {20, 91, 22, 30, 0, -6, IMG_MESSAGES},
                {42, 91, 20, 28, 0, -3, IMG_MESSAGES},
                {62, 91, 22, 30, 0, -5, IMG_MESSAGES},
                {84, 113, 6, 6, 0, 18, IMG_MESSAGES},
                {0, 0, 20, 30, 0, 0, IMG_SCORES},
                {20, 0, 15, 30, 0, 0, IMG_SCORES},
                {35, 0, 19, 30, 0, 0, IMG_SCORES},
                {54, 0, 22, 30, 0, 0, IMG_SCORES},
                {76, 0, 21, 30, 0, 0, IMG_SCORES},
                {0, 30, 50, 25, 0, 5, IMG_SCORES},
                {19, 30, 19, 25, 0, 5, IMG_SCORES},
                {0, 55, 16, 21, 0, 9, IMG_SCORES},
                {55, 30, 19, 25, 0, 5, IMG_SCORES},
                {63, 55, 15, 21, 0, 9, IMG_SCORES},
                {38, 31, 17, 24, 0, 9, IMG_SCORES},
                {87, 30, 11, 25, 0, 5, IMG_SCORES},
                {97, 0, 12, 25, 0, 5, IMG_SCORES},
                {16, 55, 18, 21, 0, 9, IMG_SCORES},
                {34, 55, 15, 21, 0, 9, IMG_SCORES},
                {49, 55, 14, 21, 0, 9, IMG_SCORES},
                {74, 31, 13, 24, 0, 6, IMG_SCORES},
                {78, 55, 16, 21, 0, 9, IMG_SCORES},
                {98, 48, 8, 7, 0, 23, IMG_SCORES},
                {94, 63, 15, 8, 0, 15, IMG_SCORES},
                {0, 0, 206, 78, 0, 0, imgScoreboard},
                {0, 78, 23, 24, 0, 0, imgScoreboard},
                {24, 78, 23, 24, 0, 0, imgScoreboard}};
        rowOffsets = new int[]{113, 145, 177};
        levelSizes = new int[]{18, 50};
        colorPalette = new int[]{1277, 5781, 6415, 4465, 4185, 4052, 3446, 3137, 3584, 1222, 6083, 6076, 4465, 4185, 4193, 4272,
                2379, 3584};
        // Reads the wide bar height, 26, so it must run after spriteFrames is built. barSpacing is
        // then 29.
        barHeight = spriteFrames[frameBarWide][3];
        barSpacing = 3 + barHeight;
    }
}
