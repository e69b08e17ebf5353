/**
 * Drives one fighter, human or computer. Each tick it gathers intents, moves, then runs the state
 * machine that serves, swings and dives through the shared Projectile.
 */
public final class FighterAi {
    /**
     * Court X of the fighter. Movement keeps the non-mirrored fighter within about ±3456. The
     * check comes before the step, so one step can pass the limit. The mirrored fighter has no X
     * limit in this class.
     */
    public int positionX;
    /**
     * Court Z. The mirrored fighter lives on the positive side, starting at 7488, and the other on
     * the negative side, starting at -7488. The signs of every aim and offset in this class flip
     * with mirrored.
     */
    public int positionZ;
    /**
     * Steering goal used only when the fighter is a computer or is auto-steering. setTarget writes
     * it, through startSwing and the computer's fallback target.
     */
    private int targetX = 0;
    private int targetZ = 0;
    public int spriteLeft;
    public int spriteTop;
    /**
     * 1 for an attack and 2 for a lob, set by startSwing. A dive forces 1 just before hitBall. Any
     * other value, including the initial 0, gets the slow 65/100 shot in hitBall.
     */
    private int strokeType = 0;
    /**
     * Index 0 to 17 into playbackModes, BoardScreen.moveFrameCounts and BoardScreen.moveSpeeds.
     * beginRound sets it to -1 briefly so the next setMove counts as a change of move.
     */
    public int currentMove = 0;
    /**
     * Sixteenths of a frame added to moveFrame per tick. Back-and-forth playback flips its sign at
     * each end, so it is reloaded from moveSpeeds only when the move changes.
     */
    private int moveSpeed = 0;
    public int moveFrame = 0;
    /**
     * Milliseconds during which updateAI reads no input and takes no step. Each tick subtracts
     * game.frameDeltaMillis until it reaches 0 or less.
     */
    private int cooldown = 0;
    /**
     * Only the computer uses this. Above 3 it sometimes aims at the opponent, and below 3 its
     * post-hit cooldown is halved.
     */
    public int rank = 0;
    public boolean isComputer = false;
    /**
     * Tennis-style count from 0 to 4, where 4 acts as advantage. See winPoint.
     */
    public int points = 0;
    public int gamesWon = 0;
    /**
     * Selects the branch of the state machine in updateAI. 0 waits or positions to serve, 1
     * tosses, 2 swings the serve, 3 moves in the rally and 5 swings a stroke. 8 dives, 7 loops a
     * celebration, and 6 plays the idle move. 4 does nothing.
     */
    public int state;
    private final Projectile ball;
    private final GameCanvas game;
    private final BoardScreen board;
    /**
     * Which end of the court the fighter plays. It flips Z signs, removes the movement limits and
     * blocks moves SIDESTEP_LEFT through CELEBRATE_WIN in setMove.
     */
    private boolean mirrored;
    /**
     * While true, a human is steered toward targetX and targetZ like the computer, with the Z step
     * halved. It is set after a human's stroke choice and cleared when the swing ends or hits.
     */
    private boolean isAutoSteering;
    /**
     * X distance from the fighter to the ball predicted at the dive's midpoint. State 8 spreads it
     * evenly over the dive's ticks.
     */
    private int xGap;
    /**
     * Intent flags are rebuilt on every tick that reads input. The state machine reads them, so a
     * human's keys and the computer's decisions pass through the same flags.
     */
    private boolean wantsLeft;
    private boolean wantsRight;
    private boolean wantsDown;
    private boolean wantsUp;
    private boolean wantsAttack;
    private boolean wantsLob;
    /**
     * Saved before hitBall resets it, so a human's attack key held for 8 or more ticks in state 4
     * or 5 turns an attack into the 130/55 shot.
     */
    private int holdTicks;
    /**
     * One-shot permission for the computer to return. A human's hit sets it on the other fighter,
     * and the computer's return clears it.
     */
    public boolean canReturn;
    public int[] moveCounters;
    /**
     * Running counter the static initializer uses to number the move constants in order.
     */
    private static short constantCounter;
    public static final int IDLE;
    private static int ATTACK_A_FIRST;
    private static int ATTACK_A_LAST;
    private static int ATTACK_B_FIRST;
    private static int ATTACK_B_LAST;
    private static int SERVE;
    private static int MOVE_RIGHT;
    private static int MOVE_LEFT;
    private static int MOVE_DOWN;
    private static int MOVE_UP;
    private static int SIDESTEP_LEFT;
    public static final int SIDESTEP_RIGHT;
    public static final int CELEBRATE_TITLE;
    public static final int CELEBRATE_WIN;
    public static final int DIVE_LEFT;
    public static final int DIVE_RIGHT;
    public String label;
    /**
     * Player ratings. Most are compared against randomInt(100) rolls or subtracted from 100 or
     * 120, so they act roughly as percentages.
     */
    public int strength;
    public int technique;
    public int runSpeed;
    public int ballControl;
    public int reaction;
    public int shirtPalette;
    public int outfitPaletteB;
    public int headPalette;
    public int shoePalette;
    public int skinPalette;
    // Per move: 0 loops forward, 1 plays backwards, 2 plays back and forth
    private static final int[] playbackModes;

    static {
        // Numbering gives IDLE 0, the A attacks 1 to 3, the B attacks 4 to 6 and SERVE 7.
        // MOVE_RIGHT through MOVE_UP take 8 to 11, the sidesteps 12 and 13, the celebrations 14
        // and 15, and DIVE_LEFT and DIVE_RIGHT 16 and 17. ATTACK_A_FIRST or ATTACK_B_FIRST plus a
        // variant from 0 to 2 stays inside its range of three.
        constantCounter = 0;
        IDLE = constantCounter++;
        ATTACK_A_FIRST = constantCounter++;
        // move 2 has no constant of its own
        constantCounter++;
        ATTACK_A_LAST = constantCounter++;
        ATTACK_B_FIRST = constantCounter++;
        // move 5 has no constant of its own
        constantCounter++;
        ATTACK_B_LAST = constantCounter++;
        SERVE = constantCounter++;
        MOVE_RIGHT = constantCounter++;
        MOVE_LEFT = constantCounter++;
        MOVE_DOWN = constantCounter++;
        MOVE_UP = constantCounter++;
        SIDESTEP_LEFT = constantCounter++;
        SIDESTEP_RIGHT = constantCounter++;
        CELEBRATE_TITLE = constantCounter++;
        CELEBRATE_WIN = constantCounter++;
        DIVE_LEFT = constantCounter++;
        DIVE_RIGHT = constantCounter++;
        // One entry per move 0 to 17: IDLE and CELEBRATE_TITLE play back and forth, SIDESTEP_LEFT plays
        // backwards.
        playbackModes = new int[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0};
    }

    /**
     * Position, moveSpeed and the move are left at their defaults here; beginRound sets position
     * and move. Only the six intent flags are cleared.
     */
    public FighterAi(final GameCanvas game, final BoardScreen board, final Projectile ball, final boolean mirrored, final boolean isComputer) {
        this.state = 0;
        this.moveCounters = new int[6];
        this.game = game;
        this.board = board;
        this.ball = ball;
        this.mirrored = mirrored;
        this.isComputer = isComputer;
        this.clearIntents();
    }

    /**
     * Resets a fighter for a new point. The board's serveBox decides whether each fighter starts
     * at X 2016 or -2016.
     */
    public final void beginRound(final int playerIndex) {
        this.clearIntents();
        this.state = 0;
        this.holdTicks = 0;
        this.isAutoSteering = false;
        this.spriteTop = 0;
        this.spriteLeft = 0;
        // The mirrored fighter starts at Z 7488, the other at -7488; the serveBox picks the X side.
        if (this.mirrored) {
            this.positionZ = 7488;
            if (this.board.serveBox == 2 || this.board.serveBox == 3) {
                this.positionX = 2016;
            } else {
                this.positionX = -2016;
            }
        } else {
            this.positionZ = -7488;
            if (this.board.serveBox == 4 || this.board.serveBox == 1) {
                this.positionX = 2016;
            } else {
                this.positionX = -2016;
            }
        }
        this.cooldown = 0;
        // The server starts in SERVE, and a computer server waits 2000 ms before its first input.
        // The receiver gets currentMove -1 first so setMove treats IDLE as new and reloads a
        // positive moveSpeed. Otherwise a reversed sign left by back-and-forth playback could
        // survive.
        if (playerIndex == this.board.turn) {
            if (this.isComputer) {
                this.cooldown = 2000;
            }
            this.setMove(FighterAi.SERVE, true);
        } else {
            this.currentMove = -1;
            this.setMove(FighterAi.IDLE, true);
        }
    }

    /**
     * Runs once per tick. First, unless board.state is 2 or 3, it rebuilds intents from keys or
     * computer logic and steps the position. Then it always advances the state machine for the
     * current state. Input and movement are skipped while cooldown is positive and in states other
     * than 0, 1, 3 and 5.
     */
    public final void updateAI(final int playerIndex) {
        // In board states 2 and 3 no input is read. The state machine below still runs with the
        // intents left from the last tick that read input.
        if (this.board.state != 2 && this.board.state != 3) {
            final int index = playerIndex;
            final FighterAi fighterAi = this;
            // Cleared only when input is read, so in board states 2 and 3 the previous tick's
            // intents persist.
            fighterAi.wantsLeft = false;
            fighterAi.wantsRight = false;
            fighterAi.wantsDown = false;
            fighterAi.wantsUp = false;
            fighterAi.wantsAttack = false;
            fighterAi.wantsLob = false;
            readInput:
            {
                // holdTicks counts ticks a human keeps any attack or direction key down in state
                // 4 or 5. At 8 or more hitBall gives the strong shot.
                if (!fighterAi.isComputer && (fighterAi.state == 5 || fighterAi.state == 4)) {
                    if (fighterAi.game.digitKeysHeld[5] || fighterAi.game.starHeld || fighterAi.game.digitKeysHeld[0] || fighterAi.game.fireHeld || fighterAi.game.leftHeld || fighterAi.game.rightHeld) {
                        ++fighterAi.holdTicks;
                    } else {
                        fighterAi.holdTicks = 0;
                    }
                } else {
                    fighterAi.holdTicks = 0;
                }
                // A computer server in beginRound waits 2000 ms. With 50 ms ticks that is 40 ticks
                // of no input and no movement.
                if (fighterAi.cooldown > 0) {
                    fighterAi.cooldown = (int) (fighterAi.cooldown - fighterAi.game.frameDeltaMillis);
                } else {
                    switch (fighterAi.state) {
                        // States other than 0, 1, 3 and 5 leave the input block here, so they also
                        // take no movement step.
                        default: {
                            break readInput;
                        }
                        case 3:
                        case 5: {
                            break;
                        }
                        // A human's fire keys are consumed on reading, so a key held from the
                        // serve position cannot also trigger the serve swing. The computer swings
                        // on the first tick it reads input in state 1.
                        case 1: {
                            if (!fighterAi.isComputer) {
                                if (fighterAi.game.digitKeysHeld[5] || fighterAi.game.starHeld || fighterAi.game.digitKeysHeld[0] || fighterAi.game.fireHeld) {
                                    fighterAi.game.digitKeysHeld[5] = false;
                                    fighterAi.game.starHeld = false;
                                    fighterAi.game.digitKeysHeld[0] = false;
                                    fighterAi.game.fireHeld = false;
                                    fighterAi.wantsAttack = true;
                                }
                                break readInput;
                            }
                            fighterAi.wantsAttack = true;
                            break readInput;
                        }
                        // Waiting or serving. A human may shuffle left or right and toss with
                        // fire, which is consumed and followed by a 50 ms pause. The computer
                        // server tosses after 200 ms plus a random extra, and the computer
                        // receiver does nothing here.
                        case 0: {
                            if (!fighterAi.isComputer) {
                                if (fighterAi.game.leftHeld) {
                                    fighterAi.wantsLeft = true;
                                } else if (fighterAi.game.rightHeld) {
                                    fighterAi.wantsRight = true;
                                }
                                if (fighterAi.game.digitKeysHeld[5] || fighterAi.game.starHeld || fighterAi.game.digitKeysHeld[0] || fighterAi.game.fireHeld) {
                                    fighterAi.game.digitKeysHeld[5] = false;
                                    fighterAi.game.starHeld = false;
                                    fighterAi.game.digitKeysHeld[0] = false;
                                    fighterAi.game.fireHeld = false;
                                    fighterAi.wantsAttack = true;
                                    fighterAi.cooldown = 50;
                                }
                                break readInput;
                            }
                            if (fighterAi.board.turn == index) {
                                fighterAi.wantsAttack = true;
                                fighterAi.cooldown = 200 + GameCanvas.randomInt(200);
                                break readInput;
                            }
                            break readInput;
                        }
                    }
                    if (fighterAi.state == 3) {
                        if (fighterAi.isComputer) {
                            // A return needs canReturn, which the other player's hit in state 5
                            // or 8 sets. It is cleared at once, so one hit arms one return.
                            if (index != fighterAi.board.lastHitter && fighterAi.ball.inPlay && fighterAi.canReturn) {
                                final int distance;
                                // Manhattan distance shifted down by 4. Under 200 means the X and
                                // Z gaps sum to less than 3200.
                                if ((distance = (Math.abs(fighterAi.positionX - fighterAi.ball.ax) + Math.abs(fighterAi.positionZ - fighterAi.ball.az) >> 4)) < 200) {
                                    fighterAi.wantsAttack = true;
                                    fighterAi.canReturn = false;
                                }
                            }
                        } else if (fighterAi.game.digitKeysHeld[5] || fighterAi.game.starHeld || fighterAi.game.fireHeld) {
                            // Keys 5, star and fire are not consumed here, so holding them keeps
                            // wantsAttack set each tick.
                            fighterAi.wantsAttack = true;
                        } else if (fighterAi.game.digitKeysHeld[0]) {
                            // Key 0 is consumed, so a held key lobs once.
                            fighterAi.game.digitKeysHeld[0] = false;
                            fighterAi.wantsLob = true;
                        }
                    }
                    // Reduces to: a computer that hit last, or whose incoming ball has bounced
                    // more than once, heads to X 0, Z 7168. It runs on every tick that gets this
                    // far, so it replaces a target set by startSwing.
                    if ((index == fighterAi.board.lastHitter || (index != fighterAi.board.lastHitter && fighterAi.ball.bounces > 1)) && fighterAi.isComputer) {
                        fighterAi.setTarget(0, 7168, false);
                    }
                    int stepZ;
                    // runSpeed 40 gives 188 per tick. The computer uses 16 less, and auto-steering halves
                    // the Z step.
                    int stepX = stepZ = 168 + fighterAi.runSpeed / 2;
                    // Computer and auto-steering players steer toward targetX and targetZ. No step is
                    // taken within one step of the target, and the step halves when that close, so
                    // the fighter settles instead of jumping across.
                    if (fighterAi.isComputer || fighterAi.isAutoSteering) {
                        if (fighterAi.isComputer) {
                            stepX -= 16;
                            stepZ -= 16;
                        }
                        if (fighterAi.isAutoSteering) {
                            stepZ >>= 1;
                        }
                        if (Math.abs(fighterAi.positionX - fighterAi.targetX) < stepX) {
                            stepX >>= 1;
                        }
                        if (Math.abs(fighterAi.positionZ - fighterAi.targetZ) < stepZ) {
                            stepZ >>= 1;
                        }
                        // Left wins over right and down over up when both hold. The dead zone of
                        // one step either side of the target stops oscillation.
                        if (fighterAi.positionX > fighterAi.targetX + stepX) {
                            fighterAi.wantsLeft = true;
                        } else if (fighterAi.positionX < fighterAi.targetX - stepX) {
                            fighterAi.wantsRight = true;
                        }
                        if (fighterAi.positionZ > fighterAi.targetZ + stepZ) {
                            fighterAi.wantsDown = true;
                        } else if (fighterAi.positionZ < fighterAi.targetZ - stepZ) {
                            fighterAi.wantsUp = true;
                        }
                    } else if (fighterAi.state == 3) {
                        if (!fighterAi.isComputer) {
                            // Key movement, reached only by a human who is not auto-steering, in state
                            // 3; the X step is 15 wider.
                            stepX += 15;
                        }
                        if (fighterAi.game.leftHeld) {
                            fighterAi.wantsLeft = true;
                        } else if (fighterAi.game.rightHeld) {
                            fighterAi.wantsRight = true;
                        }
                        if (fighterAi.game.upHeld) {
                            fighterAi.wantsUp = true;
                        } else if (fighterAi.game.downHeld) {
                            fighterAi.wantsDown = true;
                        }
                    }
                    if (fighterAi.wantsLeft) {
                        // For the non-mirrored fighter X must still be inside ±3456 and Z inside
                        // -9088 to -1600 before stepping. Down lowers Z and up raises it.
                        if (fighterAi.mirrored || (!fighterAi.mirrored && fighterAi.positionX > -3456)) {
                            fighterAi.positionX -= stepX;
                        }
                    } else if (fighterAi.wantsRight && (fighterAi.mirrored || (!fighterAi.mirrored && fighterAi.positionX < 3456))) {
                        fighterAi.positionX += stepX;
                    }
                    if (fighterAi.wantsDown) {
                        if (fighterAi.mirrored || (!fighterAi.mirrored && fighterAi.positionZ > -9088)) {
                            fighterAi.positionZ -= stepZ;
                        }
                    } else if (fighterAi.wantsUp && (fighterAi.mirrored || (!fighterAi.mirrored && fighterAi.positionZ < -1600))) {
                        fighterAi.positionZ += stepZ;
                    }
                }
            }
        }
        switch (this.state) {
            case 0: {
                // The receiver animates idle until the ball's shot becomes 3, then joins the rally
                // in state 3.
                if (this.board.turn != playerIndex) {
                    this.advanceFrame();
                    if (this.ball.shot == 3) {
                        this.state = 3;
                        this.setMove(FighterAi.IDLE, true);
                        return;
                    }
                    break;
                } else {
                    int moveLeft = 0;
                    int moveRight = 0;
                    // On its own turn in serveBox 2 and 4 the server stays within X 960 to 2432,
                    // otherwise within -2432 to -960. The limit is tested before the 96 step.
                    if ((this.board.turn == playerIndex && (this.board.serveBox == 2 || this.board.serveBox == 4)) || (this.board.turn != playerIndex && (this.board.serveBox == 1 || this.board.serveBox == 3))) {
                        if (!this.wantsLeft || this.positionX <= 960) {
                            if (this.wantsRight && this.positionX < 2432) {
                                moveRight = 1;
                            }
                        } else {
                            moveLeft = 1;
                        }
                    } else if (!this.wantsLeft || this.positionX <= -2432) {
                        if (this.wantsRight && this.positionX < -960) {
                            moveRight = 1;
                        }
                    } else {
                        moveLeft = 1;
                    }
                    if (moveLeft != 0) {
                        this.positionX -= 96;
                        // Sidestep animations play only for a move that has frames.
                        if (!this.mirrored && BoardScreen.moveFrameCounts[FighterAi.SIDESTEP_LEFT] != 0) {
                            this.setMove(FighterAi.SIDESTEP_LEFT, false);
                            this.advanceFrame();
                        }
                    } else if (moveRight != 0) {
                        this.positionX += 96;
                        if (!this.mirrored && BoardScreen.moveFrameCounts[FighterAi.SIDESTEP_RIGHT] != 0) {
                            this.setMove(FighterAi.SIDESTEP_RIGHT, false);
                            this.advanceFrame();
                        }
                    } else {
                        // Restarting IDLE then forcing moveFrame to 16 shows a still frame 1 each
                        // tick the server stands.
                        this.setMove(FighterAi.IDLE, true);
                        this.moveFrame = 16;
                    }
                    // While waiting, the ball sits at the server's X and 64 units from the server
                    // toward Z 0.
                    this.ball.ax = this.positionX;
                    if (this.mirrored) {
                        this.ball.az = this.positionZ - 64;
                    } else {
                        this.ball.az = this.positionZ + 64;
                    }
                    // Starts the toss with the power meter at 0 and the ball at height 512.
                    // lastHitter is -1 after the toss whether or not launch changes it.
                    if (this.wantsAttack) {
                        this.state = 1;
                        this.board.power = 0;
                        this.ball.ay = 512;
                        this.board.lastHitter = -1;
                        this.ball.launch(playerIndex, 2, 2, 0, 0, 90, false, false);
                        this.board.lastHitter = -1;
                        this.setMove(FighterAi.SERVE, true);
                    }
                    return;
                }
            }
            case 1: {
                // Power meter: +112 per tick while the ball rises and -96 while it falls. Ten
                // rising ticks give 1120, and three falling ticks then leave 832.
                if (this.ball.vy > 0) {
                    this.board.power += 112;
                } else {
                    this.board.power -= 96;
                }
                this.advanceFrame();
                // Caps SERVE at frame 1 during the toss.
                if (this.moveFrame > 16) {
                    this.moveFrame = 16;
                }
                // A toss the server never swings at is dropped once the falling ball is below
                // height 800. The server returns to state 0 with the ball's shot set to 1.
                if (this.ball.vy < 0 && this.ball.ay < 800) {
                    this.state = 0;
                    this.ball.shot = 1;
                    this.setMove(FighterAi.IDLE, true);
                    return;
                }
                if (this.wantsAttack) {
                    this.state = 2;
                    return;
                }
                break;
            }
            case 5: {
                this.advanceFrame();
                // The hit window is moveFrame 16 to 80, drawn frames 1 to 5, for either attack
                // range. While inside it the method returns before the end-of-move check, so the
                // swing cannot end mid-window.
                if (playerIndex != this.board.lastHitter && this.ball.inPlay && ((this.currentMove >= FighterAi.ATTACK_A_FIRST && this.currentMove <= FighterAi.ATTACK_A_LAST && this.moveFrame >= 16 && this.moveFrame <= 80) || (this.currentMove >= FighterAi.ATTACK_B_FIRST && this.currentMove <= FighterAi.ATTACK_B_LAST && this.moveFrame >= 16 && this.moveFrame <= 80))) {
                    // The ball must be level with the fighter or on the Z 0 side of it. Contact
                    // needs a Manhattan distance under 80 after the shift, under 1280 raw.
                    if ((this.mirrored && this.ball.az <= this.positionZ) || (!this.mirrored && this.ball.az >= this.positionZ)) {
                        final int distance = (Math.abs(this.positionX - this.ball.ax) + Math.abs(this.positionZ - this.ball.az) >> 4);
                        if (distance < 80) {
                            if (!this.isComputer) {
                                // Arms the other player's canReturn; playerIndex + 1 & 1 swaps 0 and 1.
                                this.board.players[playerIndex + 1 & 0x1].canReturn = true;
                            }
                            this.hitBall(playerIndex);
                            this.isAutoSteering = false;
                        }
                    }
                    return;
                }
                // Attack moves loop forward, so moveFrame wraps to exactly 0 when the move ends.
                // The human's fire keys are cleared so a held key does not start another swing at
                // once.
                if (this.moveFrame == 0) {
                    if (!this.isComputer) {
                        this.game.digitKeysHeld[5] = false;
                        this.game.starHeld = false;
                        this.game.digitKeysHeld[0] = false;
                        this.game.fireHeld = false;
                    }
                    this.state = 3;
                    this.setMove(FighterAi.IDLE, true);
                    this.isAutoSteering = false;
                    return;
                }
                break;
            }
            case 8: {
                // Divide by the dive's tick count, frames times 16 / moveSpeed. With 8 frames and
                // speed 8 that is 16 ticks, so an xGap of 1200 moves 75 per tick.
                this.positionX += this.xGap / (BoardScreen.moveFrameCounts[this.currentMove] * (16 / this.moveSpeed));
                this.advanceFrame();
                final int distance;
                // Unlike state 5, a dive has no frame window or side test, only the distance under
                // 80 and the fighter not being the last hitter.
                if (playerIndex != this.board.lastHitter && (distance = (Math.abs(this.positionX - this.ball.ax) + Math.abs(this.positionZ - this.ball.az) >> 4)) < 80) {
                    if (!this.isComputer) {
                        this.board.players[playerIndex + 1 & 0x1].canReturn = true;
                    }
                    this.strokeType = 1;
                    this.hitBall(playerIndex);
                }
                if (this.moveFrame == 0) {
                    this.state = 3;
                    this.setMove(FighterAi.IDLE, true);
                    return;
                }
                break;
            }
            case 7: {
                this.advanceFrame();
                // celebrationLoops drops once per completed loop, and the move repeats until it reaches
                // 0.
                if (this.moveFrame == 0 && --this.board.celebrationLoops > 0) {
                    this.setMove(this.currentMove, true);
                }
                if (this.board.celebrationLoops <= 0) {
                    this.setMove(FighterAi.IDLE, true);
                    this.moveFrame = 16;
                    return;
                }
                break;
            }
            case 3: {
                // Walk animation priority is down, up, left, right. restart false keeps the frame
                // running while the same move repeats.
                if (this.wantsDown) {
                    this.setMove(FighterAi.MOVE_DOWN, false);
                } else if (this.wantsUp) {
                    this.setMove(FighterAi.MOVE_UP, false);
                } else if (this.wantsLeft) {
                    this.setMove(FighterAi.MOVE_LEFT, false);
                } else if (this.wantsRight) {
                    this.setMove(FighterAi.MOVE_RIGHT, false);
                } else {
                    this.setMove(FighterAi.IDLE, false);
                }
                this.advanceFrame();
                if (this.wantsAttack || this.wantsLob) {
                    if (this.ball.inPlay && this.board.lastHitter != playerIndex) {
                        // The ball is farther from Z 0 than the fighter, so it has passed. The
                        // fighter takes variant 2 at once, with no prediction.
                        if ((this.mirrored && this.ball.az > this.positionZ) || (!this.mirrored && this.ball.az < this.positionZ)) {
                            this.startSwing(2);
                            return;
                        }
                        // Predicts the ball at the dive's midpoint: width 8 and spacing 8 give (4
                        // << 4) / 8 = 8 ticks.
                        this.ball.simulate((BoardScreen.moveFrameCounts[FighterAi.DIVE_LEFT] >> 1 << 4) / BoardScreen.moveSpeeds[FighterAi.DIVE_LEFT]);
                        this.xGap = this.ball.predictedX - this.positionX;
                        int gapZ = this.ball.predictedZ - this.positionZ;
                        // Negated for the computer, so the dive band below needs gapZ positive
                        // after the flip.
                        if (this.isComputer) {
                            gapZ = -gapZ;
                        }
                        final int absGap = Math.abs(this.xGap);
                        // A dive happens only when the predicted ball lies strictly between 800
                        // and 1600 away in both X and Z. Anything else becomes a strike or lob.
                        if (absGap <= 800 || absGap >= 1600 || gapZ <= 800 || gapZ >= 1600) {
                            // The computer never uses the reach test. Outside the dive band it
                            // always takes variant 1.
                            if (this.isComputer) {
                                this.startSwing(1);
                                return;
                            }
                            this.isAutoSteering = false;
                            // Ticks to the middle of the first A attack. The ball counts as well
                            // timed when reachFrames lies between half of this and all of it.
                            final int reachSteps = (BoardScreen.moveFrameCounts[FighterAi.ATTACK_A_FIRST] >> 1 << 4) / BoardScreen.moveSpeeds[FighterAi.ATTACK_A_FIRST];
                            // Example: an A attack of 6 frames at speed 8 gives (3 << 4) / 8 = 6
                            // ticks. So reachFrames of 3 to 6 counts as well timed.
                            final boolean reachable = this.ball.canReach(playerIndex, reachSteps, 160);
                            if (!reachable) {
                                this.startSwing(2);
                                return;
                            }
                            // Too late, too early or in range, each variant is chosen by reach
                            // timing alone. Variant 0 needs good timing and a distance of 48 or
                            // less, or 160 or more.
                            if (this.ball.reachFrames > reachSteps) {
                                this.startSwing(1);
                            } else if (this.ball.reachFrames < reachSteps >> 1) {
                                this.startSwing(1);
                            } else {
                                final int distance;
                                if ((distance = (Math.abs(this.positionX - this.ball.ax) + Math.abs(this.positionZ - this.ball.az) >> 4)) > 48 && distance < 160) {
                                    this.startSwing(1);
                                } else {
                                    this.startSwing(0);
                                }
                            }
                            // While auto-steering, a human is steered toward the target set by
                            // startSwing rather than by the keys.
                            if (Math.abs(this.ball.predictedX - this.positionX) < 800) {
                                this.isAutoSteering = true;
                            }
                            return;
                        }
                        // The dive goes toward landX: DIVE_LEFT when the fighter is to its right,
                        // otherwise DIVE_RIGHT.
                        this.state = 8;
                        if (this.positionX > this.ball.landX) {
                            this.setMove(FighterAi.DIVE_LEFT, true);
                            return;
                        }
                        this.setMove(FighterAi.DIVE_RIGHT, true);
                        return;
                    }
                    // The ball is not in play, or this fighter hit it last. The swing still plays
                    // with variant 2, but state 5 will not strike.
                    this.startSwing(2);
                    return;
                } else {
                    return;
                }
            }
            case 4: {
                return;
            }
            case 2: {
                this.advanceFrame();
                // The serve strikes once the swing passes frame 3 while the ball's shot is still
                // 2, the value the toss launch passed.
                if (this.moveFrame > 48 && this.ball.shot == 2) {
                    if (this.isComputer) {
                        // Strength 50 and a zero roll give (60 + 10 + 0) << 4 = 1120, short of
                        // 1440. Only strength near 80 or above can reach the power shot.
                        this.board.power = (60 + this.strength / 5 + GameCanvas.randomInt(15)) << 4;
                    }
                    // Power 1200 gives speed 91. At 1440 or more the serve is a power shot, with 30 more
                    // speed and 30 less lift.
                    final int speed = 90 + (this.board.power >> 10);
                    // Ball height 800 gives lift 45 and 1120 gives 35. A lower toss point gives
                    // more lift. The lift is computed before the height is raised to 480.
                    int lift = 45 - (this.ball.ay - 800 >> 5);
                    int launchSpeed;
                    if (this.board.power >= 1440) {
                        this.ball.powerShot = true;
                        launchSpeed = speed + 30;
                        lift -= 30;
                    } else {
                        this.ball.powerShot = false;
                        launchSpeed = speed;
                    }
                    if (this.ball.ay < 480) {
                        this.ball.ay = 480;
                    }
                    int aimX = 0;
                    // A roll of 500 with ballControl plus technique of 120 gives 500 * 60 / 100 + 1008
                    // = 1308. serveBox 2 and 4 aim at the negative side.
                    final int baseAimX = (aimX = GameCanvas.randomInt(1008) * (this.ballControl + this.technique >> 1) / 100 + 1008);
                    if (this.board.serveBox == 2 || this.board.serveBox == 4) {
                        aimX = -baseAimX;
                    }
                    // Depth from 1008 upward, negated on the mirrored side so it lands across Z 0.
                    final int aimZ = 1008 + GameCanvas.randomInt(2016);
                    int signedAimZ;
                    if (this.mirrored) {
                        signedAimZ = -aimZ;
                    } else {
                        signedAimZ = aimZ;
                    }
                    // The angle runs from the ball to the aim point, X gap aimX minus ax and Z gap
                    // az minus the signed aim.
                    this.ball.launch(playerIndex, 3, 3, GameCanvas.angleOf(aimX - this.ball.ax, this.ball.az - signedAimZ), launchSpeed, lift, true, true);
                    return;
                }
                // The serve move finished without the strike condition holding. The fighter enters
                // the rally and board.dirty is set.
                if (this.moveFrame == 0) {
                    this.state = 3;
                    this.setMove(FighterAi.IDLE, true);
                    this.board.dirty = true;
                    return;
                }
                break;
            }
            case 6: {
                this.setMove(FighterAi.IDLE, false);
                this.advanceFrame();
            }
        }
    }

    /**
     * Aims and launches a return. The aim X comes from who is hitting and how: computer strike,
     * computer dive, human strike or human dive. Depth, speed and lift follow from strokeType,
     * held keys, the hit frame and strength. In board mode 2 a human's strike also feeds the five
     * progress categories.
     */
    private void hitBall(final int playerIndex) {
        boolean normalShot = true;
        int aimX = 0;
        int depth = 0;
        if (this.isComputer) {
            // The computer's strike picks a random or opponent-based X, pulled in by
            // clampDistance. Its dive aims to the ball's side by pickDiveAimX.
            if (this.currentMove != FighterAi.DIVE_LEFT && this.currentMove != FighterAi.DIVE_RIGHT) {
                final int opponent = playerIndex + 1 & 0x1;
                int guessX;
                if (this.rank > 3) {
                    // Above rank 3, roughly half the aims go at the opponent's X. Otherwise
                    // technique chooses between the ±1344 band and the wider ±2688 band.
                    if (GameCanvas.randomInt(100) > 50) {
                        guessX = this.board.players[opponent].positionX;
                    } else if (GameCanvas.randomInt(100) > this.technique) {
                        guessX = -1344 + GameCanvas.randomInt(2688);
                    } else {
                        guessX = -2688 + GameCanvas.randomInt(5376);
                    }
                } else if (GameCanvas.randomInt(100) > this.technique) {
                    guessX = -1344 + GameCanvas.randomInt(2688);
                } else {
                    guessX = -2688 + GameCanvas.randomInt(5376);
                }
                aimX = this.clampDistance(guessX);
            } else {
                aimX = this.pickDiveAimX(true);
            }
        } else {
            // Moves 1 to 6 are strikes aimed at the ball's own X. Anything else, dives included,
            // uses pickDiveAimX with a random side.
            if (this.currentMove >= FighterAi.ATTACK_A_FIRST && this.currentMove <= FighterAi.ATTACK_B_LAST) {
                aimX = this.clampDistance(this.ball.ax);
            } else {
                aimX = this.pickDiveAimX(false);
            }
            if (this.currentMove == FighterAi.DIVE_LEFT || this.currentMove == FighterAi.DIVE_RIGHT) {
                // A held direction sends a dive to that side. A strike goes to the pulled-in edge
                // on the held side.
                if ((this.game.leftHeld && aimX > 0) || (this.game.rightHeld && aimX < 0)) {
                    aimX = -aimX;
                }
            } else if (this.game.leftHeld) {
                aimX = this.clampDistance(-2688);
            } else if (this.game.rightHeld) {
                aimX = this.clampDistance(2688);
            }
        }
        // Depth from 1872 upward, sign flipped on the mirrored side.
        int aimZ = 1872 + GameCanvas.randomInt(3744);
        if (this.mirrored) {
            aimZ = -aimZ;
        }
        final short angle = GameCanvas.angleOf(aimX - this.ball.ax, this.ball.az - aimZ);
        // Kept because progress category 3 counts a return of a power shot.
        final boolean wasPowerShot = this.ball.powerShot;
        this.ball.powerShot = false;
        int speed;
        int lift;
        // Strength 60 on a normal attack: speed 90 + 30 - 6 = 114, lift 75 - 20 = 55.
        if (this.strokeType == 1) {
            if (!this.isComputer && this.holdTicks >= 8) {
                speed = 130;
                lift = 55;
                this.ball.powerShot = true;
            } else {
                speed = 90;
                lift = 75;
            }
            speed += this.strength >> 1;
            lift -= this.strength / 3;
            speed -= this.strength / 10;
        } else {
            speed = 65;
            lift = 100;
        }
        if (!this.isComputer) {
            if (this.currentMove >= FighterAi.ATTACK_A_FIRST && this.currentMove <= FighterAi.ATTACK_B_LAST) {
                // A hit on frame 3 adds 20 speed and takes 15 lift unless already a power shot.
                if (this.moveFrame >> 4 == 3) {
                    if (!this.ball.powerShot) {
                        speed += 20;
                        lift -= 15;
                    }
                    this.ball.powerShot = true;
                }
                // Board mode 2 only. Category 4 is sure for a lob, 2 for a dive, 0 for a power
                // shot and 3 for a returned power shot. Otherwise each depends on a roll under 50
                // against a rating. Category 1 is added on every such hit.
                if (this.board.mode == 2) {
                    if (this.ball.powerShot || GameCanvas.randomInt(this.strength) < 50) {
                        this.board.addProgress(0, 10 + GameCanvas.randomInt(11));
                    }
                    this.board.addProgress(1, 3 + GameCanvas.randomInt(6));
                    if (this.currentMove == FighterAi.DIVE_LEFT || this.currentMove == FighterAi.DIVE_RIGHT || GameCanvas.randomInt(this.reaction) < 50) {
                        this.board.addProgress(2, 20 + GameCanvas.randomInt(11));
                    }
                    if (wasPowerShot || GameCanvas.randomInt(this.technique) < 50) {
                        this.board.addProgress(3, 20 + GameCanvas.randomInt(11));
                    }
                    if (this.strokeType == 2 || GameCanvas.randomInt(this.ballControl) < 50) {
                        this.board.addProgress(4, 10 + GameCanvas.randomInt(11));
                    }
                }
            }
        } else if (GameCanvas.randomInt(20 - this.strength / 10) == 0) {
            this.ball.powerShot = true;
            speed += 20;
            lift -= 15;
        }
        // Distance from the ball to the hitter's baseline at ±7488. Ball Z 1600 on the mirrored
        // side gives 5888, so lift drops by 36. Near the baseline the drop is small.
        if (this.mirrored) {
            depth = 7488 - this.ball.az;
        } else {
            depth = 7488 - -this.ball.az;
        }
        int finalLift = lift - depth / 160;
        // Contact height is pinned to 144 through 352 before launch.
        if (this.ball.ay < 144) {
            this.ball.ay = 144;
        } else if (this.ball.ay > 352) {
            this.ball.ay = 352;
        }
        // Dives play a sound and launch with the last flag false.
        if (this.currentMove == FighterAi.DIVE_LEFT || this.currentMove == FighterAi.DIVE_RIGHT) {
            this.game.soundManager.play(SoundManager.SFX_KANSEI, 1);
            normalShot = false;
        }
        this.ball.launch(playerIndex, 1, 4, angle, speed, finalLift, true, normalShot);
        if (this.isComputer) {
            // Reaction 60 gives (30 + randomInt(10)) * 25 ms, 750 for a zero roll. Below rank 3
            // it is halved.
            int cooldown = ((120 - this.reaction >> 1) + GameCanvas.randomInt(100 - this.reaction >> 2)) * 25;
            if (this.rank < 3) {
                cooldown >>= 1;
            }
            // Without this the computer could act on the very next tick. Here it pauses input and
            // movement after each hit.
            this.cooldown = cooldown;
        }
        this.holdTicks = 0;
    }

    /**
     * Returns an X magnitude from 2688 upward or from 2208 downward, with a sign. With sameSide it
     * takes the ball's side, and an ax of exactly 0 keeps it positive. Otherwise the sign is a
     * coin flip.
     */
    private int pickDiveAimX(final boolean sameSide) {
        int x;
        // Above reaction the aim lies at 2688 or more, past the pull-in line; otherwise at 2208 or
        // less.
        if (GameCanvas.randomInt(100) > this.reaction) {
            x = 2688 + GameCanvas.randomInt(768);
        } else {
            x = 2208 - GameCanvas.randomInt(768);
        }
        if (sameSide) {
            if ((this.ball.ax > 0 && x < 0) || (this.ball.ax < 0 && x > 0)) {
                x = -x;
            }
        } else if (GameCanvas.randomInt(2) == 0) {
            x = -x;
        }
        return x;
    }

    /**
     * Aims strictly between -2688 and 2688 pass unchanged. Beyond them the aim is pulled to ±2208
     * plus or minus a margin. The margin shrinks to 0 at technique and ballControl 100, leaving
     * exactly ±2208.
     */
    private int clampDistance(int x) {
        if (x <= -2688) {
            // Pulls an aim inward by technique and ballControl. Technique 60 and ballControl 40 give (40 +
            // 30) << 1 = 140, so -2068.
            x = -2208 + (100 - this.technique + (100 - this.ballControl >> 1) << 1);
        } else if (x >= 2688) {
            x = 2208 - (100 - this.technique + (100 - this.ballControl >> 1) << 1);
        }
        return x;
    }

    /**
     * Moves SIDESTEP_LEFT through CELEBRATE_WIN are ignored on the mirrored side. moveSpeed is reloaded only
     * on a change of move, so restarting the same move keeps its sign. Without restart the frame
     * resets only when it lies past the new move's last frame.
     */
    public final void setMove(final int currentMove, final boolean restart) {
        // Blocked moves leave currentMove, moveSpeed and moveFrame untouched, so the mirrored side
        // simply keeps its previous move.
        if (!this.mirrored || currentMove < FighterAi.SIDESTEP_LEFT || currentMove > FighterAi.CELEBRATE_WIN) {
            if (currentMove != this.currentMove) {
                this.currentMove = currentMove;
                this.moveSpeed = BoardScreen.moveSpeeds[currentMove];
            }
            if (restart || this.moveFrame >> 4 >= BoardScreen.moveFrameCounts[currentMove]) {
                // Backwards playback starts at the last sixteenth: a 6-frame move starts at (6 <<
                // 4) - 1 = 95.
                if (FighterAi.playbackModes[currentMove] == 1) {
                    this.moveFrame = (BoardScreen.moveFrameCounts[currentMove] << 4) - 1;
                } else {
                    this.moveFrame = 0;
                }
            }
        }
    }

    /**
     * moveFrame counts sixteenths of a frame. The drawn frame is moveFrame >> 4, moveFrameCounts holds
     * the frame count and moveSpeeds the step per tick.
     */
    private void advanceFrame() {
        // Back and forth: with 4 frames at speed 8, moveFrame 56 steps to 64, drawn frame 4 is out
        // of range, so the speed flips to -8 and the frame returns to 56. Below 0 the same flip
        // happens.
        if (FighterAi.playbackModes[this.currentMove] == 2) {
            this.moveFrame += this.moveSpeed;
            if ((this.moveSpeed > 0 && this.moveFrame >> 4 >= BoardScreen.moveFrameCounts[this.currentMove]) || (this.moveSpeed < 0 && this.moveFrame < 0)) {
                this.moveSpeed = -this.moveSpeed;
                this.moveFrame += this.moveSpeed;
            }
        } else if (FighterAi.playbackModes[this.currentMove] == 1) {
            // Backwards moves wrap to their last sixteenth, never to 0. The end-of-move tests on
            // moveFrame == 0 therefore fit forward-looping moves.
            this.moveFrame -= this.moveSpeed;
            if (this.moveFrame < 0) {
                this.moveFrame = (BoardScreen.moveFrameCounts[this.currentMove] << 4) - 1;
            }
        } else {
            // Forward moves wrap to exactly 0. States 2, 5, 7 and 8 read that 0 as the move having
            // just finished.
            this.moveFrame += this.moveSpeed;
            if (this.moveFrame >> 4 >= BoardScreen.moveFrameCounts[this.currentMove]) {
                this.moveFrame = 0;
            }
        }
    }

    /**
     * The second argument is stored as targetZ. With offset, a fighter left of x aims 480 short of
     * it, otherwise 640 past it, so it stops beside the ball rather than on it.
     */
    public final void setTarget(final int x, final int y, final boolean withOffset) {
        this.targetX = x;
        this.targetZ = y;
        if (withOffset) {
            if (this.positionX < x) {
                this.targetX -= 480;
            } else {
                this.targetX += 640;
            }
        }
    }

    private void startSwing(final int variant) {
        // Ticks for one pass of the move playing now, before the swing replaces it. 8 frames at
        // speed 16 give 8 ticks, and the ball is predicted 8 * 67 / 100 = 5 ticks ahead.
        final int duration = (BoardScreen.moveFrameCounts[this.currentMove] << 4) / BoardScreen.moveSpeeds[this.currentMove];
        this.ball.simulate(duration * 67 / 100);
        // The non-mirrored fighter uses the A attacks when the predicted ball lies to its right,
        // the B attacks otherwise. The mirrored fighter does the opposite.
        if ((this.mirrored && this.positionX > this.ball.predictedX) || (!this.mirrored && this.positionX < this.ball.predictedX)) {
            this.setMove(FighterAi.ATTACK_A_FIRST + variant, true);
        } else {
            this.setMove(FighterAi.ATTACK_B_FIRST + variant, true);
        }
        this.setTarget(this.ball.predictedX, this.ball.predictedZ, true);
        // strokeType is 1 for attack and 2 for lob; hitBall gives the faster shot only
        // for 1.
        if (this.wantsAttack) {
            this.strokeType = 1;
        } else {
            this.strokeType = 2;
        }
        this.state = 5;
    }

    /**
     * Called on the point's winner with the loser's index. Board mode 2 keeps no score. At 3
     * against under 3 the winner takes the game, and from 3-3 the winner goes to 4. A win at 4
     * takes the game, and a win against a loser at 4 drops the loser back to 3.
     */
    public final void winPoint(final int loserIndex) {
        if (this.board.mode == 2) {
            return;
        }
        this.board.pointOver = true;
        this.board.pointWinner = (loserIndex + 1 & 0x1);
        if (this.points == 3 && this.board.players[loserIndex].points < 3) {
            this.board.awardGame();
        } else if (this.points == 4) {
            this.board.awardGame();
        } else if (this.board.players[loserIndex].points == 4) {
            final FighterAi fighterAi = this.board.players[loserIndex];
            --fighterAi.points;
        } else {
            ++this.points;
        }
    }

    /**
     * Also used by the constructor and beginRound. updateAI clears the same six flags itself when
     * it reads input.
     */
    public final void clearIntents() {
        this.wantsLeft = false;
        this.wantsRight = false;
        this.wantsDown = false;
        this.wantsUp = false;
        this.wantsAttack = false;
        this.wantsLob = false;
    }
}
