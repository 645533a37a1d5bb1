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
    public int unitCount, cellCount, holderIndex, selected, slot, score, pending, target, holdCount;
    public Interpolator interpolator, valueInterp;

    /** Steps per direction 0..7, clockwise from up (-y). */
    private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};

    private final ScreenConfig cfg;
    private final TargetSprite ball;
    private final Random rnd = new Random();
    /** Penalty areas: 0 at the top goal (side 0's), 1 at the bottom goal. */
    private final Hitbox[] box = new Hitbox[2];
    /** Open-play positions as seen by side 0. */
    private final int[] baseX = new int[11], baseY = new int[11];

    private int index, role, power, formation;
    private boolean primary, gkHold, fireReq;
    private int carrier = -1, taker = -1, lastSel = -1, selLock, holdT, kicks, queueT, diveNo = -1;
    // Shared flow state, used on the primary lane only.
    private int seen = -1, stateT, kickAge, kickNo, stealCool;

    public Lane(int index, ScreenConfig layout, TargetSprite ball) {
        cfg = layout;
        this.ball = ball;
        this.index = index;
        side = index;
        box[0] = new Hitbox(layout.minX, ScreenConfig.fiveUnitHeight, layout.halfWidth, layout.halfHeight);
        box[1] = new Hitbox(layout.minX, ScreenConfig.maxY - layout.halfHeight, layout.halfWidth, layout.halfHeight);
        units = new Unit[11];
        for (int i = 0; i < 11; i++) units[i] = new Unit();
        units[0].state = 3;             // the keeper never enters a pass queue
        unitCount = pending = 11;
        cellCount = 10;
        selected = holderIndex = target = -1;
        interpolator = new Interpolator(100, 0, 0);     // the aim: 0..width of the scoring mouth
        interpolator.stepSize = 250;
        interpolator.setDuration(layout.rightEdge - layout.leftEdge);
        valueInterp = new Interpolator(100, 0, 0);      // shot power, 0..20
        valueInterp.setDuration(20);
        // Nothing sets the computer's formation: it picks its own row.
        formation = index == 0 ? GameController.startingLives : rand(GameController.levelTable.length);
        setRole(0);
        setTactic(formation);
    }

    public final void setPrimary(boolean primary) { this.primary = primary; }
    public final void setIndex(int index) { this.index = index; }

    /** 0 is full strength; each step runs 5% slower, tackles less and aims worse. */
    public final void setRole(int role) {
        this.role = role;
        power = 64 * ScreenConfig.scaleStep * (20 - role) / 20;
        for (int i = 0; i < 11; i++) if (units[i] != null) units[i].setPower(power);
    }

    /** A row of GameController.levelTable: re-forms the team on its kick-off lines. */
    public final void setTactic(int formation) {
        this.formation = formation;
        lay();
        placeLines();
    }

    /** Base (open play) and line (kick-off) positions for the formation at the current end. */
    private void lay() {
        if (formation < 0 || formation >= GameController.levelTable.length) formation = 3;
        int[] row = GameController.levelTable[formation];
        int f5 = ScreenConfig.fiveUnitHeight;
        int[] ly = {f5 + cfg.sixthGap, f5 + 2 * cfg.sixthGap, cfg.centerY - cfg.margin};
        baseX[0] = cfg.centerX;
        baseY[0] = f5 + cfg.sizeStep / 2;
        if (units[0] != null) { units[0].lineX = baseX[0]; units[0].lineY = mirror(baseY[0]); }
        for (int line = 0, i = 1; line < 3; line++) {
            int n = row[line], present = 0, k = 0;
            for (int j = i; j < i + n && j < 11; j++) if (units[j] != null) present++;
            for (int j = 0; j < n && i < 11; j++, i++) {
                if (units[i] == null) continue;
                baseX[i] = ScreenConfig.doubleUnitWidth
                        + ++k * (ScreenConfig.maxX - ScreenConfig.doubleUnitWidth) / (present + 1);
                baseY[i] = ly[line];
                units[i].lineX = baseX[i];
                // Forwards wait outside the centre circle at kick-off.
                units[i].lineY = mirror(line == 2 ? cfg.centerY - 5400 : ly[line]);
            }
        }
    }

    private void placeLines() {
        for (int i = 0; i < 11; i++) {
            if (units[i] == null) continue;
            put(units[i], units[i].lineX, units[i].lineY);
            units[i].turn(fwdDir());
        }
    }

    // ── Engine queries and hooks ────────────────────────────────

    public final Unit getCurrent() { return selected < 0 ? null : units[selected]; }

    public static int distance(Unit a, Unit b) {
        int dx = Math.abs(fx(a) - fx(b)), dy = Math.abs(fy(a) - fy(b));
        return dx > dy ? dx + dy / 2 : dy + dx / 2;
    }

    public final void snapshot() {
        for (int i = 0; i < 11; i++) {
            if (units[i] == null) continue;
            units[i].lastX = fx(units[i]);
            units[i].lastY = fy(units[i]);
        }
    }

    public final void settle() {
        int ts = GameController.turnState;
        if (ts < 1 || ts > 4) return;
        aim(false);
        target = -1;
    }

    public final void setSelection(int index) { selected = holderIndex = index; }

    /** Re-forms the team after units[slot] was sent off. */
    public final void reset() {
        selected = ok(selected);
        holderIndex = ok(holderIndex);
        target = ok(target);
        carrier = ok(carrier);
        taker = ok(taker);
        lastSel = ok(lastSel);
        lay();
    }

    /** Swaps ends (new period, shoot-out turn) and stands the team on its new lines. */
    public final void resetSide() {
        side = 1 - side;
        clear();
        aim(false);
        setTactic(formation);
    }

    /** After a booking: free kick (6) to the other team. */
    public final void startCascade() { GameController.activePlayer = partner.side; }

    /** After a booking: free kick (7) to the other team. */
    public final void startRetreat() { GameController.activePlayer = partner.side; }

    /** After a booking in the area: penalty (9) to the other team. */
    public final void startSpawn() {
        GameController.activePlayer = partner.side;
        ball.stop();
        ball.setPosition(cfg.centerX - ball.originX, ownLine() + fwd() * cfg.spacing - ball.originY);
    }

    // ── Player input (lane 0) ───────────────────────────────────

    /** Held direction: re-issued every frame while GameController.moveState is set. */
    public final void applyMove(int direction) {
        if (direction < 0 || direction > 7 || !isLive(GameController.turnState) || selected < 0) return;
        Unit u = units[selected];
        if (u == null || u.animTimer > 0) return;
        u.speed = selected == carrier ? power * 9 / 10 : power;
        u.setDirectionAndMove(direction);
    }

    /** Shoot when aiming, else pass to the marked team-mate; without the ball, slide tackle. */
    public final void fire() {
        GameController.moveState = -1;
        if (!isLive(GameController.turnState) || carrier == 0) {
            fireReq = true;     // restart, penalty or the keeper's release
        } else if (carrier > 0 && carrier == selected) {
            Unit u = units[carrier];
            if (interpolator.active) {
                shoot(carrier, cfg.leftEdge + interpolator.getValue());
            } else if (!u.isEmpty()) {
                passTo(carrier, u.queue[u.currentIndex()]);
            } else { kick(u, fx(ball) + DX[face(u)] * 9000, fy(ball) + DY[face(u)] * 9000, 700); }
        } else if (selected > 0 && units[selected] != null && units[selected].animTimer == 0) {
            units[selected].turnAway();
        }
    }

    public final void release() {
        GameController.moveState = -1;
        if (selected >= 0 && units[selected] != null && units[selected].animTimer == 0) units[selected].stop();
    }

    /** With the ball: next pass receiver. Without it: the team-mate next nearest the ball. */
    public final void hold() {
        if (carrier > 0 && carrier == selected) {
            units[carrier].advanceIndex();
        } else if (isLive(GameController.turnState)) {
            int n = nearest(fx(ball), fy(ball), selected);
            if (n <= 0) return;
            selected = holderIndex = lastSel = n;
            selLock = 30;
            GameController.moveState = -1;
        } else if (taker >= 0 && units[taker] != null) { units[taker].advanceIndex(); }
    }

    // ── Per frame ───────────────────────────────────────────────

    /** This team's decisions and runs for the frame. */
    public final void tick() {
        if (primary) { sync(); choose(); }
        int ts = GameController.turnState;
        if (isLive(ts)) { play(); return; }
        boolean restart = isRestart(ts);
        if (!restart && ts != 11 && ts != 15 && ts != 4) return;
        for (int i = 0; i < 11; i++) {
            Unit u = units[i];
            if (u == null || u.animTimer > 0) continue;
            if (i == taker) {
                if (far(u, u.kickX, u.kickY, 300)) u.moveToKick(); else stand(u);
            } else if (restart) {
                if (i == 0) keeper(false); else shape(i, GameController.activePlayer == side);
            } else if (far(u, u.lineX, u.lineY, 300)) {
                u.moveToLine(0);
            } else { stand(u); }
        }
    }

    /** Moves the units, ends poses, runs the aim; lane 1's step then runs the match flow. */
    public final void step() {
        for (int i = 0; i < 11; i++) {
            Unit u = units[i];
            if (u == null) continue;
            if (u.animTimer > 0 && --u.animTimer == 0) {
                u.setPower(power);      // undoes turnAway's doubled speed
                u.stop();
                u.turn(fwdDir());
            }
            if (u.moving) u.update();
        }
        if (interpolator.active) { interpolator.step(); valueInterp.step(); }
        if (!primary && partner != null) partner.flow();
    }

    // ── Match flow (primary lane) ───────────────────────────────

    /** Ball in play: 0, kick-off grace 8, and 17 outside the shoot-out. */
    private static boolean isLive(int ts) {
        return ts == 0 || ts == 8 || (ts == 17 && GameController.roundCounter != 4);
    }

    private static boolean isRestart(int ts) {
        return (ts >= 1 && ts <= 3) || ts == 6 || ts == 7 || ts == 10 || ts == 14;
    }

    /** The lane holding side s, as GameController.getPieceIndex maps it. */
    private Lane laneOf(int s) { return side == s ? this : partner; }
    private Lane lane(int n) { return n == 0 ? this : partner; }

    /** Sets a state from the flow; entry detection re-arms so the next state is always set up. */
    private void set(int ts) {
        GameController.turnState = ts;
        seen = -1;
    }

    /** Sets up a newly entered turnState once. */
    private void sync() {
        int ts = GameController.turnState;
        if (ts == seen) return;
        seen = ts;
        stateT = 0;
        fireReq = partner.fireReq = false;
        if (!isLive(ts)) {
            GameController.moveState = -1;
            clear();
            partner.clear();
        }
        if (ts != 9) aim(false);
        if (isRestart(ts)) {
            setupRestart(ts);
        } else if (ts == 11) {
            centreBall();
            Lane k = laneOf(GameController.activePlayer);
            int t = k.taker = k.lastOutfield();
            k.units[t].kickX = cfg.centerX;
            k.units[t].kickY = cfg.centerY - k.fwd() * 700;
        } else if (ts == 9) {
            setupPenalty();
        } else if (ts == 15) {
            ball.stop();
            pending = unitCount;
            partner.pending = partner.unitCount;
        }
    }

    /** Throw-in (1) on the line, corner (2), goal kick (3) from the goal area; else where it lies. */
    private void setupRestart(int ts) {
        Lane k = laneOf(GameController.activePlayer);
        int ox = ts > 3 ? fx(ball) : ball.offsetX + ball.originX;
        int oy = ts > 3 ? fy(ball) : ball.offsetY + ball.originY;
        boolean left = ox < cfg.centerX, top = oy < cfg.centerY;
        int f5 = ScreenConfig.fiveUnitHeight, gx, gy;
        if (ts == 1 || ts == 2) {
            gx = left ? ScreenConfig.doubleUnitWidth + 360 : ScreenConfig.maxX - 360;
            gy = ts == 2 ? (top ? f5 + 400 : ScreenConfig.maxY - 400) : clamp(oy, f5 + 1500, ScreenConfig.maxY - 1500);
        } else if (ts == 3) {
            gx = cfg.centerX + (left ? -2500 : 2500);
            gy = top ? f5 + cfg.sizeStep : ScreenConfig.maxY - cfg.sizeStep;
        } else {
            gx = clamp(ox, ScreenConfig.doubleUnitWidth + 400, ScreenConfig.maxX - 400);
            gy = clamp(oy, f5 + 400, ScreenConfig.maxY - 400);
        }
        ball.stop();
        ball.setPosition(gx - ball.originX, gy - ball.originY);
        ball.target = null;
        int t = k.taker = (ts == 3 && k.units[0] != null) ? 0 : k.nearest(gx, gy, -1);
        k.holdCount = 0;
        if (t < 0) return;
        Unit u = k.units[t];
        u.kickX = gx + (ts <= 2 ? (left ? -650 : 650) : 0);
        u.kickY = gy + (ts == 2 || ts == 3 ? (top ? -650 : 650) : 0) - (ts > 3 ? k.fwd() * 650 : 0);
        k.buildQueue(t, false);
    }

    /** Shoot-out turn or penalty: taker behind the spot, keeper on his line, the rest away. */
    private void setupPenalty() {
        Lane s = laneOf(GameController.activePlayer), d = s.partner;
        int bx = fx(ball), by = fy(ball);
        boolean top = by < cfg.centerY;
        int f = top ? -1 : 1;
        for (int n = 0; n < 2; n++) {
            Lane l = lane(n);
            for (int j = 0; j < 11; j++) {
                if (l.units[j] != null) put(l.units[j], 2800 + j * 3300, cfg.centerY - f * (l == s ? 1500 : 3500));
            }
        }
        if (d.units[0] != null) {
            put(d.units[0], cfg.centerX, (top ? ScreenConfig.fiveUnitHeight : ScreenConfig.maxY) - f * 300);
            d.units[0].turn(top ? 4 : 0);
        }
        int t = s.taker = s.nextShooter();
        put(s.units[t], bx, by - f * 1400);
        s.units[t].turn(top ? 0 : 4);
        if (s.primary) s.aim(true);
    }

    /** After both teams moved: possession, the carried ball, and the state changes Lane owns. */
    private void flow() {
        int ts = GameController.turnState;
        boolean r4 = GameController.roundCounter == 4;
        stateT++;
        kickAge++;
        if (stealCool > 0) stealCool--;
        if (isLive(ts) || ts == 17) possess(ts == 17 && r4);
        carry();
        if (ts == 11) {
            kickOff();
        } else if (isRestart(ts)) {
            restart(ts);
        } else if (ts == 4 && stateT > 50) {
            centreBall();
            set(11);
        } else if (ts == 9) {
            penalty();
        } else if (ts == 17 && (holder() != null || !ball.moving || stateT > 150)) {
            if (r4) {
                clear();
                partner.clear();
                ball.stop();
            }
            set(0);
        } else if (ts == 15) { countPending(); partner.countPending(); }
    }

    /** Shows the banner ~2 s, then counts the units still walking to their lines. */
    private void countPending() {
        int s = m().stateT;
        pending = s < 40 ? Math.max(unitCount, 1) : (s > 160 ? 0 : walking());
    }

    private int walking() {
        int n = 0;
        for (int i = 0; i < 11; i++) if (units[i] != null && units[i].moving) n++;
        return n;
    }

    private void clear() {
        carrier = target = taker = -1;
        gkHold = false;
    }

    private Lane holder() { return carrier >= 0 ? this : (partner.carrier >= 0 ? partner : null); }

    /** A loose, low ball goes to the nearest unit in reach; a carried one may be tackled away. */
    private void possess(boolean keeperOnly) {
        int bx = fx(ball), by = fy(ball);
        Lane c = holder();
        if (c != null) {
            if (c.gkHold || stealCool > 0 || keeperOnly) return;
            Lane o = c.partner;
            for (int j = 0; j < 11; j++) {
                Unit v = o.units[j];
                if (v == null) continue;
                int d = len(fx(v) - bx, fy(v) - by);
                boolean slide = v.animTimer > 0 && v.direction >= 26;
                int odds = (o.primary && j == o.selected) ? 12 : 24 + 4 * o.role;
                if ((slide && d < 1200) || (d < 700 && rand(odds) == 0)) {
                    o.take(j);
                    stealCool = 20;
                    return;
                }
            }
            return;
        }
        if (ball.spinAngle > 120) return;
        Lane best = null;
        int bi = -1, bd = Integer.MAX_VALUE;
        for (int n = 0; n < 2; n++) {
            Lane l = lane(n);
            for (int j = 0; j < 11; j++) {
                Unit v = l.units[j];
                if (v == null || (keeperOnly && j != 0) || (v == ball.target && kickAge < 15)) continue;
                int reach = j == 0 && l.inOwnBox(bx, by) ? (v.animTimer > 0 ? 1300 : 800) : 650;
                int d = len(fx(v) - bx, fy(v) - by);
                if (d < reach && d < bd) {
                    bd = d;
                    best = l;
                    bi = j;
                }
            }
        }
        if (best == null) return;
        if (bi == 0 && ball.moving && Math.abs(ball.velX) + Math.abs(ball.velY) > 600 && rand(3) == 0) {
            // A hard shot is pushed wide rather than held.
            ball.velX = (bx < cfg.centerX ? -1 : 1) * (300 + rand(400));
            ball.velY /= 2;
            best.kicked(best.units[0]);
            return;
        }
        best.take(bi);
        best.gkHold = bi == 0 && best.inOwnBox(bx, by);
    }

    private void take(int j) {
        partner.carrier = partner.target = target = -1;
        partner.gkHold = gkHold = false;
        carrier = j;
        holdT = 0;
        ball.stop();
        ball.target = null;
        ball.activeIndex = side;
    }

    /** Keeps a carried ball just ahead of its carrier's feet (in a keeper's hands). */
    private void carry() {
        Lane c = holder();
        if (c == null) return;
        Unit u = c.units[c.carrier];
        int d = c.face(u), r = c.gkHold ? 0 : 420;
        int gx = fx(u) + DX[d] * r, gy = fy(u) + (c.gkHold ? c.fwd() * 300 : DY[d] * r);
        ball.setPosition(gx - ball.originX, gy - ball.originY);
    }

    /** Once both teams stand on their lines, whistle and play the kick-off pass. */
    private void kickOff() {
        if (stateT < 25 || (stateT < 120 && (walking() > 0 || partner.walking() > 0))) return;
        for (int n = 0; n < 2; n++) {
            Lane l = lane(n);
            for (int j = 0; j < 11; j++) {
                Unit u = l.units[j];
                if (u == null) continue;
                put(u, j == l.taker ? u.kickX : u.lineX, j == l.taker ? u.kickY : u.lineY);
                u.turn(l.fwdDir());
            }
        }
        centreBall();
        GameController.topCanvas.startSound();
        Lane k = laneOf(GameController.activePlayer);
        int t = k.taker;
        k.taker = -1;
        int r = t < 0 ? -1 : k.nearest(fx(k.units[t]), fy(k.units[t]), t);
        ball.activeIndex = k.side;
        if (r > 0) k.passTo(t, k.units[r]);
        set(8);
    }

    /** The taker walks to the ball; the computer takes after a pause, the player with FIRE. */
    private void restart(int ts) {
        Lane k = laneOf(GameController.activePlayer);
        if (k.taker < 0) { set(0); return; }
        Unit t = k.units[k.taker];
        k.holdCount++;
        boolean there = !t.moving && !far(t, t.kickX, t.kickY, 500);
        if (!there && (k.holdCount > 90 || k.fireReq)) { put(t, t.kickX, t.kickY); there = true; }
        if (k.primary && stateT % 20 == 0) k.refreshQueue(k.taker, false);
        if (!there || (k.primary ? !k.fireReq && k.holdCount < 160 : k.holdCount < 25 + 10 * k.role)) return;
        k.fireReq = false;
        GameController.topCanvas.startSound();
        k.takeRestart(ts);
        set(0);
    }

    private void takeRestart(int ts) {
        int t = taker;
        taker = -1;
        Unit u = units[t];
        u.turn(u.regionOf(fx(ball), fy(ball)));
        if (!primary && ts == 3 && rand(2) == 0) { punt(t); return; }
        int r = !primary && ts == 2 ? nearest(cfg.centerX, attackLine() - fwd() * cfg.spacing, t) : -1;
        if (r > 0) { passTo(t, units[r]); return; }
        if (!primary || u.isEmpty()) buildQueue(t, ts != 1);
        if (u.isEmpty()) punt(t); else passTo(t, u.queue[primary ? u.currentIndex() : 0]);
    }

    /** The shooter kicks (FIRE for the player); the keeper guesses a side. */
    private void penalty() {
        Lane s = laneOf(GameController.activePlayer);
        if (s.taker < 0 || stateT < 15) return;
        if (s.primary ? !s.fireReq && stateT < 160 : stateT < 35 + rand(25)) return;
        s.fireReq = false;
        s.shoot(s.taker, s.primary ? cfg.leftEdge + s.interpolator.getValue() : s.aimX());
        s.taker = -1;
        s.aim(false);
        Lane d = s.partner;
        d.diveNo = kickNo;
        int g = rand(3);
        if (d.units[0] != null && g != 1) d.dive(d.units[0], g == 0);
        set(17);
    }

    private void centreBall() {
        ball.stop();
        ball.setPosition(cfg.centerX - ball.originX, cfg.centerY - ball.originY);
        ball.target = null;
    }

    // ── Team behaviour ──────────────────────────────────────────

    /** Lane 0: the unit the arrows steer, the next-player queue and the aim. */
    private void choose() {
        int ts = GameController.turnState, want = -1, hold = -1;
        boolean live = isLive(ts);
        if (live) {
            if (carrier > 0) {
                want = carrier;
            } else if (carrier == 0) {
                hold = 0;
            } else if (target > 0 && ball.moving && units[target] != null) {
                want = target;
            } else {
                want = nearest(fx(ball), fy(ball), -1);
                if (lastSel > 0 && units[lastSel] != null
                        && (selLock-- > 0 || (want >= 0 && dist(lastSel) <= dist(want) + 1500))) want = lastSel;
            }
        } else if ((isRestart(ts) || ts == 9) && taker >= 0) { want = taker; }
        if (want >= 0) {
            if (want != lastSel) GameController.moveState = -1;     // a new unit starts still
            hold = lastSel = want;
        }
        selected = want;
        holderIndex = hold;
        if (!live) return;
        if (carrier > 0 && carrier == want) {
            if (++queueT > 30 || units[carrier].isEmpty()) refreshQueue(carrier, true);
            if (box[1 - side].contains(fx(units[carrier]), fy(units[carrier]))) {
                if (!interpolator.active) aim(true);
                return;
            }
        }
        aim(false);
    }

    private void aim(boolean on) {
        if (on) {
            interpolator.start();
            valueInterp.start();
        } else { interpolator.stop(); valueInterp.stop(); }
    }

    /** Open play: carrier, one chaser, the keeper; everyone else keeps shape. */
    private void play() {
        boolean we = carrier >= 0;
        int chase = -1;
        if (!we && !(partner.carrier == 0 && partner.gkHold)) {
            chase = target > 0 && ball.moving && units[target] != null ? target : nearest(fx(ball), fy(ball), -1);
        }
        for (int i = 1; i < 11; i++) {
            Unit u = units[i];
            if (u == null || u.animTimer > 0) continue;
            if (primary && i == selected) {
                if (GameController.moveState >= 0 || i == carrier) continue;
                if (i == target && ball.moving) chaseBall(u); else stand(u);
            } else if (i == carrier) {
                carryAI(i);
            } else if (i == chase && !primary) {
                chaseBall(u);
            } else { shape(i, we); }
        }
        keeper(true);
    }

    private void chaseBall(Unit u) {
        u.speed = power;
        u.targetX = clamp(fx(ball) + ball.velX * 5, 0, ScreenConfig.getWorldWidth());
        u.targetY = clamp(fy(ball) + ball.velY * 5, 0, ScreenConfig.getWorldHeight());
        u.moveToTarget();
    }

    /** Base position shifted with the ball; pushed up (forwards most) when in possession. */
    private void shape(int i, boolean attacking) {
        Unit u = units[i];
        int push = attacking ? 2500 + (baseY[i] - baseY[1]) / 3 : -1500;
        int y0 = baseY[i] + (mirror(fy(ball)) - cfg.centerY) / 2 + push;
        u.homeY = mirror(clamp(y0, ScreenConfig.fiveUnitHeight + 3000, ScreenConfig.maxY - 4000));
        u.homeX = clamp(baseX[i] + (fx(ball) - cfg.centerX) * 3 / 10,
                ScreenConfig.doubleUnitWidth + 1500, ScreenConfig.maxX - 1500);
        u.speed = power;
        if (far(u, u.homeX, u.homeY, 500)) u.moveHome(); else stand(u);
    }

    /** Computer carrier: shoot in range, pass forward under pressure, else dribble to goal. */
    private void carryAI(int i) {
        Unit u = units[i];
        int x = fx(u), y = fy(u), gl = attackLine();
        int dyG = Math.abs(gl - y), press = Integer.MAX_VALUE;
        if (++holdT > 4 && dyG < 15000 && Math.abs(cfg.centerX - x) < 10000 && (dyG < 7000 || rand(15) == 0)) {
            shoot(i, aimX());
            return;
        }
        for (int j = 0; j < 11; j++) if (partner.units[j] != null) press = Math.min(press, distance(u, partner.units[j]));
        if (holdT > 8 && ((press < 1800 && rand(4 + role) == 0) || rand(120) == 0)) {
            buildQueue(i, true);
            Unit r = null;
            int best = Integer.MIN_VALUE;
            for (int k = 0; k < u.count; k++) {
                Unit c = u.queue[k];
                int v = prog(fy(c)) - prog(y) + Math.min(c.path.getEntryCost(0), 5000);
                if (v > best) { best = v; r = c; }
            }
            if (r != null && (press < 1000 || prog(fy(r)) > prog(y) + 1500)) { passTo(i, r); return; }
        }
        // Dribble towards goal, turning away from the crowded directions.
        int d0 = u.regionOf(cfg.centerX, gl);
        u.path.clear();
        for (int j = 0; j < 11; j++) {
            Unit o = partner.units[j];
            if (o != null && distance(u, o) < 5000) u.path.addEntry(o, u);
        }
        int d = u.nearestDirection(d0, 2);
        if ((x < 3000 && DX[d] < 0) || (x > ScreenConfig.maxX - 2000 && DX[d] > 0)) d = d0;
        u.speed = power * 9 / 10;
        u.setDirectionAndMove(d);
    }

    /** Keeper: hold and release, dive at shots, rush a loose ball in the area, else guard the line. */
    private void keeper(boolean live) {
        Unit k = units[0];
        if (k == null || k.animTimer > 0) return;
        if (carrier == 0) {
            stand(k);
            if (++holdT > 40 || (primary && fireReq)) {
                fireReq = false;
                buildQueue(0, false);
                if (!k.isEmpty() && rand(2) == 0 && distance(k, k.queue[0]) < 20000) passTo(0, k.queue[0]);
                else punt(0);
            }
            return;
        }
        int bx = fx(ball), by = fy(ball), own = ownLine(), f = fwd();
        boolean loose = holder() == null;
        if (live && loose && ball.moving && ball.velY * f < -100 && Math.abs(by - own) < 3600 && diveNo != m().kickNo) {
            diveNo = m().kickNo;
            int cx = bx + ball.velX * (Math.abs(by - own) / Math.abs(ball.velY)), off = cx - fx(k);
            if (cx > cfg.leftEdge - 600 && cx < cfg.rightEdge + 600 && Math.abs(off) > 450 && rand(4 + role) != 0) {
                dive(k, off < 0);
                return;
            }
        }
        if (live && loose && Math.abs(ball.velX) + Math.abs(ball.velY) < 250 && inOwnBox(bx, by)
                && len(fx(k) - bx, fy(k) - by) < 7000) {
            chaseBall(k);
            return;
        }
        k.homeX = clamp(cfg.centerX + (bx - cfg.centerX) / 4, cfg.leftEdge + 400, cfg.rightEdge - 400);
        k.homeY = own + f * 700;
        k.speed = power;
        if (far(k, k.homeX, k.homeY, 250)) {
            k.moveHome();
        } else { stand(k); k.turn(fwdDir()); }
    }

    /** Dive poses: 11/13 move left, 10/12 right; the pair used depends on the facing. */
    private void dive(Unit k, boolean left) { k.kick(left ? (side == 1 ? 11 : 13) : (side == 1 ? 12 : 10)); }

    // ── Kicks ───────────────────────────────────────────────────

    /** Ground kick of the ball towards (tx, ty) at speed v. */
    private void kick(Unit u, int tx, int ty, int v) {
        int dx = tx - fx(ball), dy = ty - fy(ball), d = Math.max(len(dx, dy), 1);
        ball.stop();
        ball.beginFromCenter(dx * v / d, dy * v / d);
        kicked(u);
    }

    /** The kicker cannot collect his own kick at once; the last touch is this side's. */
    private void kicked(Unit u) {
        ball.target = u;
        ball.activeIndex = side;
        m().kickAge = 0;
        m().kickNo++;
        carrier = -1;
        gkHold = false;
        u.speed = power;
    }

    private void passTo(int from, Unit r) {
        int err = 300 + role * 300;
        int tx = fx(r) + r.velX * 6 + rand(2 * err) - err, ty = fy(r) + r.velY * 6 + rand(2 * err) - err;
        kick(units[from], tx, ty, clamp(len(tx - fx(ball), ty - fy(ball)) / 15 + 120, 260, 1000));
        for (int j = 0; j < 11; j++) if (units[j] == r) target = j;
    }

    /** Shot at x = aim on the attacked goal line, aimed past it so the whole ball crosses. */
    private void shoot(int from, int aim) {
        int gy = attackLine() + fwd() * 1400;
        aim = clamp(aim, cfg.leftEdge - 2000, cfg.rightEdge + 2000);
        int v = len(aim - fx(ball), gy - fy(ball)) / 16 + 420 + valueInterp.getValue() * 10;
        kick(units[from], aim, gy, clamp(v, 600, 1500));
        target = -1;
    }

    /** Long lifted clearance up the pitch. */
    private void punt(int from) {
        ball.beginFromTarget(fwdDir(), 520, 8);
        kicked(units[from]);
        target = -1;
    }

    /** Computer aim: anywhere across the mouth, a weaker role straying wider. */
    private int aimX() {
        return cfg.leftEdge + rand(cfg.rightEdge - cfg.leftEdge) + (rand(2) == 0 ? 1 : -1) * rand(600 + role * 600);
    }

    /** units[h].queue: team-mates (ahead first) ordered by addWithStatus on their nearest marker. */
    private void buildQueue(int h, boolean ahead) {
        Unit u = units[h];
        u.clearQueue();
        u.index = 0;
        for (int pass = 0; pass < 2 && u.isEmpty(); pass++) {
            for (int j = 1; j < 11; j++) {
                Unit m = units[j];
                if (m == null || j == h || distance(u, m) > 24000) continue;
                if (pass == 0 && ahead && prog(fy(m)) < prog(fy(u)) - 2500) continue;
                int o = partner.nearest(fx(m), fy(m), -2);
                m.path.clear();
                if (o >= 0) m.path.addEntry(partner.units[o], m);
                u.addWithStatus(m);
            }
        }
        queueT = 0;
    }

    /** Rebuilds the queue, keeping the marked receiver marked. */
    private void refreshQueue(int h, boolean ahead) {
        Unit u = units[h];
        Unit keep = u.isEmpty() ? null : u.queue[u.currentIndex()];
        buildQueue(h, ahead);
        for (int k = 0; k < u.count; k++) if (u.queue[k] == keep) u.index = k;
    }

    private int nextShooter() {
        for (int n = 0; n < 11; n++) if (units[10 - kicks % 10] == null) kicks++;
        return 10 - kicks++ % 10;
    }

    // ── Helpers ─────────────────────────────────────────────────

    private Lane m() { return primary ? this : partner; }

    /** Nearest outfield unit to (x, y) other than skip; skip -2 counts the keeper too. */
    private int nearest(int x, int y, int skip) {
        int best = -1, bd = Integer.MAX_VALUE;
        for (int j = skip == -2 ? 0 : 1; j < 11; j++) {
            if (units[j] == null || j == skip) continue;
            int d = len(fx(units[j]) - x, fy(units[j]) - y);
            if (d < bd) { bd = d; best = j; }
        }
        return best;
    }

    private int ok(int j) { return j >= 0 && units[j] != null ? j : -1; }

    private int lastOutfield() {
        for (int j = 10; j > 0; j--) if (units[j] != null) return j;
        return 0;
    }

    private int dist(int j) { return len(fx(units[j]) - fx(ball), fy(units[j]) - fy(ball)); }
    private boolean inOwnBox(int x, int y) { return box[side].contains(x, y); }
    private int fwd() { return side == 0 ? 1 : -1; }
    private int fwdDir() { return side == 0 ? 4 : 0; }
    private int ownLine() { return side == 0 ? ScreenConfig.fiveUnitHeight : ScreenConfig.maxY; }
    private int attackLine() { return side == 0 ? ScreenConfig.maxY : ScreenConfig.fiveUnitHeight; }
    private int prog(int y) { return side == 0 ? y : -y; }

    /** A side-0 y at this lane's end. */
    private int mirror(int y) { return side == 0 ? y : ScreenConfig.fiveUnitHeight + ScreenConfig.maxY - y; }

    /** Facing 0..7; a pose (dive, slide) counts as facing up the pitch. */
    private int face(Unit u) { return u.direction >= 0 && u.direction <= 7 ? u.direction : fwdDir(); }
    private int rand(int n) { return n <= 0 ? 0 : (rnd.nextInt() >>> 1) % n; }
    private static int fx(Ball b) { return b.posX + b.originX; }
    private static int fy(Ball b) { return b.posY + b.originY; }

    /** Length of (dx, dy) within ~7%: max + 3/8 min. */
    private static int len(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        return dx > dy ? dx + 3 * dy / 8 : dy + 3 * dx / 8;
    }

    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
    private static boolean far(Unit u, int x, int y, int r) {
        return Math.abs(fx(u) - x) > r || Math.abs(fy(u) - y) > r;
    }
    private static void stand(Unit u) { if (u.moving) u.stop(); }

    /** Stands a unit with its feet on (x, y); Ball's own target is set so update() cannot snap back. */
    private static void put(Unit u, int x, int y) {
        u.stop();
        u.setPosition(x - u.originX, y - u.originY);
        ((Ball) u).targetX = x;
        ((Ball) u).targetY = y;
    }
}
