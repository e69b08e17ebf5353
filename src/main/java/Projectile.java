import javax.microedition.lcdui.Graphics;

/**
 * Ball state in world units: ax is sideways, az is depth with the middle line at 0, ay is height.
 * shot selects the update rule and 0 means at rest. inPlay stays true until this ball has decided a
 * point, so each ball scores at most once.
 */
public final class Projectile {
    private final GameCanvas owner;
    private final BoardScreen board;
    public int ballWidth;
    public int ballHeight;
    public int shot = 0;
    private int arc = 0;
    public boolean powerShot = false;
    public int ax = 0;
    public int ay = 0;
    public int az = 0;
    private int screenX;
    private int screenY;
    public int landX = 0;
    private int landZ = 0;
    private int heading = 0;
    private int groundSpeed = 0;
    public int vy = 0;
    public int bounces = 0;
    public boolean inPlay = false;
    private int arrivalCountdown;
    public int reachFrames;
    public int predictedX = 0;
    public int predictedZ = 0;
    private int trailIndex;
    private int[] trailX;
    private int[] trailY;

    public Projectile(GameCanvas game, BoardScreen arena) {
        this.owner = game;
        this.board = arena;
        this.ballWidth = CharacterSelect.spriteFrames[CharacterSelect.FRAME_BALL_FIRST][2];
        this.ballHeight = CharacterSelect.spriteFrames[CharacterSelect.FRAME_BALL_FIRST][3];
        this.trailX = new int[8];
        this.trailY = new int[8];
    }

    /**
     * Puts the ball back at a height of 512, 64 units in front of the current server's position,
     * on the side given by turn. landX and landZ at -1 mean no landing has been predicted yet.
     */
    public final void reset() {
        this.shot = 1;
        this.inPlay = true;
        this.powerShot = false;
        FighterAi home = this.board.players[0];
        FighterAi away = this.board.players[1];
        away.canReturn = true;
        home.canReturn = true;
        this.ax = this.board.players[this.board.turn].positionX;
        if (this.board.turn == 0) {
            this.az = this.board.players[this.board.turn].positionZ - 64;
        } else {
            this.az = this.board.players[this.board.turn].positionZ + 64;
        }
        this.ay = 512;
        this.heading = 0;
        this.groundSpeed = 0;
        this.vy = 0;
        this.screenY = 0;
        this.screenX = 0;
        this.landX = -1;
        this.landZ = -1;
        this.trailIndex = 0;
        // -1 marks an empty trail slot, and draw() skips those slots.
        for (int i = 0; i < 8; i++) {
            this.trailX[i] = -1;
            this.trailY[i] = -1;
        }
    }

    public final void update() {
        int bounced = 0;
        switch (this.shot) {
            case 1:
                // With shot 1 the ball stays put at exactly 512 and only moves once something
                // lowers ay below that.
                if (this.ay < 512) {
                    advance();
                }
                if (this.ay <= 0) {
                    this.ay = -this.ay;
                    this.vy = -this.vy;
                }
                if (this.ay > 512) {
                    this.ay = 512;
                    this.vy = 0;
                    return;
                }
                return;
            case 2:
                advance();
                return;
            case 3:
            case 4:
                int prevX = this.ax;
                int prevY = this.ay;
                int prevZ = this.az;
                advance();
                // Crossing the middle line below height 160 stops the ball there
                if (((prevZ > 0 && this.az < 0) || (prevZ < 0 && this.az > 0)) && this.ay < 160) {
                    this.ax = prevX;
                    this.ay = prevY;
                    this.az = prevZ;
                    this.groundSpeed = 0;
                    // Only upward speed is cancelled here, so a ball that is already falling keeps
                    // falling after it is stopped.
                    this.vy = this.vy > 0 ? 0 : this.vy;
                    // Clearing inPlay first means the scoring below runs once per ball, even if the
                    // ball hits the middle again.
                    if (this.inPlay) {
                        this.inPlay = false;
                        if (this.board.mode != 2) {
                            if (this.shot == 3) {
                                // With shot 3, the first miss in a row shows textId99 and sets
                                // elapsed. A second miss in a row gives the other player the point.
                                // A valid landing resets faultCount to 0.
                                this.board.faultCount++;
                                if (this.board.faultCount > 1) {
                                    this.board.players[(this.board.turn + 1) & 1].winPoint(this.board.turn);
                                    this.board.showPopup(LocalizedText.textId100, -1, this.owner.centerY, 2000, 1);
                                } else {
                                    this.board.showPopup(LocalizedText.textId99, -1, this.owner.centerY, 2000, 1);
                                    this.board.elapsed = 5000;
                                }
                            } else {
                                this.board.players[(this.board.lastHitter + 1) & 1].winPoint(this.board.lastHitter);
                            }
                        }
                    }
                }
                if (this.ay <= 0) {
                    // Only a downward speed faster than 12 gives a bounce. A slower ball settles
                    // on the ground and loses half its speed each frame, and it comes to rest once
                    // groundSpeed drops below 2.
                    if (this.vy < -12) {
                        bounce();
                        bounced = 1;
                        this.bounces++;
                        if (this.bounces >= 2) {
                            this.vy >>= 1;
                        }
                        if (this.bounces == 1) {
                            this.board.showSplash(this.ax, this.az);
                            break;
                        }
                    } else {
                        this.ay = 0;
                        this.vy = 0;
                        this.groundSpeed >>= 1;
                        if ((this.groundSpeed >> 1) == 0) {
                            this.shot = 0;
                        }
                    }
                }
                break;
        }
        if (bounced != 0 && this.inPlay) {
            if (this.shot == 3) {
                if (this.bounces == 1) {
                    boolean validReturn;
                    // Each serveBox allows one quarter of the board: az within 4032 of the middle
                    // line on one side, and ax from 0 to 2688 on one side of the centre line. Any
                    // other serveBox accepts every landing.
                    switch (this.board.serveBox) {
                        case 1:
                            validReturn = this.az >= -4032 && this.az < 0 && this.ax <= 2688 && this.ax >= 0;
                            break;
                        case 2:
                            validReturn = this.az >= -4032 && this.az < 0 && this.ax >= -2688 && this.ax <= 0;
                            break;
                        case 3:
                            validReturn = this.az <= 4032 && this.az > 0 && this.ax <= 2688 && this.ax >= 0;
                            break;
                        case 4:
                            validReturn = this.az <= 4032 && this.az > 0 && this.ax >= -2688 && this.ax <= 0;
                            break;
                        default:
                            validReturn = true;
                            break;
                    }
                    if (validReturn) {
                        this.board.faultCount = 0;
                        return;
                    }
                    this.inPlay = false;
                    if (this.board.mode != 2) {
                        this.board.faultCount++;
                        if (this.board.faultCount > 1) {
                            this.board.players[(this.board.turn + 1) & 1].winPoint(this.board.turn);
                            this.board.showPopup(LocalizedText.textId100, -1, this.owner.centerY, 2000, 1);
                            return;
                        } else {
                            this.board.showPopup(LocalizedText.textId99, -1, this.owner.centerY, 2000, 1);
                            this.board.elapsed = 5000;
                            return;
                        }
                    }
                } else if (this.bounces == 2) {
                    this.inPlay = false;
                    if (this.board.mode != 2) {
                        this.board.players[this.board.turn].winPoint((this.board.turn + 1) & 1);
                        this.owner.soundManager.play(SoundManager.SFX_APPLAUSE, 1);
                    }
                }
            } else if (this.shot == 4) {
                if (this.bounces == 1) {
                    if (this.board.lastHitter == 0) {
                        // The first bounce must land inside the half beyond the middle line from
                        // the shooter: depth under 7488, and |ax| no more than 2688. Otherwise the
                        // other player gets the point.
                        if (this.az < -7488 || this.az >= 0 || this.ax > 2688 || this.ax < -2688) {
                            this.inPlay = false;
                            if (this.board.mode != 2) {
                                this.board.players[1].winPoint(0);
                                // The textId98 popup is not shown while textId101 is already on
                                // screen.
                                if (this.board.popupId != LocalizedText.textId101) {
                                    this.board.showPopup(LocalizedText.textId98, -1, this.owner.centerY, 2000, 1);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (this.az > 7488 || this.az <= 0 || this.ax > 2688 || this.ax < -2688) {
                        this.inPlay = false;
                        if (this.board.mode != 2) {
                            this.board.players[0].winPoint(1);
                            if (this.board.popupId != LocalizedText.textId101) {
                                this.board.showPopup(LocalizedText.textId98, -1, this.owner.centerY, 2000, 1);
                            }
                        }
                    }
                } else if (this.bounces > 1) {
                    this.inPlay = false;
                    if (this.board.mode != 2) {
                        this.board.players[this.board.lastHitter].winPoint((this.board.lastHitter + 1) & 1);
                        this.owner.soundManager.play(SoundManager.SFX_APPLAUSE, 1);
                    }
                }
            }
        }
    }

    public final void draw(Graphics g) {
        this.board.projectPoint(this.ax, this.ay, this.az);
        this.screenX = this.board.screenX;
        this.screenY = this.board.screenY;
        // Only points above this line are drawn, and the trail is hidden whenever the ball itself
        // is below it.
        int horizon = (this.owner.screenHeight + this.board.backgroundHeight) / 2;
        if (this.screenY < horizon) {
            // When the sprite image is missing, the ball falls back to a filled oval of size ballWidth by
            // ballHeight.
            if (this.board.assets.images[CharacterSelect.IMG_BALL] != null) {
                this.board.assets.drawImageAligned(g, CharacterSelect.FRAME_BALL_FIRST, this.screenX, this.screenY, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
                g.setColor(16776960);
                g.fillRoundRect(this.screenX - (this.ballWidth >> 1), this.screenY - this.ballHeight, this.ballWidth, this.ballHeight, this.ballWidth, this.ballHeight);
            }
        }
        int index = this.trailIndex;
        // The trail is read from the 8-slot ring buffer in a direction that depends on the
        // shooter. The index wraps at both ends, so -1 becomes 7 and 8 becomes 0.
        int step = this.board.lastHitter == 0 ? 1 : -1;
        // The current slot is cleared before drawing so its old point is not drawn. It is refilled
        // below only while the ball is a power shot and has bounced fewer than two times.
        this.trailX[this.trailIndex] = -1;
        for (int i = 0; i < 8; i++) {
            if (index < 0) {
                index = 7;
            } else if (index >= 8) {
                index = 0;
            }
            if (this.trailX[index] != -1 && this.screenY < horizon) {
                if (this.board.assets.images[CharacterSelect.IMG_BALL] != null) {
                    this.board.assets.drawImageAligned(g, CharacterSelect.FRAME_BALL_SMALL, this.trailX[index], this.trailY[index], Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    g.setColor(10526720);
                    g.setClip(0, 0, this.owner.screenWidth, this.owner.screenHeight);
                    g.fillRoundRect(this.trailX[index] - (this.ballWidth >> 1), this.trailY[index] - this.ballHeight, this.ballWidth, this.ballHeight, this.ballWidth, this.ballHeight);
                }
            }
            index += step;
        }
        if (this.powerShot && this.bounces < 2) {
            this.trailX[this.trailIndex] = this.board.screenX;
            this.trailY[this.trailIndex] = this.board.screenY;
        }
        this.trailIndex++;
        if (this.trailIndex >= 8) {
            this.trailIndex = 0;
        }
    }

    public final void launch(int shooter, int arc, int shotKind, int dir, int speed, int vel, boolean preview, boolean playSound) {
        // A launch is ignored once the ball has decided a point, and also when the same player who
        // shot it last tries to shoot it again.
        if (this.inPlay && shooter != this.board.lastHitter) {
            if (playSound) {
                byte sfx = SoundManager.SFX_BALL_HIT;
                if (this.powerShot) {
                    sfx = SoundManager.SFX_BALL_HIT_EXTRA;
                } else if (GameCanvas.randomInt(2) == 0) {
                    sfx = SoundManager.SFX_BALL_HIT_STANDARD;
                }
                this.owner.soundManager.play(sfx, 1);
            }
            // The ball always starts a shot at a height of at least 256.
            if (this.ay < 256) {
                this.ay = 256;
            }
            this.board.lastHitter = shooter;
            this.arc = arc;
            this.shot = shotKind;
            this.heading = dir;
            this.groundSpeed = speed;
            this.vy = vel;
            this.bounces = 0;
            if (!preview) {
                return;
            }
            // Predict the landing point, then restore the current state
            Projectile bp = this;
            // The preview moves this object itself. It must restore ax, ay, az, vy and groundSpeed
            // afterwards, or the real ball would jump to the predicted point. heading, arc and bounces
            // are left as they were set above.
            int savedX = this.ax;
            int savedY = this.ay;
            int savedZ = this.az;
            int savedVy = this.vy;
            int savedSpeed = this.groundSpeed;
            int frames = 0;
            int dx = (GameCanvas.sinOf((short) bp.heading) * bp.groundSpeed) >> 8;
            int dz = (GameCanvas.cosOf((short) bp.heading) * bp.groundSpeed) >> 8;
            // Only the vertical motion is stepped here. Sideways travel is then added as frames
            // times a fixed step, so walls are not taken into account.
            do {
                bp.ay += bp.vy;
                if (bp.ay > 12) {
                    bp.vy -= 6;
                }
                frames++;
            } while (bp.ay > 0);
            bp.ax += dx * frames;
            bp.az += dz * frames;
            bp.bounce();
            dx = (GameCanvas.sinOf((short) bp.heading) * bp.groundSpeed) >> 8;
            dz = (GameCanvas.cosOf((short) bp.heading) * bp.groundSpeed) >> 8;
            // After the bounce, the prediction runs 8 more frames for arc 1, 12 more for any other
            // arc except 2, and none for arc 2.
            if (bp.arc != 2) {
                int travel = bp.arc == 1 ? 8 : 12;
                frames += travel;
                bp.ax += dx * travel;
                bp.az += dz * travel;
            }
            bp.landX = bp.ax;
            bp.landZ = bp.az;
            // arrivalCountdown counts down in advance() from the predicted number of frames.
            bp.arrivalCountdown = frames;
            bp.ax = savedX;
            bp.ay = savedY;
            bp.az = savedZ;
            bp.vy = savedVy;
            bp.groundSpeed = savedSpeed;
            int other = (shooter + 1) & 1;
            if (this.board.players[other].isComputer) {
                this.board.players[other].setTarget(this.landX, this.landZ, false);
            }
        }
    }

    private void advance() {
        boolean hitEdge = false;
        this.arrivalCountdown--;
        // When the countdown reaches 0, the ball takes one extra step in this frame. The nested
        // call leaves arrivalCountdown at -1, so it recurses only once.
        if (this.arrivalCountdown == 0) {
            advance();
        }
        // heading is an angle where 256 makes a full turn, and the >> 8 scales the result of sin and
        // cos by speed/256.
        this.ax += ((GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8);
        this.az += ((GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8);
        this.ay += this.vy;
        // Gravity takes 6 from vy each frame, but only while the height is above 12.
        if (this.ay > 12) {
            this.vy -= 6;
        }
        if (this.ax < -5100 || this.ax > 5100) {
            if (this.heading < 64) {
                this.heading = -this.heading;
            } else if (this.heading < 128) {
                this.heading = 192 - (this.heading - 64);
            } else if (this.heading < 192) {
                this.heading = 128 - (this.heading - 128);
            } else {
                this.heading = 64 - (this.heading - 192);
            }
            hitEdge = true;
        }
        // At the far wall, every branch works out to 128 - heading modulo 256. For example, 40 becomes
        // 88 and 200 becomes 184.
        if (this.az > 11000) {
            if (this.heading < 64) {
                this.heading = 128 - this.heading;
            } else if (this.heading < 128) {
                this.heading = 128 - this.heading;
            } else if (this.heading < 192) {
                this.heading = -(this.heading - 128);
            } else {
                this.heading = 128 + (256 - this.heading);
            }
            hitEdge = true;
        }
        if (hitEdge) {
            // Wrapping keeps heading in 0..255, so -40 becomes 216. After a wall hit the ball also
            // loses half its speed and steps once along the new direction.
            this.heading &= 255;
            this.groundSpeed >>= 1;
            this.ax += ((GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8);
            this.az += ((GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8);
        }
    }

    /**
     * Runs maxFrames steps, always at least one, then puts the ball's position in predictedX and predictedZ and
     * restores the state.
     */
    public final void simulate(int maxFrames) {
        int savedX = this.ax;
        int savedY = this.ay;
        int savedZ = this.az;
        int savedVy = this.vy;
        int savedSpeed = this.groundSpeed;
        int dx2 = (GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8;
        int dz2 = (GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8;
        do {
            this.ax += dx2;
            this.az += dz2;
            this.ay += this.vy;
            if (this.ay > 12) {
                this.vy -= 6;
            }
            if (this.ay <= 0) {
                bounce();
                dx2 = (GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8;
                dz2 = (GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8;
            }
            maxFrames--;
        } while (maxFrames > 0);
        this.predictedX = this.ax;
        this.predictedZ = this.az;
        this.ax = savedX;
        this.ay = savedY;
        this.az = savedZ;
        this.vy = savedVy;
        this.groundSpeed = savedSpeed;
    }

    public final boolean canReach(int fighterIndex, int maxFrames, int limit) {
        int savedX = this.ax;
        int savedY = this.ay;
        int savedZ = this.az;
        int savedVy = this.vy;
        int savedSpeed = this.groundSpeed;
        int dx2 = (GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8;
        int dz2 = (GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8;
        int frames = 0;
        int fighterX = this.board.players[fighterIndex].positionX;
        int fighterZ = this.board.players[fighterIndex].positionZ;
        boolean found = false;
        do {
            this.ax += dx2;
            this.az += dz2;
            this.ay += this.vy;
            if (this.ay > 12) {
                this.vy -= 6;
            }
            if (this.ay <= 0) {
                bounce();
                dx2 = (GameCanvas.sinOf((short) this.heading) * this.groundSpeed) >> 8;
                dz2 = (GameCanvas.cosOf((short) this.heading) * this.groundSpeed) >> 8;
            }
            frames++;
            maxFrames--;
            // Counts as reached when the Manhattan distance to fighter fighterIndex is below 2560 units
            // (160 << 4). positionZ is compared with the depth az. 99999 below means the ball was
            // not reached.
            if (((Math.abs(fighterZ - this.az) + Math.abs(fighterX - this.ax)) >> 4) < 160) {
                found = true;
            }
        } while (maxFrames > 0 && !found);
        if (found) {
            this.reachFrames = frames;
        } else {
            this.reachFrames = 99999;
        }
        this.ax = savedX;
        this.ay = savedY;
        this.az = savedZ;
        this.vy = savedVy;
        this.groundSpeed = savedSpeed;
        return found;
    }

    // Ground bounce; the rebound depends on the board's theme
    private void bounce() {
        // The ball keeps 3/4 of its ground speed, so 100 becomes 75. Flipping ay reflects the part
        // of the step that went below the ground.
        this.groundSpeed -= this.groundSpeed >> 2;
        this.ay = -this.ay;
        // Worked numbers for vy = -40 (>> rounds down): theme 2 gives 20, theme 1 gives 17 (-20
        // and -3), and any other theme gives 25 (-20 and -5).
        if (this.board.themeIndex == 2) {
            this.vy = -(this.vy >> 1);
        } else if (this.board.themeIndex == 1) {
            this.vy = -((this.vy >> 1) - (this.vy >> 4));
        } else {
            this.vy = -((this.vy >> 1) + (this.vy >> 3));
        }
    }
}
