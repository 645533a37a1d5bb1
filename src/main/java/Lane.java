import java.util.Random;

/**
 * One team of eleven: line-up, movement, ball play, and the match-flow switches GameController
 * leaves to the teams. Lane 0 (primary) is steered by the player, lane 1 by the computer. The
 * primary lane keeps the shared flow state; lane 1's step() runs it once both teams have moved.
 */
public final class Lane {

    public Lane partner;
    public int side;
    public Unit[] units;
    public int unitCount;
    public int cellCount;
    public int holderIndex;
    public int selected;
    public int slot;
    public int score;
    public int pending;
    public int target;
    public int holdCount;
    public Interpolator interpolator;
    public Interpolator valueInterp;

    /** Steps per direction 0..7, clockwise from up (-y). */
    private static final int[] stepX = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] stepY = {-1, -1, 0, 1, 1, 1, 0, -1};

    private final ScreenConfig layout;
    private final TargetSprite ball;
    private final Random random = new Random();
    /** Penalty areas: 0 at the top goal (side 0's), 1 at the bottom goal. */
    private final Hitbox[] penaltyAreas = new Hitbox[2];
    /** Open-play positions as seen by side 0. */
    private final int[] baseX = new int[11];
    private final int[] baseY = new int[11];

    private int index;
    private int role;
    private int power;
    private int formation;
    private boolean primary;
    /** The keeper has the ball in his hands. */
    private boolean keeperHolds;
    /** FIRE was pressed for a restart, a penalty or the keeper's release. */
    private boolean fireRequested;
    private int carrier = -1;
    private int taker = -1;
    private int lastSelected = -1;
    /** Frames the unit chosen by hold() stays selected. */
    private int selectionLock;
    /** Frames the carrier has had the ball. */
    private int carryFrames;
    private int penaltiesTaken;
    /** Frames since the carrier's pass queue was built. */
    private int queueAge;
    /** The kick the keeper last dived at. */
    private int divedAtKick = -1;
    // Shared flow state, used on the primary lane only.
    private int stateSeen = -1;
    private int stateFrames;
    private int kickAge;
    private int kickCount;
    private int tackleCooldown;

    public Lane(int index, ScreenConfig layout, TargetSprite ball) {
        this.layout = layout;
        this.ball = ball;
        this.index = index;
        side = index;
        penaltyAreas[0] = new Hitbox(layout.minX, ScreenConfig.fiveUnitHeight, layout.halfWidth,
                layout.halfHeight);
        penaltyAreas[1] = new Hitbox(layout.minX, ScreenConfig.maxY - layout.halfHeight,
                layout.halfWidth, layout.halfHeight);
        units = new Unit[11];
        for (int i = 0; i < 11; i++) {
            units[i] = new Unit();
        }
        unitCount = 11;
        pending = 11;
        cellCount = 10;
        selected = -1;
        holderIndex = -1;
        target = -1;
        // The aim runs 0..width of the scoring mouth, the shot power 0..20.
        interpolator = new Interpolator(100, 0, 0);
        interpolator.stepSize = 250;
        interpolator.setDuration(layout.rightEdge - layout.leftEdge);
        valueInterp = new Interpolator(100, 0, 0);
        valueInterp.setDuration(20);
        // Nothing sets the computer's formation: it picks its own row.
        formation = index == 0 ? GameController.playerFormation
                : rand(GameController.formations.length);
        setRole(0);
        setTactic(formation);
    }

    public final void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /** 0 is full strength; each step runs 5% slower, tackles less and aims worse. */
    public final void setRole(int role) {
        this.role = role;
        power = 64 * ScreenConfig.scaleStep * (20 - role) / 20;
        for (int i = 0; i < 11; i++) {
            if (units[i] != null) {
                units[i].setPower(power);
            }
        }
    }

    /** A row of GameController.formations: re-forms the team on its kick-off lines. */
    public final void setTactic(int formation) {
        this.formation = formation;
        layOut();
        placeLines();
    }

    /** Base (open play) and line (kick-off) positions for the formation at the current end. */
    private void layOut() {
        int[] row = GameController.formations[formation];
        int goalLine = ScreenConfig.fiveUnitHeight;
        int[] lineY = {goalLine + layout.sixthGap, goalLine + 2 * layout.sixthGap,
                layout.centerY - layout.margin};
        baseX[0] = layout.centerX;
        baseY[0] = goalLine + layout.sizeStep / 2;
        if (units[0] != null) {
            units[0].lineX = baseX[0];
            units[0].lineY = mirror(baseY[0]);
        }
        int i = 1;
        for (int line = 0; line < 3; line++) {
            int players = row[line];
            int present = 0;
            for (int j = i; j < i + players && j < 11; j++) {
                if (units[j] != null) {
                    present++;
                }
            }
            int placed = 0;
            for (int j = 0; j < players && i < 11; j++, i++) {
                if (units[i] == null) {
                    continue;
                }
                placed++;
                int width = ScreenConfig.maxX - ScreenConfig.doubleUnitWidth;
                baseX[i] = ScreenConfig.doubleUnitWidth + placed * width / (present + 1);
                baseY[i] = lineY[line];
                units[i].lineX = baseX[i];
                // Forwards wait outside the centre circle at kick-off.
                units[i].lineY = mirror(line == 2 ? layout.centerY - 5400 : lineY[line]);
            }
        }
    }

    private void placeLines() {
        for (int i = 0; i < 11; i++) {
            if (units[i] == null) {
                continue;
            }
            standAt(units[i], units[i].lineX, units[i].lineY);
            units[i].turn(forwardDirection());
        }
    }

    // ── Engine queries and hooks ────────────────────────────────

    public final Unit getCurrent() {
        return selected < 0 ? null : units[selected];
    }

    public static int distance(Unit a, Unit b) {
        int dx = Math.abs(groundX(a) - groundX(b));
        int dy = Math.abs(groundY(a) - groundY(b));
        return dx > dy ? dx + dy / 2 : dy + dx / 2;
    }

    public final void snapshot() {
        for (int i = 0; i < 11; i++) {
            if (units[i] == null) {
                continue;
            }
            units[i].lastX = groundX(units[i]);
            units[i].lastY = groundY(units[i]);
        }
    }

    public final void settle() {
        int turnState = GameController.turnState;
        if (turnState < 1 || turnState > 4) {
            return;
        }
        setAiming(false);
        target = -1;
    }

    public final void setSelection(int index) {
        selected = index;
        holderIndex = index;
    }

    /** Re-forms the team after units[slot] was sent off. */
    public final void reset() {
        selected = stillOnPitch(selected);
        holderIndex = stillOnPitch(holderIndex);
        target = stillOnPitch(target);
        carrier = stillOnPitch(carrier);
        taker = stillOnPitch(taker);
        lastSelected = stillOnPitch(lastSelected);
        layOut();
    }

    /** Swaps ends (new period, shoot-out turn) and stands the team on its new lines. */
    public final void resetSide() {
        side = 1 - side;
        clear();
        setAiming(false);
        setTactic(formation);
    }

    /** After a booking: free kick (6) to the other team. */
    public final void startCascade() {
        GameController.activePlayer = partner.side;
    }

    /** After a booking: free kick (7) to the other team. */
    public final void startRetreat() {
        GameController.activePlayer = partner.side;
    }

    /** After a booking in the area: penalty (9) to the other team. */
    public final void startSpawn() {
        GameController.activePlayer = partner.side;
        ball.stop();
        ball.setPosition(layout.centerX - ball.originX,
                ownLine() + forward() * layout.spacing - ball.originY);
    }

    // ── Player input (lane 0) ───────────────────────────────────

    /**
     * Held direction: re-issued every frame while GameController.moveState is set. The run is
     * aimed inside the world, as chaseBall aims its runs.
     */
    public final void applyMove(int direction) {
        if (direction < 0 || direction > 7 || !isLive(GameController.turnState) || selected < 0) {
            return;
        }
        Unit unit = units[selected];
        if (unit == null || unit.animTimer > 0) {
            return;
        }
        unit.speed = selected == carrier ? power * 9 / 10 : power;
        unit.targetX = clamp(groundX(unit) + stepX[direction] * 10000, 0,
                ScreenConfig.getWorldWidth());
        unit.targetY = clamp(groundY(unit) + stepY[direction] * 10000, 0,
                ScreenConfig.getWorldHeight());
        unit.moveToTarget();
    }

    /** Shoot when aiming, else pass to the marked team-mate; without the ball, slide tackle. */
    public final void fire() {
        GameController.moveState = -1;
        if (!isLive(GameController.turnState) || carrier == 0) {
            // A restart, a penalty or the keeper's release waits for it.
            fireRequested = true;
        } else if (carrier > 0 && carrier == selected) {
            Unit holder = units[carrier];
            if (interpolator.active) {
                shoot(carrier, layout.leftEdge + interpolator.getValue());
            } else if (!holder.isEmpty()) {
                passTo(carrier, holder.queue[holder.currentIndex()]);
            } else {
                int facing = facing(holder);
                kick(holder, groundX(ball) + stepX[facing] * 9000,
                        groundY(ball) + stepY[facing] * 9000, 700);
            }
        } else if (selected > 0 && units[selected] != null && units[selected].animTimer == 0) {
            units[selected].turnAway();
        }
    }

    public final void release() {
        GameController.moveState = -1;
        if (selected >= 0 && units[selected] != null && units[selected].animTimer == 0) {
            units[selected].stop();
        }
    }

    /** With the ball: next pass receiver. Without it: the team-mate next nearest the ball. */
    public final void hold() {
        if (carrier > 0 && carrier == selected) {
            units[carrier].advanceIndex();
        } else if (isLive(GameController.turnState)) {
            int nearestUnit = nearest(groundX(ball), groundY(ball), selected);
            if (nearestUnit <= 0) {
                return;
            }
            selected = nearestUnit;
            holderIndex = nearestUnit;
            lastSelected = nearestUnit;
            selectionLock = 30;
            GameController.moveState = -1;
        } else if (taker >= 0 && units[taker] != null) {
            units[taker].advanceIndex();
        }
    }

    // ── Per frame ───────────────────────────────────────────────

    /** This team's decisions and runs for the frame. */
    public final void tick() {
        if (primary) {
            enterState();
            chooseControlled();
        }
        int turnState = GameController.turnState;
        if (isLive(turnState)) {
            play();
            return;
        }
        boolean restart = isRestart(turnState);
        if (!restart && turnState != 11 && turnState != 15 && turnState != 4) {
            return;
        }
        for (int i = 0; i < 11; i++) {
            Unit unit = units[i];
            if (unit == null || unit.animTimer > 0) {
                continue;
            }
            if (i == taker) {
                if (isAwayFrom(unit, unit.kickX, unit.kickY, 300)) {
                    unit.moveToKick();
                } else {
                    stand(unit);
                }
            } else if (restart) {
                if (i == 0) {
                    keepGoal(false);
                } else {
                    keepShape(i, GameController.activePlayer == side);
                }
            } else if (isAwayFrom(unit, unit.lineX, unit.lineY, 300)) {
                unit.moveToLine(0);
            } else {
                stand(unit);
            }
        }
    }

    /** Moves the units, ends poses, runs the aim; lane 1's step then runs the match flow. */
    public final void step() {
        for (int i = 0; i < 11; i++) {
            Unit unit = units[i];
            if (unit == null) {
                continue;
            }
            if (unit.animTimer > 0 && --unit.animTimer == 0) {
                // setPower undoes turnAway's doubled speed.
                unit.setPower(power);
                unit.stop();
                unit.turn(forwardDirection());
            }
            if (unit.moving) {
                unit.update();
            }
        }
        if (interpolator.active) {
            interpolator.step();
            valueInterp.step();
        }
        if (!primary) {
            partner.flow();
        }
    }

    // ── Match flow (primary lane) ───────────────────────────────

    /** Ball in play: 0, kick-off grace 8, and 17 outside the shoot-out. */
    private static boolean isLive(int turnState) {
        return turnState == 0 || turnState == 8
                || (turnState == 17 && GameController.roundCounter != 4);
    }

    private static boolean isRestart(int turnState) {
        return (turnState >= 1 && turnState <= 3) || turnState == 6 || turnState == 7
                || turnState == 10 || turnState == 14;
    }

    /** The lane holding the given side, as GameController.getPieceIndex maps it. */
    private Lane laneOnSide(int side) {
        return this.side == side ? this : partner;
    }

    private Lane laneAt(int n) {
        return n == 0 ? this : partner;
    }

    /** Sets a state from the flow; entry detection re-arms so the next state is always set up. */
    private void setTurnState(int turnState) {
        GameController.turnState = turnState;
        stateSeen = -1;
    }

    /** Sets up a newly entered turnState once. */
    private void enterState() {
        int turnState = GameController.turnState;
        if (turnState == stateSeen) {
            return;
        }
        stateSeen = turnState;
        stateFrames = 0;
        fireRequested = false;
        partner.fireRequested = false;
        if (!isLive(turnState)) {
            GameController.moveState = -1;
            clear();
            partner.clear();
        }
        if (turnState != 9) {
            setAiming(false);
        }
        if (isRestart(turnState)) {
            setupRestart(turnState);
        } else if (turnState == 11) {
            centreBall();
            Lane kicking = laneOnSide(GameController.activePlayer);
            int kicker = kicking.lastOutfield();
            kicking.taker = kicker;
            kicking.units[kicker].kickX = layout.centerX;
            kicking.units[kicker].kickY = layout.centerY - kicking.forward() * 700;
        } else if (turnState == 9) {
            setupPenalty();
        } else if (turnState == 15) {
            ball.stop();
            pending = unitCount;
            partner.pending = partner.unitCount;
        }
    }

    /** Throw-in (1) on the line, corner (2), goal kick (3) in the goal area; else where it lies. */
    private void setupRestart(int turnState) {
        Lane taking = laneOnSide(GameController.activePlayer);
        int exitX = ball.offsetX + ball.originX;
        int exitY = ball.offsetY + ball.originY;
        if (turnState > 3) {
            exitX = groundX(ball);
            exitY = groundY(ball);
        }
        boolean left = exitX < layout.centerX;
        boolean top = exitY < layout.centerY;
        int goalLine = ScreenConfig.fiveUnitHeight;
        int spotX;
        int spotY;
        if (turnState == 1) {
            spotX = left ? ScreenConfig.doubleUnitWidth + 360 : ScreenConfig.maxX - 360;
            spotY = clamp(exitY, goalLine + 1500, ScreenConfig.maxY - 1500);
        } else if (turnState == 2) {
            spotX = left ? ScreenConfig.doubleUnitWidth + 360 : ScreenConfig.maxX - 360;
            spotY = top ? goalLine + 400 : ScreenConfig.maxY - 400;
        } else if (turnState == 3) {
            spotX = layout.centerX + (left ? -2500 : 2500);
            spotY = top ? goalLine + layout.sizeStep : ScreenConfig.maxY - layout.sizeStep;
        } else {
            spotX = clamp(exitX, ScreenConfig.doubleUnitWidth + 400, ScreenConfig.maxX - 400);
            spotY = clamp(exitY, goalLine + 400, ScreenConfig.maxY - 400);
        }
        ball.stop();
        ball.setPosition(spotX - ball.originX, spotY - ball.originY);
        ball.target = null;
        int kicker = taking.nearest(spotX, spotY, -1);
        if (turnState == 3 && taking.units[0] != null) {
            kicker = 0;
        }
        taking.taker = kicker;
        taking.holdCount = 0;
        if (kicker < 0) {
            return;
        }
        // The taker stands 650 behind the ball: off the touchline, the corner or the goal line.
        Unit unit = taking.units[kicker];
        unit.kickX = spotX;
        unit.kickY = spotY;
        if (turnState <= 2) {
            unit.kickX += left ? -650 : 650;
        }
        if (turnState == 2 || turnState == 3) {
            unit.kickY += top ? -650 : 650;
        }
        if (turnState > 3) {
            unit.kickY -= taking.forward() * 650;
        }
        taking.buildQueue(kicker, false);
    }

    /** Shoot-out turn or penalty: taker behind the spot, keeper on his line, the rest away. */
    private void setupPenalty() {
        Lane shooting = laneOnSide(GameController.activePlayer);
        Lane defending = shooting.partner;
        int ballX = groundX(ball);
        int ballY = groundY(ball);
        boolean top = ballY < layout.centerY;
        int towardsGoal = top ? -1 : 1;
        for (int n = 0; n < 2; n++) {
            Lane lane = laneAt(n);
            int waitY = layout.centerY - towardsGoal * (lane == shooting ? 1500 : 3500);
            for (int j = 0; j < 11; j++) {
                if (lane.units[j] != null) {
                    standAt(lane.units[j], 2800 + j * 3300, waitY);
                }
            }
        }
        if (defending.units[0] != null) {
            int goalLine = top ? ScreenConfig.fiveUnitHeight : ScreenConfig.maxY;
            standAt(defending.units[0], layout.centerX, goalLine - towardsGoal * 300);
            defending.units[0].turn(top ? 4 : 0);
        }
        int kicker = shooting.nextShooter();
        shooting.taker = kicker;
        standAt(shooting.units[kicker], ballX, ballY - towardsGoal * 1400);
        shooting.units[kicker].turn(top ? 0 : 4);
        if (shooting.primary) {
            shooting.setAiming(true);
        }
    }

    /** After both teams moved: possession, the carried ball, and the state changes Lane owns. */
    private void flow() {
        int turnState = GameController.turnState;
        boolean shootOut = GameController.roundCounter == 4;
        stateFrames++;
        kickAge++;
        if (tackleCooldown > 0) {
            tackleCooldown--;
        }
        if (isLive(turnState) || turnState == 17) {
            possess(turnState == 17 && shootOut);
        }
        carry();
        if (turnState == 11) {
            kickOff();
        } else if (isRestart(turnState)) {
            restart(turnState);
        } else if (turnState == 4 && stateFrames > 50) {
            centreBall();
            setTurnState(11);
        } else if (turnState == 9) {
            penalty();
        } else if (turnState == 17
                && (laneWithBall() != null || !ball.moving || stateFrames > 150)) {
            if (shootOut) {
                clear();
                partner.clear();
                ball.stop();
            }
            setTurnState(0);
        } else if (turnState == 15) {
            countPending();
            partner.countPending();
        }
    }

    /** Shows the banner ~2 s, then counts the units still walking to their lines. */
    private void countPending() {
        int frames = flowLane().stateFrames;
        if (frames < 40) {
            pending = unitCount;
        } else if (frames > 160) {
            pending = 0;
        } else {
            pending = walking();
        }
    }

    private int walking() {
        int moving = 0;
        for (int i = 0; i < 11; i++) {
            if (units[i] != null && units[i].moving) {
                moving++;
            }
        }
        return moving;
    }

    private void clear() {
        carrier = -1;
        target = -1;
        taker = -1;
        keeperHolds = false;
    }

    /** The lane one of whose units has the ball, or null. */
    private Lane laneWithBall() {
        if (carrier >= 0) {
            return this;
        }
        return partner.carrier >= 0 ? partner : null;
    }

    /** A loose, low ball goes to the nearest unit in reach; a carried one may be tackled away. */
    private void possess(boolean keeperOnly) {
        int ballX = groundX(ball);
        int ballY = groundY(ball);
        Lane withBall = laneWithBall();
        if (withBall != null) {
            if (withBall.keeperHolds || tackleCooldown > 0 || keeperOnly) {
                return;
            }
            Lane opponents = withBall.partner;
            for (int j = 0; j < 11; j++) {
                Unit opponent = opponents.units[j];
                if (opponent == null) {
                    continue;
                }
                int away = length(groundX(opponent) - ballX, groundY(opponent) - ballY);
                boolean sliding = opponent.animTimer > 0 && opponent.direction >= 26;
                // In his area the keeper takes the ball off a carrier as he would a loose ball.
                boolean keeperReach = j == 0 && opponents.inOwnArea(ballX, ballY) && away < 800;
                int odds = 24 + 4 * opponents.role;
                if (opponents.primary && j == opponents.selected) {
                    odds = 12;
                }
                if (keeperReach || (sliding && away < 1200) || (away < 700 && rand(odds) == 0)) {
                    opponents.take(j);
                    opponents.keeperHolds = keeperReach;
                    tackleCooldown = 20;
                    return;
                }
            }
            return;
        }
        if (ball.altitude > 120) {
            return;
        }
        Lane bestLane = null;
        int bestIndex = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int n = 0; n < 2; n++) {
            Lane lane = laneAt(n);
            for (int j = 0; j < 11; j++) {
                Unit unit = lane.units[j];
                if (unit == null || (keeperOnly && j != 0)
                        || (unit == ball.target && kickAge < 15)) {
                    continue;
                }
                int reach = 650;
                if (j == 0 && lane.inOwnArea(ballX, ballY)) {
                    reach = unit.animTimer > 0 ? 1300 : 800;
                }
                int away = length(groundX(unit) - ballX, groundY(unit) - ballY);
                if (away < reach && away < bestDistance) {
                    bestDistance = away;
                    bestLane = lane;
                    bestIndex = j;
                }
            }
        }
        if (bestLane == null) {
            return;
        }
        if (bestIndex == 0 && ball.moving && Math.abs(ball.velX) + Math.abs(ball.velY) > 600
                && rand(3) == 0) {
            // A hard shot is pushed wide rather than held, away from the keeper's goal.
            ball.velX = (ballX < layout.centerX ? -1 : 1) * (300 + rand(400));
            ball.velY = bestLane.forward() * Math.abs(ball.velY) / 2;
            bestLane.kicked(bestLane.units[0]);
            return;
        }
        bestLane.take(bestIndex);
        bestLane.keeperHolds = bestIndex == 0 && bestLane.inOwnArea(ballX, ballY);
    }

    private void take(int j) {
        partner.carrier = -1;
        partner.target = -1;
        target = -1;
        partner.keeperHolds = false;
        keeperHolds = false;
        carrier = j;
        carryFrames = 0;
        ball.stop();
        ball.target = null;
        ball.activeIndex = side;
    }

    /** Keeps a carried ball just ahead of its carrier's feet (in a keeper's hands). */
    private void carry() {
        Lane withBall = laneWithBall();
        if (withBall == null) {
            return;
        }
        Unit unit = withBall.units[withBall.carrier];
        int ballX = groundX(unit);
        int ballY = groundY(unit) + withBall.forward() * 300;
        if (!withBall.keeperHolds) {
            int facing = withBall.facing(unit);
            ballX = groundX(unit) + stepX[facing] * 420;
            ballY = groundY(unit) + stepY[facing] * 420;
        }
        ball.setPosition(ballX - ball.originX, ballY - ball.originY);
    }

    /** Once both teams stand on their lines, whistle and play the kick-off pass. */
    private void kickOff() {
        if (stateFrames < 25
                || (stateFrames < 120 && (walking() > 0 || partner.walking() > 0))) {
            return;
        }
        for (int n = 0; n < 2; n++) {
            Lane lane = laneAt(n);
            for (int j = 0; j < 11; j++) {
                Unit unit = lane.units[j];
                if (unit == null) {
                    continue;
                }
                if (j == lane.taker) {
                    standAt(unit, unit.kickX, unit.kickY);
                } else {
                    standAt(unit, unit.lineX, unit.lineY);
                }
                unit.turn(lane.forwardDirection());
            }
        }
        centreBall();
        GameController.topCanvas.playWhistle();
        Lane kicking = laneOnSide(GameController.activePlayer);
        int kicker = kicking.taker;
        kicking.taker = -1;
        int receiver = -1;
        if (kicker >= 0) {
            Unit unit = kicking.units[kicker];
            receiver = kicking.nearest(groundX(unit), groundY(unit), kicker);
        }
        ball.activeIndex = kicking.side;
        if (receiver > 0) {
            kicking.passTo(kicker, kicking.units[receiver]);
        }
        setTurnState(8);
    }

    /** The taker walks to the ball; the computer takes after a pause, the player with FIRE. */
    private void restart(int turnState) {
        Lane taking = laneOnSide(GameController.activePlayer);
        if (taking.taker < 0) {
            setTurnState(0);
            return;
        }
        Unit kicker = taking.units[taking.taker];
        taking.holdCount++;
        boolean inPlace = !kicker.moving && !isAwayFrom(kicker, kicker.kickX, kicker.kickY, 500);
        if (!inPlace && (taking.holdCount > 90 || taking.fireRequested)) {
            standAt(kicker, kicker.kickX, kicker.kickY);
            inPlace = true;
        }
        if (taking.primary && stateFrames % 20 == 0) {
            taking.refreshQueue(taking.taker, false);
        }
        boolean ready;
        if (taking.primary) {
            ready = taking.fireRequested || taking.holdCount >= 160;
        } else {
            ready = taking.holdCount >= 25 + 10 * taking.role;
        }
        if (!inPlace || !ready) {
            return;
        }
        taking.fireRequested = false;
        GameController.topCanvas.playWhistle();
        taking.takeRestart(turnState);
        setTurnState(0);
    }

    private void takeRestart(int turnState) {
        int kicker = taker;
        taker = -1;
        Unit unit = units[kicker];
        unit.turn(unit.regionOf(groundX(ball), groundY(ball)));
        if (!primary && turnState == 3 && rand(2) == 0) {
            punt(kicker);
            return;
        }
        // The computer plays a corner to the team-mate nearest the penalty spot.
        if (!primary && turnState == 2) {
            int spotY = attackLine() - forward() * layout.spacing;
            int receiver = nearest(layout.centerX, spotY, kicker);
            if (receiver > 0) {
                passTo(kicker, units[receiver]);
                return;
            }
        }
        if (!primary || unit.isEmpty()) {
            buildQueue(kicker, turnState != 1);
        }
        if (unit.isEmpty()) {
            punt(kicker);
        } else {
            passTo(kicker, unit.queue[primary ? unit.currentIndex() : 0]);
        }
    }

    /** The shooter kicks (FIRE for the player); the keeper guesses a side. */
    private void penalty() {
        Lane shooting = laneOnSide(GameController.activePlayer);
        if (shooting.taker < 0 || stateFrames < 15) {
            return;
        }
        if (shooting.primary) {
            if (!shooting.fireRequested && stateFrames < 160) {
                return;
            }
        } else if (stateFrames < 35 + rand(25)) {
            return;
        }
        shooting.fireRequested = false;
        if (shooting.primary) {
            shooting.shoot(shooting.taker, layout.leftEdge + shooting.interpolator.getValue());
        } else {
            shooting.shoot(shooting.taker, shooting.aimX());
        }
        shooting.taker = -1;
        shooting.setAiming(false);
        Lane defending = shooting.partner;
        defending.divedAtKick = kickCount;
        int guess = rand(3);
        if (defending.units[0] != null && guess != 1) {
            defending.dive(defending.units[0], guess == 0);
        }
        setTurnState(17);
    }

    private void centreBall() {
        ball.stop();
        ball.setPosition(layout.centerX - ball.originX, layout.centerY - ball.originY);
        ball.target = null;
    }

    // ── Team behaviour ──────────────────────────────────────────

    /** Lane 0: the unit the arrows steer, the next-player queue and the aim. */
    private void chooseControlled() {
        int turnState = GameController.turnState;
        int chosen = -1;
        int marker = -1;
        boolean live = isLive(turnState);
        if (live) {
            if (carrier > 0) {
                chosen = carrier;
            } else if (carrier == 0) {
                marker = 0;
            } else if (target > 0 && ball.moving && units[target] != null) {
                chosen = target;
            } else {
                chosen = nearest(groundX(ball), groundY(ball), -1);
                // The last unit stays while locked or not clearly farther from the ball.
                if (lastSelected > 0 && units[lastSelected] != null && (selectionLock-- > 0
                        || (chosen >= 0
                        && distanceToBall(lastSelected) <= distanceToBall(chosen) + 1500))) {
                    chosen = lastSelected;
                }
            }
        } else if ((isRestart(turnState) || turnState == 9) && taker >= 0) {
            chosen = taker;
        }
        if (chosen >= 0) {
            if (chosen != lastSelected) {
                // A newly selected unit starts still.
                GameController.moveState = -1;
            }
            marker = chosen;
            lastSelected = chosen;
        }
        selected = chosen;
        holderIndex = marker;
        if (!live) {
            return;
        }
        if (carrier > 0 && carrier == chosen) {
            if (++queueAge > 30 || units[carrier].isEmpty()) {
                refreshQueue(carrier, true);
            }
            if (penaltyAreas[1 - side].contains(groundX(units[carrier]), groundY(units[carrier]))) {
                if (!interpolator.active) {
                    setAiming(true);
                }
                return;
            }
        }
        setAiming(false);
    }

    private void setAiming(boolean on) {
        if (on) {
            interpolator.start();
            valueInterp.start();
        } else {
            interpolator.stop();
            valueInterp.stop();
        }
    }

    /** Open play: carrier, one chaser, the keeper; everyone else keeps shape. */
    private void play() {
        boolean inPossession = carrier >= 0;
        int chaser = -1;
        if (!inPossession && !(partner.carrier == 0 && partner.keeperHolds)) {
            if (target > 0 && ball.moving && units[target] != null) {
                chaser = target;
            } else {
                chaser = nearest(groundX(ball), groundY(ball), -1);
            }
        }
        for (int i = 1; i < 11; i++) {
            Unit unit = units[i];
            if (unit == null || unit.animTimer > 0) {
                continue;
            }
            if (primary && i == selected) {
                if (GameController.moveState >= 0 || i == carrier) {
                    continue;
                }
                if (i == target && ball.moving) {
                    chaseBall(unit);
                } else {
                    stand(unit);
                }
            } else if (i == carrier) {
                playWithBall(i);
            } else if (i == chaser && !primary) {
                chaseBall(unit);
            } else {
                keepShape(i, inPossession);
            }
        }
        keepGoal(true);
    }

    private void chaseBall(Unit unit) {
        unit.speed = power;
        unit.targetX = clamp(groundX(ball) + ball.velX * 5, 0, ScreenConfig.getWorldWidth());
        unit.targetY = clamp(groundY(ball) + ball.velY * 5, 0, ScreenConfig.getWorldHeight());
        unit.moveToTarget();
    }

    /** Base position shifted with the ball; pushed up (forwards most) when in possession. */
    private void keepShape(int i, boolean attacking) {
        Unit unit = units[i];
        int push = attacking ? 2500 + (baseY[i] - baseY[1]) / 3 : -1500;
        int homeY = baseY[i] + (mirror(groundY(ball)) - layout.centerY) / 2 + push;
        unit.homeY = mirror(clamp(homeY, ScreenConfig.fiveUnitHeight + 3000,
                ScreenConfig.maxY - 4000));
        unit.homeX = clamp(baseX[i] + (groundX(ball) - layout.centerX) * 3 / 10,
                ScreenConfig.doubleUnitWidth + 1500, ScreenConfig.maxX - 1500);
        unit.speed = power;
        if (isAwayFrom(unit, unit.homeX, unit.homeY, 500)) {
            unit.moveHome();
        } else {
            stand(unit);
        }
    }

    /** Computer carrier: shoot in range, pass forward under pressure, else dribble to goal. */
    private void playWithBall(int i) {
        Unit unit = units[i];
        int x = groundX(unit);
        int y = groundY(unit);
        int goalLine = attackLine();
        int toGoal = Math.abs(goalLine - y);
        if (++carryFrames > 4 && toGoal < 15000 && Math.abs(layout.centerX - x) < 10000
                && (toGoal < 7000 || rand(15) == 0)) {
            shoot(i, aimX());
            return;
        }
        int pressure = Integer.MAX_VALUE;
        for (int j = 0; j < 11; j++) {
            if (partner.units[j] != null) {
                pressure = Math.min(pressure, distance(unit, partner.units[j]));
            }
        }
        if (carryFrames > 8 && ((pressure < 1800 && rand(4 + role) == 0) || rand(120) == 0)) {
            buildQueue(i, true);
            Unit receiver = null;
            int bestGain = Integer.MIN_VALUE;
            for (int k = 0; k < unit.count; k++) {
                Unit mate = unit.queue[k];
                int gain = progress(groundY(mate)) - progress(y)
                        + Math.min(mate.path.getEntryCost(0), 5000);
                if (gain > bestGain) {
                    bestGain = gain;
                    receiver = mate;
                }
            }
            if (receiver != null
                    && (pressure < 1000 || progress(groundY(receiver)) > progress(y) + 1500)) {
                passTo(i, receiver);
                return;
            }
        }
        // Dribble towards goal, turning away from the crowded directions.
        int towardsGoal = unit.regionOf(layout.centerX, goalLine);
        unit.path.clear();
        for (int j = 0; j < 11; j++) {
            Unit opponent = partner.units[j];
            if (opponent != null && distance(unit, opponent) < 5000) {
                unit.path.addEntry(opponent, unit);
            }
        }
        int direction = unit.nearestDirection(towardsGoal, 2);
        if ((x < 3000 && stepX[direction] < 0)
                || (x > ScreenConfig.maxX - 2000 && stepX[direction] > 0)) {
            direction = towardsGoal;
        }
        unit.speed = power * 9 / 10;
        unit.setDirectionAndMove(direction);
    }

    /**
     * Keeper: hold and release, dive at shots, rush a slow loose ball in the area and challenge a
     * carrier there, else guard the line.
     */
    private void keepGoal(boolean live) {
        Unit keeper = units[0];
        if (keeper == null || keeper.animTimer > 0) {
            return;
        }
        if (carrier == 0) {
            stand(keeper);
            if (++carryFrames > 40 || (primary && fireRequested)) {
                fireRequested = false;
                buildQueue(0, false);
                if (!keeper.isEmpty() && rand(2) == 0
                        && distance(keeper, keeper.queue[0]) < 20000) {
                    passTo(0, keeper.queue[0]);
                } else {
                    punt(0);
                }
            }
            return;
        }
        int ballX = groundX(ball);
        int ballY = groundY(ball);
        int ownLine = ownLine();
        int forward = forward();
        boolean loose = laneWithBall() == null;
        if (live && loose && ball.moving && ball.velY * forward < -100
                && Math.abs(ballY - ownLine) < 3600 && divedAtKick != flowLane().kickCount) {
            divedAtKick = flowLane().kickCount;
            int crossX = ballX + ball.velX * (Math.abs(ballY - ownLine) / Math.abs(ball.velY));
            int offset = crossX - groundX(keeper);
            if (crossX > layout.leftEdge - 600 && crossX < layout.rightEdge + 600
                    && Math.abs(offset) > 450 && rand(4 + role) != 0) {
                dive(keeper, offset < 0);
                return;
            }
        }
        boolean slowAndLoose = loose && Math.abs(ball.velX) + Math.abs(ball.velY) < 250;
        if (live && (slowAndLoose || partner.carrier >= 0) && inOwnArea(ballX, ballY)
                && length(groundX(keeper) - ballX, groundY(keeper) - ballY) < 7000) {
            chaseBall(keeper);
            return;
        }
        keeper.homeX = clamp(layout.centerX + (ballX - layout.centerX) / 4, layout.leftEdge + 400,
                layout.rightEdge - 400);
        keeper.homeY = ownLine + forward * 700;
        keeper.speed = power;
        if (isAwayFrom(keeper, keeper.homeX, keeper.homeY, 250)) {
            keeper.moveHome();
        } else {
            stand(keeper);
            keeper.turn(forwardDirection());
        }
    }

    /** Dive poses: 11/13 move left, 10/12 right; the pair used depends on the facing. */
    private void dive(Unit keeper, boolean left) {
        if (side == 1) {
            keeper.kick(left ? 11 : 12);
        } else {
            keeper.kick(left ? 13 : 10);
        }
    }

    // ── Kicks ───────────────────────────────────────────────────

    /** Ground kick of the ball towards (toX, toY) at the given speed. */
    private void kick(Unit kicker, int toX, int toY, int speed) {
        int dx = toX - groundX(ball);
        int dy = toY - groundY(ball);
        int span = Math.max(length(dx, dy), 1);
        ball.stop();
        ball.beginFromCenter(dx * speed / span, dy * speed / span);
        kicked(kicker);
    }

    /** The kicker cannot collect his own kick at once; the last touch is this side's. */
    private void kicked(Unit kicker) {
        ball.target = kicker;
        ball.activeIndex = side;
        flowLane().kickAge = 0;
        flowLane().kickCount++;
        carrier = -1;
        keeperHolds = false;
        kicker.speed = power;
    }

    private void passTo(int from, Unit receiver) {
        int spread = 300 + role * 300;
        int toX = groundX(receiver) + receiver.velX * 6 + rand(2 * spread) - spread;
        int toY = groundY(receiver) + receiver.velY * 6 + rand(2 * spread) - spread;
        int speed = clamp(length(toX - groundX(ball), toY - groundY(ball)) / 15 + 120, 260, 1000);
        kick(units[from], toX, toY, speed);
        for (int j = 0; j < 11; j++) {
            if (units[j] == receiver) {
                target = j;
            }
        }
    }

    /** Shot at x = aim on the attacked goal line, aimed past it so the whole ball crosses. */
    private void shoot(int from, int aim) {
        int toY = attackLine() + forward() * 1400;
        aim = clamp(aim, layout.leftEdge - 2000, layout.rightEdge + 2000);
        int speed = length(aim - groundX(ball), toY - groundY(ball)) / 16 + 420
                + valueInterp.getValue() * 10;
        kick(units[from], aim, toY, clamp(speed, 600, 1500));
        target = -1;
    }

    /** Long lifted clearance up the pitch. */
    private void punt(int from) {
        ball.beginFromTarget(forwardDirection(), 520, 8);
        kicked(units[from]);
        target = -1;
    }

    /** Computer aim: anywhere across the mouth, a weaker role straying wider. */
    private int aimX() {
        int stray = (rand(2) == 0 ? 1 : -1) * rand(600 + role * 600);
        return layout.leftEdge + rand(layout.rightEdge - layout.leftEdge) + stray;
    }

    /** units[owner].queue: team-mates (ahead first), ordered by addWithStatus on their markers. */
    private void buildQueue(int owner, boolean ahead) {
        Unit holder = units[owner];
        holder.clearQueue();
        holder.index = 0;
        for (int pass = 0; pass < 2 && holder.isEmpty(); pass++) {
            for (int j = 1; j < 11; j++) {
                Unit mate = units[j];
                if (mate == null || j == owner || distance(holder, mate) > 24000) {
                    continue;
                }
                if (pass == 0 && ahead
                        && progress(groundY(mate)) < progress(groundY(holder)) - 2500) {
                    continue;
                }
                int marker = partner.nearest(groundX(mate), groundY(mate), -2);
                mate.path.clear();
                if (marker >= 0) {
                    mate.path.addEntry(partner.units[marker], mate);
                }
                holder.addWithStatus(mate);
            }
        }
        queueAge = 0;
    }

    /** Rebuilds the queue, keeping the marked receiver marked. */
    private void refreshQueue(int owner, boolean ahead) {
        Unit holder = units[owner];
        Unit marked = holder.isEmpty() ? null : holder.queue[holder.currentIndex()];
        buildQueue(owner, ahead);
        for (int k = 0; k < holder.count; k++) {
            if (holder.queue[k] == marked) {
                holder.index = k;
            }
        }
    }

    private int nextShooter() {
        for (int n = 0; n < 11; n++) {
            if (units[10 - penaltiesTaken % 10] == null) {
                penaltiesTaken++;
            }
        }
        return 10 - penaltiesTaken++ % 10;
    }

    // ── Helpers ─────────────────────────────────────────────────

    /** The primary lane, which keeps the shared flow state. */
    private Lane flowLane() {
        return primary ? this : partner;
    }

    /** Nearest outfield unit to (x, y) other than skip; skip -2 counts the keeper too. */
    private int nearest(int x, int y, int skip) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int j = skip == -2 ? 0 : 1; j < 11; j++) {
            if (units[j] == null || j == skip) {
                continue;
            }
            int away = length(groundX(units[j]) - x, groundY(units[j]) - y);
            if (away < bestDistance) {
                bestDistance = away;
                best = j;
            }
        }
        return best;
    }

    private int stillOnPitch(int j) {
        return j >= 0 && units[j] != null ? j : -1;
    }

    private int lastOutfield() {
        int j = 10;
        while (units[j] == null) {
            j--;
        }
        return j;
    }

    private int distanceToBall(int j) {
        return length(groundX(units[j]) - groundX(ball), groundY(units[j]) - groundY(ball));
    }

    private boolean inOwnArea(int x, int y) {
        return penaltyAreas[side].contains(x, y);
    }

    private int forward() {
        return side == 0 ? 1 : -1;
    }

    private int forwardDirection() {
        return side == 0 ? 4 : 0;
    }

    private int ownLine() {
        return side == 0 ? ScreenConfig.fiveUnitHeight : ScreenConfig.maxY;
    }

    private int attackLine() {
        return side == 0 ? ScreenConfig.maxY : ScreenConfig.fiveUnitHeight;
    }

    /** How far up the pitch y lies for this lane. */
    private int progress(int y) {
        return side == 0 ? y : -y;
    }

    /** A side-0 y at this lane's end. */
    private int mirror(int y) {
        return side == 0 ? y : ScreenConfig.fiveUnitHeight + ScreenConfig.maxY - y;
    }

    /** Facing 0..7; a pose (dive, slide) counts as facing up the pitch. */
    private int facing(Unit unit) {
        return unit.direction >= 0 && unit.direction <= 7 ? unit.direction : forwardDirection();
    }

    private int rand(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    private static int groundX(Ball b) {
        return b.posX + b.originX;
    }

    private static int groundY(Ball b) {
        return b.posY + b.originY;
    }

    /** Length of (dx, dy) within ~7%: max + 3/8 min. */
    private static int length(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return dx > dy ? dx + 3 * dy / 8 : dy + 3 * dx / 8;
    }

    private static int clamp(int value, int low, int high) {
        if (value < low) {
            return low;
        }
        return value > high ? high : value;
    }

    private static boolean isAwayFrom(Unit unit, int x, int y, int range) {
        return Math.abs(groundX(unit) - x) > range || Math.abs(groundY(unit) - y) > range;
    }

    private static void stand(Unit unit) {
        if (unit.moving) {
            unit.stop();
        }
    }

    /** Stands a unit with its feet on (x, y). */
    private static void standAt(Unit unit, int x, int y) {
        unit.stop();
        unit.setPosition(x - unit.originX, y - unit.originY);
    }
}
