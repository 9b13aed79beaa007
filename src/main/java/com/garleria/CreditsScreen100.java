/*
 * Runs a side-scrolling dodge minigame on a client screen, with rotating credit lines and a
 * one-time tutorial shown over it. Each tick advances a seconds counter, raises the level every
 * ten seconds and pushes a 0–1 difficulty into both spawners. It then moves every layer and tests
 * the player against the screen edges and every flying item and meteor. Rendering draws the same
 * shared state back to front. The first hit sets dead, which stops scoring and player motion,
 * plays a hurt sound and closes the screen after a fixed hold.
 */
package com.garleria;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Ultimate Chroma‑Utilities Credits – ends automatically on first collision.
 * 14 difficulty levels with rainbow blend at MAX‑14.
 */
@Environment(EnvType.CLIENT)
public class CreditsScreen100 extends Screen {

    /* ---------- tweak flags ---------- */
    private static final boolean NO_COLLISIONS = false;  // flip to true for zen‑mode

    /* ---------- constants ---------- */
    private static final float THRUST = 1.5f, GRAV = -1.1f;
    /**
     * Player physics starts only once ticks exceeds this. At the 20-tick second used in tick(),
     * that is about two seconds.
     */
    private static final int READY = 40;          // ticks until game starts
    /**
     * hold is counted from 1 after death, so the screen closes on the 61st tick after die().
     */
    private static final int   CLOSE   = 60;
    private static final int COL_GREEN  = 0xFF00FF00;
    private static final int COL_YELLOW = 0xFFFFE600;
    private static final int COL_RED    = 0xFFFF0000;
    private static final int COL_PURPLE = 0xFF9B00FF;
    private static final int COL_BLUE   = 0xFF0000AA;
    /**
     * This value is only compared for equality in Shockwave.trigger, where it switches the wave to
     * hue cycling. Its own RGB is never drawn.
     */
    private static final int COL_RB     = 0xFFFFFF00;            // marks the rainbow shockwave


    /* ---------- state ---------- */
    private final PlayerSprite        player     = new PlayerSprite();
    /**
     * Three layers with 80, 140 and 200 stars move 2.5, 4 and 5.5 px per tick. The differing
     * speeds give the parallax depth.
     */
    private final ParallaxStarField[] stars      = {new ParallaxStarField(80,2.5f), new ParallaxStarField(140,4f), new ParallaxStarField(200,5.5f)};
    private final ItemSpawner         items      = new ItemSpawner();
    private final ObstacleSpawner     meteors    = new ObstacleSpawner();
    private final BoxCredits          credits    = new BoxCredits();
    private final BoxTutorial         tutorial   = new BoxTutorial();
    private final Shockwave           wave       = new Shockwave();
    private final Aurora              aurora     = new Aurora();

    /**
     * tier starts at 0, so the first full second (level 1, tier 1) already changes the tier and
     * fires a green wave.
     */
    private int ticks = 0, sec = 0, level = 1, tier = 0;
    private boolean dead = false;  int hold = 0;

    public CreditsScreen100() { super(Component.literal("★ Ultimate Credits ★")); }

    @Override public void init() {
        // The player's x stays fixed at 100, and only y changes from here on.
        player.y = Minecraft.getInstance().getWindow().getGuiScaledHeight() / 2f;
        var sm = Minecraft.getInstance().getSoundManager();
        // All playing sounds, music included, are stopped before the meadow track starts once with
        // no distance attenuation.
        sm.stop();
        sm.play(new SimpleSoundInstance(SoundEvents.MUSIC_BIOME_MEADOW.value().location(), SoundSource.MASTER, 1f, 1f,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }
    /**
     * Escape is also swallowed in keyPressed, so death is the only way this screen closes itself.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }

    @Override public boolean keyPressed(KeyEvent in) {
        int k = in.key();
        if (k == GLFW.GLFW_KEY_ESCAPE) return true;
        // Thrust is a held state set on press and cleared on release, so holding Space accelerates
        // upward every tick.
        if (k == GLFW.GLFW_KEY_SPACE) { player.thrust = true; return true; }
        return super.keyPressed(in);
    }
    @Override public boolean keyReleased(KeyEvent in) {
        int k = in.key();
        if (k == GLFW.GLFW_KEY_SPACE) { player.thrust = false; return true; }
        return super.keyReleased(in);
    }

    @Override public void tick() {
        ticks++;
        if (ticks % 20 == 0 && !dead) {
            sec++;
            // level = sec/10 + 1, capped at 14, and diff reaches 1 at sec 130, the same second
            // level 14 begins. Example: sec 65 gives level 7 and diff 0.5.
            level = Math.min(14, sec / 10 + 1);
            float diff = Math.min(1f, sec / 130f);
            items.updateDifficulty(diff, level);
            meteors.updateDifficulty(diff, level);

            // Tiers group levels 1–3, 4–6, 7–8, 9–10 and 11–13, with level 14 as tier 6. A wave
            // fires only when the tier changes.
            int newTier = switch (level) { case 1,2,3->1; case 4,5,6->2; case 7,8->3; case 9,10->4; case 11,12,13->5; default->6; };
            if (newTier != tier) { tier = newTier; wave.trigger(tierColor(tier)); }
        }

        for (var s: stars) s.tick();
        items.tick();  meteors.tick();  wave.tick();  aurora.tick(level==14);
        credits.tick(); tutorial.tick();
        // Until READY passes, and after death, the player hangs in place while everything else
        // keeps moving.
        if (ticks > READY && !dead) player.tick();

        if (!dead) {
            int h = Minecraft.getInstance().getWindow().getGuiScaledHeight();
            // Leaving the top (centre above -R) or dropping within R of the bottom counts as
            // death, just like a collision.
            if (player.y < -player.R || player.y > h - player.R ||
                    items.hit(player.x, player.y) || meteors.hit(player.x, player.y)) die();
        }
        // hold advances only while dead, so closing waits for CLOSE ticks after the hit.
        if (dead && ++hold > CLOSE) closeScreen();
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float dt) {
        // An opaque black fill clears the frame. The aurora is drawn only at level 14, behind
        // items and meteors.
        g.fill(0,0,this.width,this.height,0xFF000000);
        for (var s: stars) s.render(g);
        if (level == 14) aurora.render(g, this.width, this.height);
        items.render(g);  meteors.render(g);  player.render(g);
        wave.render(g,width,height);  credits.render(g,width);  tutorial.render(g,width);
        g.text(Minecraft.getInstance().font, Component.literal("Time: "+sec+" s"),10,10,0xFFFFFFFF);
        g.text(Minecraft.getInstance().font, coloredLevelText(level),10,22,0xFFFFFFFF);

        if (dead) {
            var tr = Minecraft.getInstance().font;
            // The text is drawn at 0,0 inside a matrix translated to the centre and scaled 2x.
            // Push and pop keep the scale from leaking into later draws.
            var m = g.pose(); m.pushMatrix(); m.translate(this.width/2f,this.height/2f-20); m.scale(2,2);
            g.centeredText(tr, Component.literal("§c§lGAME OVER"),0,0,0xFFFF5555); m.popMatrix();
            m.pushMatrix(); m.translate(this.width/2f,this.height/2f+8); m.scale(1.5f,1.5f);
            g.centeredText(tr, Component.literal("Time: "+sec+" s"),0,0,0xFFFFFFFF);
            g.centeredText(tr, coloredLevelText(level),0,14,0xFFFFFFFF);
            m.popMatrix();
        }
        super.extractRenderState(g,mx,my,dt);
    }

    /* ---------- helpers ---------- */
    private void die(){ if(NO_COLLISIONS) return; dead=true; hold=0; wave.trigger(tierColor(tier));
        // die returns before setting dead when NO_COLLISIONS is on. Otherwise it fires a wave in
        // the current tier colour, stops the music and plays the hurt sound once.
        var sm=Minecraft.getInstance().getSoundManager(); sm.stop();
        sm.play(new SimpleSoundInstance(SoundEvents.PLAYER_HURT.location(), SoundSource.MASTER, 1f, 1f,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true)); }
    /**
     * Setting a null screen returns to the game with no screen open.
     */
    private void closeScreen(){ Minecraft.getInstance().gui.setScreen(null);}  // back to the game

    /**
     * Tiers 1–5 get fixed colours, and any other value, including tier 6, maps to COL_RB.
     */
    private static int tierColor(int t){ return switch (t){ case 1->COL_GREEN; case 2->COL_YELLOW; case 3->COL_RED; case 4->COL_PURPLE; case 5->COL_BLUE; default->COL_RB; }; }
    /**
     * Each character gets one of seven formatting prefixes in rotation, so "MAX" uses the first
     * three.
     */
    private static Component rainbowText(String s){ String[] c={"§c","§6","§e","§a","§b","§9","§d"}; StringBuilder sb=new StringBuilder(); for(int i=0;i<s.length();i++) sb.append(c[i%7]).append(s.charAt(i)); return Component.literal(sb.toString()); }
    private Component coloredLevelText(int l) {
        if (l == 14) return rainbowText("MAX");
        // Level 14 returns early, so the default branch is reached only for levels outside 1–14.
        String c = switch (l) { case 1,2,3->"§a"; case 4,5,6->"§e"; case 7,8->"§c"; case 9,10->"§5"; case 11,12,13->"§9"; default->"§f"; };
        return Component.literal(c + "Level " + l);
    }

    /* ====================================================================== */
    /* ---------- inner classes ---------- */

    @Environment(EnvType.CLIENT)
    class PlayerSprite{
        /**
         * vy counts upward because tick subtracts it from y, and it accumulates with no cap or
         * drag. Example from rest holding Space: vy goes 1.5, 3, 4.5, and y drops by 9 in total.
         */
        final int R=16; float x=100,y=0,vy=0; boolean thrust=false;
        void tick(){ vy+= thrust? THRUST : GRAV; y-=vy; }
        /**
         * The 16 px item is scaled 2x and drawn at -8,-8, so a 32 px icon is centred on x,y.
         */
        void render(GuiGraphicsExtractor g){ var m=g.pose(); m.pushMatrix(); m.translate(x,y); m.scale(2,2); g.item(new ItemStack(com.garleria.item.ModItems.CRIMSON_SHARD),-8,-8); m.popMatrix(); }
    }

    @Environment(EnvType.CLIENT)
    class ParallaxStarField{
        final float[] xs,ys; float v;
        /**
         * Stars are scattered over a fixed 1600×900 field, whatever the window size.
         */
        ParallaxStarField(int n,float sp){ xs=new float[n]; ys=new float[n]; v=sp; Random r=new Random(); for(int i=0;i<n;i++){ xs[i]=r.nextFloat()*1600; ys[i]=r.nextFloat()*900; } }
        /**
         * A star wraps once it passes x=-2, moving right by 1602 so its spacing from the others is
         * kept.
         */
        void tick(){ for(int i=0;i<xs.length;i++){ xs[i]-=v; if(xs[i]<-2) xs[i]+=1602; } }
        void render(GuiGraphicsExtractor g){ for(int i=0;i<xs.length;i++) g.fill((int)xs[i],(int)ys[i],(int)xs[i]+1,(int)ys[i]+1,0xFFFFFFFF); }
    }

    @Environment(EnvType.CLIENT)
    abstract class Moving{
        /**
         * ang is in degrees and turns 4 per tick.
         */
        float x,y,vx,ang; final int R;
        Moving(float sx,float sy,float v,int r){ x=sx; y=sy; vx=v; R=r; }
        /**
         * Returns true once the entity passes x=-40, which makes the spawner drop it.
         */
        boolean tick(){ x+=vx; ang+=4; return x<-40; }
        abstract void render(GuiGraphicsExtractor g);
        /**
         * The test is an axis-aligned square of half-size R around the entity, checked against the
         * player's centre point only. Example with R=12: dx=11 and dy=5 is a hit.
         */
        boolean hit(float px,float py){ return Math.abs(px-x)<R && Math.abs(py-y)<R; }
    }
    @Environment(EnvType.CLIENT)
    class FlyItem extends Moving{
        final ItemStack st; FlyItem(ItemStack s,float sx,float sy,float v){ super(sx,sy,v,12); st=s; }
        /**
         * The constant converts degrees to radians for rotate.
         */
        void render(GuiGraphicsExtractor g){ var m=g.pose(); m.pushMatrix(); m.translate(x,y); m.scale(1.4f,1.4f); m.rotate(ang*0.017453292f); g.item(st,-8,-8); m.popMatrix(); }
    }
    @Environment(EnvType.CLIENT)
    class Meteor extends Moving{
        final ItemStack st=new ItemStack(com.garleria.item.ModItems.VERDANT_SHARD); Meteor(float sx,float sy,float v){ super(sx,sy,v,16); }
        void render(GuiGraphicsExtractor g){ var m=g.pose(); m.pushMatrix(); m.translate(x,y); m.rotate(ang*0.017453292f); g.item(st,-16,-16); m.popMatrix(); }
    }

    /* ================= Spawners ================= */
    @Environment(EnvType.CLIENT)
    abstract class Spawner<T extends Moving>{
        final java.util.Deque<T> list=new java.util.ArrayDeque<>(); final Random r=new Random();
        /**
         * The base values are kept so each difficulty update rescales from the originals instead
         * of compounding.
         */
        final int baseMin,baseMax; final float baseSpeed0,baseVariance; int min,max,cd=0,level=1; float speedBase,variance;
        Spawner(int mn,int mx,float sb,float vr){ baseMin=mn; baseMax=mx; baseSpeed0=sb; baseVariance=vr; min=mn; max=mx; speedBase=sb; variance=vr; }
        void updateDifficulty(float d,int lvl){
            level=lvl; float s=(lvl>=14)?0.30f:(lvl>=11)?0.60f:(lvl>=9)?0.68f:(lvl>=7)?0.73f:(lvl>=4)?0.78f:0.83f;
            // Example for ItemSpawner at level 7 with d=0.5 and s=0.73: min=(int)(8×0.635)=5 and
            // max=(int)(20×0.66)=13. max is never below min.
            min=Math.max(1,(int)(baseMin*(1-s*d))); max=Math.max(min,(int)(baseMax*(1-(s-0.05f)*d)));
            // Example: the item base speed 6 becomes 6×(1+0.3×0.5)=6.9 at d=0.5.
            speedBase=baseSpeed0*(1+(lvl>=14?0.60f:0.30f)*d);
        }
        abstract T make(float speed);
        /**
         * Example: level 1 gives 0.57, level 10 gives 0.75, and level 11 drops back to 0.70.
         */
        float extraProb(){ return (level>=14)?0.90f:(level>=11)?(0.70f+0.02f*(level-11)):(0.55f+0.02f*level); }
        void tick(){
            // cd counts down every tick. At level 14 it resets to 0, so a pair spawns every tick.
            if(--cd<=0){
                // nextInt(max-min+1) makes the cooldown range inclusive of both ends. Because
                // max≥min, the bound is at least 1.
                cd=(level>=14)?0:(min+r.nextInt(max-min+1));
                // Velocity is negative so entities travel leftward from their spawn at x=1280.
                float v=-(speedBase+r.nextFloat()*variance);
                if(level>=14){ list.add(make(v)); list.add(make(v*1.04f)); }
                else{ list.add(make(v)); if(r.nextFloat()<extraProb()) list.add(make(v*1.02f)); }
            }
            // removeIf calls tick on each entity, so movement and culling happen in one pass.
            list.removeIf(Moving::tick);
        }
        void render(GuiGraphicsExtractor g){ for(T e:list) e.render(g); }
        boolean hit(float px,float py){ for(T e:list) if(e.hit(px,py)) return true; return false; }
    }

    @Environment(EnvType.CLIENT)
    class ItemSpawner extends Spawner<FlyItem>{
        final ItemStack[] pool={ new ItemStack(com.garleria.item.ModItems.CHROMATIC_INGOT), new ItemStack(com.garleria.item.ModItems.CELESTIAL_INGOT), new ItemStack(com.garleria.item.ModTools.CHROMATIC_PICKAXE), new ItemStack(com.garleria.item.ModTools.CELESTIAL_PICKAXE) };
        ItemSpawner(){ super(8,20,6f,2f); }
        /**
         * Spawn x=1280 and y in 0–900 are fixed and do not depend on the window size.
         */
        FlyItem make(float speed){ return new FlyItem(pool[r.nextInt(pool.length)],1280,r.nextFloat()*900,speed); }
    }
    @Environment(EnvType.CLIENT)
    class ObstacleSpawner extends Spawner<Meteor>{
        /**
         * Meteors start rarer (25–50 ticks apart) and faster (6.5 plus up to 2.5) than items.
         */
        ObstacleSpawner(){ super(25,50,6.5f,2.5f); }
        Meteor make(float speed){ return new Meteor(1280,r.nextFloat()*900,speed); }
    }

    /* ================= BoxCredits / BoxTutorial ================= */
    @Environment(EnvType.CLIENT)
    class BoxCredits{
        final Component title=Component.literal("§lChroma Tools & Utilities");
        final Component[] L={ Component.translatable("chroma.credits1").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits2").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits3").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits4").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits5").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits6").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits7").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits8").withStyle(ChatFormatting.GRAY), Component.translatable("chroma.credits9").withStyle(ChatFormatting.GRAY) };
        final int DUR=120,FADE=20; int i=0,t=0;
        /**
         * Each of the nine lines shows for 120 ticks, then the index wraps back to the first.
         */
        void tick(){ if(++t>=DUR){ t=0; i=(i+1)%L.length; } }
        void render(GuiGraphicsExtractor g,int sw){
            var m=g.pose(); m.pushMatrix(); m.scale(1.4f,1.4f);
            // The x position is divided by the scale so that, once scaled, the text centres at
            // sw/2.
            g.centeredText(Minecraft.getInstance().font, title,(int)((sw/2)/1.4f),4,0xFFFFAA00); m.popMatrix();
            // Alpha ramps up over the first FADE ticks and down over the last FADE. Example: t=10
            // gives alpha 0.5, about 127.
            float a=t<FADE?t/(float)FADE:(t>DUR-FADE? (DUR-t)/(float)FADE : 1f); int col=((int)(a*255)<<24)|0xFFFFFF;
            m=g.pose(); m.pushMatrix(); m.scale(1.2f,1.2f);
            g.centeredText(Minecraft.getInstance().font, L[i],(int)((sw/2)/1.2f),18,col); m.popMatrix();
        }
    }
    @Environment(EnvType.CLIENT)
    class BoxTutorial{
        final Component[] L={ Component.literal("Hold §eSPACE§r to thrust ↑"), Component.literal("Release to fall ↓"), Component.literal("Avoid everything!") };
        final int DUR=100,FADE=15; int i=0,t=0; boolean done=false;
        /**
         * After the third line finishes, done stays true and nothing is ticked or drawn again.
         */
        void tick(){ if(done) return; if(++t>=DUR){ t=0; i++; if(i>=L.length) done=true; } }
        void render(GuiGraphicsExtractor g,int sw){
            // Example with FADE 15: t=90 is past 85, so alpha is 10/15 ≈ 0.67, about 170.
            if(done) return; float a=t<FADE?t/(float)FADE:(t>DUR-FADE? (DUR-t)/(float)FADE : 1f); int col=((int)(a*255)<<24)|0xFFFFFF;
            var m=g.pose(); m.pushMatrix(); m.scale(1.1f,1.1f);
            // This y is in scaled space, so the drawn position is 1.1 times half-height minus 40.
            g.centeredText(Minecraft.getInstance().font, L[i],(int)((sw/2)/1.1f), Minecraft.getInstance().getWindow().getGuiScaledHeight()/2-40,col); m.popMatrix();
        }
    }

    /* ================= WAVE & AURORA ================= */
    @Environment(EnvType.CLIENT)
    class Shockwave{
        /**
         * t is 20 at trigger and counts down, and the wave is visible only while t>0.
         */
        int t=0, col=COL_GREEN; boolean rb=false;
        void trigger(int c){ col=c; t=20; rb=(c==COL_RB); }
        void tick(){ if(t>0){ t--; } }
        void render(GuiGraphicsExtractor g,int w,int h){
            // The wave is triggered and ticked in the same tick, so it first renders at t=19.
            // Example at t=10 with w=480: p=0.5, alpha 100, and a 240 px half-size square.
            if(t<=0) return; float p=1f-(t/20f); int a=(int)(200*(1f-p));
            int c= rb ? hsb(p) : (a<<24)|(col & 0xFFFFFF);
            int r=(int)(p*Math.max(w,h)); g.fill(w/2-r,h/2-r,w/2+r,h/2+r,c);
        }
        /**
         * The rainbow wave uses a fixed alpha of 0xC0, with hue following progress p.
         */
        private int hsb(float p){ java.awt.Color col=java.awt.Color.getHSBColor(p,1f,1f); return 0xC0000000|(col.getRGB()&0xFFFFFF); }
    }
    @Environment(EnvType.CLIENT)
    class Aurora{
        float t=0f; boolean on=false;
        /**
         * t advances only while on, so the colour phase resumes where it left off.
         */
        void tick(boolean a){ on=a; if(on) t+=0.012f; }
        void render(GuiGraphicsExtractor g,int w,int h){
            if(!on) return; int bands=24; float bh=h/(float)bands;
            // There are 24 bands at alpha 0x40, each 0.07 further in hue and wobbling up to 4 px
            // with a sine.
            for(int i=0;i<bands;i++){ float hue=(t+i*0.07f)%1f; int col=(0x40000000)|(java.awt.Color.HSBtoRGB(hue,0.8f,1f)&0xFFFFFF); int y=(int)(i*bh + 4*Math.sin(t*2+i)); g.fill(0,y,w,y+(int)bh,col); }
        }
    }
}
