import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Collision checks, player movement and animation, sprite spawning, text and panel
// drawing, and the scene rendering routine. The rest of the class lives in other files.
final class GameCanvas extends Canvas implements Runnable {

    private Image[] images = new Image[65];
    private int selection = 0;
    private int posX;
    private int posY;
    private int[] cursorPos = new int[2];
    private int phase = 0;
    private Font font = Font.getFont(32,0,16);
    private byte[][] gravity;
    private int[] tileSets;
    private int jumpState;
    static long flags;
    private int[] blockedFlags;
    public int[] state;
    private int jumpIndex;
    private int airborne;
    private int animTick;
    private int climbing;
    private int aimCounter;
    private int bgmId;
    public int frameCount;
    private int[] ammo;

    private byte[] mapData;
    private byte[] tileTypes;
    private byte[] binData;
    private short[][] tileMap;
    private int[][] entities;

    private Graphics graphics;
    private Random random;
    private String[] labels;
    private int transform;
    private final Font smallFont;

    // Returns 1 when the hit box of entity "other" overlaps entity "index"; entity 0 uses a fixed player box.
    private final int checkCollision(int index, int other)
    {
        // Each hit box is position (4, 5) plus offset (16, 17), spanning width 18 and height 19.
        // An all-zero box on "other" never collides.
        int otherLeft=entities[other][4]+entities[other][16];
        int otherRight=entities[other][4]+entities[other][16]+entities[other][18];
        int otherTop=entities[other][5]+entities[other][17];
        int otherBottom=entities[other][5]+entities[other][17]+entities[other][19];
        int left=entities[index][4]+entities[index][16];
        int right=entities[index][4]+entities[index][16]+entities[index][18];
        int top=entities[index][5]+entities[index][17];
        int bottom=entities[index][5]+entities[index][17]+entities[index][19];
        if(otherLeft==0&&otherRight==0&&otherTop==0&&otherBottom==0)
            return 0;
        if(index==0)
        {
            // The player box is fixed at 12x24 pixels, sitting above its feet at y. It is 8 pixels
            // shorter when state[64] is set.
            int playerLeft=entities[index][4]+2;
            int playerRight=entities[index][4]+14;
            int playerTop=entities[index][5]-24;
            int playerBottom=entities[index][5]-1;
            if(state[64]!=0)
                playerTop+=8;
            if(otherLeft<=playerRight&&otherRight>=playerLeft&&otherTop<=playerBottom&&otherBottom>=playerTop)
                return 1;
        }
        else
        {
            // The first check mixes the x fields of "index" with the y fields of "other" before
            // the edges are compared.
            if(entities[index][16]==0&&entities[index][18]==0&&entities[other][17]==0&&entities[other][19]==0)
                return 0;
            if(otherLeft<=right&&otherRight>=left&&otherTop<=bottom&&otherBottom>=top)
                return 1;
        }
        return 0;
    }

    private final void checkTrigger()
    {
    if(((mapData[0]&0xFF)==240||(mapData[0]&0xFF)==241)&&
       state[104]==0&&state[4]!=140)
    {

       updatePlayerFrame();
       // Trigger ids 168..175 only set their blockedFlags slot (0..7) and skip the state change
       // below.
       if(state[10]>=168&&state[10]<=175)
       {
              blockedFlags[state[10]-168]=1;
          return;
          }
       state[4]=140;
       state[29]=0;
       // Index 0 is the player, so the loop clears only the other sprites whose binData record (26
       // bytes each) has a positive second byte.
       for(int i=1;i<state[15];i++)
        if(binData[entities[i][37]*26+1]>0)
                    clearSprite(i);
        }
    }

    private final int isPassable(int mapIdx)
    {
        if(tileTypes[mapData[mapIdx]&0xFF]!=2
           &&tileTypes[mapData[mapIdx]&0xFF]!=3)
          return 1;
          return 0;
    }

    private final int isFree(int x, int y)
    {
        // This uses the same tile addressing as moveVertical. Type 4 tiles and raw value 255 both
        // block.
        if(tileTypes[mapData[(y/16+4)*state[53]+x/16+1]&0xFF]==4)
            return 0;
        if((mapData[(y/16+4)*state[53]+x/16+1]&0xFF)==255)
            return(0);
        return(1);
    }

    private final void updatePlayerFrame()
    {
    // state[77] = 1 freezes the frame entirely. Any other nonzero value picks only the standing
    // frame.
    if(state[77]==1)
        return;
    int i;
    i=entities[0][0];
    if(entities[0][35]>0xf)
        return;
    if(state[77]!=0)
    {
    tileMap[i][7]=0;
    if(state[11]!=0)
    tileMap[i][7]=4;
    return;
    }
    else
    if(state[64]!=0&&climbing==0)
    {
    tileMap[i][7]=6;
    return;
    }

    if(state[24]==11)
    {
        if(state[120]==1&&state[121]!=2)
        {
                tileMap[i][7]=23;
                return;
        }
        else if(state[120]==2||
                state[121]==2||state[120]==3
                )
        {
            tileMap[i][7]=19;
            if(state[11]!=0)
            tileMap[i][7]=20;
            return;
        }
    }
    if(climbing==1)
    {
       tileMap[i][7]=11;
       if(animTick%3==0||animTick%4==0)
        tileMap[i][7]=57;
       if(state[11]!=0)
        {tileMap[i][7]=12;
        if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
            tileMap[i][7]=18;
        }
        return;
        }
    if(state[36]!=0)
    {
       tileMap[i][7]=9;
       if(state[11]!=0)
        tileMap[i][7]=10;
            if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
            tileMap[i][7]=17;
       animTick=0;
       }
    else
    {
       // Leaving a jump or fall frame (9, 10, 23, 24) plays the landing sound and restarts the
       // walk cycle.
       if(tileMap[i][7]==9||tileMap[i][7]==10||
          tileMap[i][7]==23||tileMap[i][7]==24)
       {
           playSound(30,1);
           animTick=0;
       }
       // Ticks not listed keep the previous frame, so each pose holds for several ticks.
       switch(animTick)
       {
    case 0:tileMap[i][7]=0;
       if(state[11]!=0)
        tileMap[i][7]=4;
           break;
    case 1:tileMap[i][7]=15;
       if(state[11]!=0)
        tileMap[i][7]=4;
           break;
    case 3:tileMap[i][7]=1;
       if(state[11]!=0)
        tileMap[i][7]=5;
           break;
    case 6:tileMap[i][7]=2;
       if(state[11]!=0)
        tileMap[i][7]=8;
           break;
    case 9:tileMap[i][7]=1;
       if(state[11]!=0)
        tileMap[i][7]=5;
           break;
    case 12:tileMap[i][7]=3;
       if(state[11]!=0)
        tileMap[i][7]=7;
           break;
       }
       if(state[11]!=0&&(state[24]==4||state[24]==8||state[24]==13))
           tileMap[i][7]=16;
    }
    if(state[25]!=0)
      {
      animTick++;
      // The walk counter wraps from 15 back to 3, so frames 0 and 15 appear only at the start of a
      // walk.
      if(animTick>14)
          animTick=3;
      }
    }
    private final int moveVertical()
    {
        int obs = 0;
        int x = entities[0][4];
        int y = entities[0][5];
        int i;
        // This keeps jumpIndex from running past the gravity row. An index equal to the length
        // still reads one past the end, so callers must keep it below the length.
        if(jumpIndex>gravity[jumpState].length)
            jumpIndex=gravity[jumpState].length;
    // When x is not a multiple of 16 the player straddles two tile columns, so sl also samples the
    // column to the right (offset i=1).
    if(x%16!=0)
            i=1;
     else
         i=0;
         if(x<-16)
                 x=16;
       byte sr,sl;
       // Tile index layout: row = (pixel y / 16) + 4 and column = (pixel x / 16) + 1, with
       // state[53] as the row stride. For example, with x=40, y=100 and a fall step of 6, the row
       // is 106/16+4 = 10 and the column is 40/16+1 = 3.
       sr=tileTypes[mapData[((y+gravity[jumpState][jumpIndex])/16+4)*state[53]+x/16+1]&0xFF];
       sl=tileTypes[mapData[((y+gravity[jumpState][jumpIndex])/16+4)*state[53]+x/16+1+i]&0xFF];
        if(climbing==0&&state[69]==0)
        {
            for(i=1;i<state[15];i++)
            {
            if(entities[i][0]==0)
                continue;

            if((entities[i][43]&0x40)==0)
                continue;
            // The platform test compares the player's 4..12 pixel span against the entity's
            // centre-based width (field 11, offset by field 13). It only lands when this step's
            // fall reaches the platform top at y+field 17, and never while the player is within
            // the top 8 pixels.
            if(entities[0][4]+4<=entities[i][4]+entities[i][11]/2
               +entities[i][13]
               &&entities[0][4]+12>=entities[i][4]-entities[i][11]/2
               +entities[i][13]
               &&entities[0][5]-16<=entities[i][5]+entities[i][17]
               &&entities[0][5]+gravity[jumpState][jumpIndex]>=entities[i][5]+entities[i][17]
               &&entities[0][5]>8)
       {
       state[36]=0;
               // This snaps the player's feet onto the platform top before any of the ride,
               // counter or jump-reset logic below runs.
               entities[0][5]=(short)(entities[i][5]+entities[i][17]);
       if(state[68]==i&&state[36]==0&&state[67]==0
           &&state[24]==9&&state[77]==0)
        {state[77]=i;
        entities[0][4]=entities[i][4]-8;}
        if(entities[i][0]==167||entities[i][0]==169)
            {jumpState=1;flags|=1L<<bgmId;state[67]=i;
            ammo[5]-=8;airborne=0;}

            decrementCounter(i,28);
            if(entities[i][7]!=0&&entities[i][36]==0)
            state[25]+=entities[i][7];
            jumpIndex=0;
            // On a platform whose field 8 is zero, with aimCounter at 2, jumping resumes at the
            // last gravity entry instead of the first.
            if(entities[i][8]==0&&aimCounter==2)
            jumpIndex=gravity[jumpState].length-1;
            if(aimCounter==0)
            aimCounter++;
            return(1);
            }
            }
           i=0;
          // Movement continues only while y is under 256 and neither sampled tile is a solid type
          // (1, 2, 4, 5, 6). Types 11 to 14 count as solid only while their switch in
          // state[129..132] is set.
          if(y<256&&sr!=1&&sl!=1&&sr!=2&&sl!=2
            &&sr!=4&&sl!=4&&sr!=5&&sl!=5
            &&sr!=6&&sl!=6
            &&(sr!=11||state[129]==0)
            &&(sl!=11||state[129]==0)
            &&(sr!=12||state[130]==0)
            &&(sl!=12||state[130]==0)
            &&(sr!=13||state[131]==0)
            &&(sl!=13||state[131]==0)
            &&(sr!=14||state[132]==0)
            &&(sl!=14||state[132]==0)
         )
            i=1;
            if(i==0)
        {
            obs=1;
        // On landing, y + step is floored to a multiple of 16. For example, 118 + 6 = 124 becomes
        // 112.
        entities[0][5]=(short)((entities[0][5]+gravity[jumpState][jumpIndex])/16<<4);
        flags&=~(1L<<bgmId);
        if(((mapData[0]&0xFF)!=240||(mapData[0]&0xFF)==240&&state[38]!=0)
           &&!(entities[0][35]!=0
           &&(entities[0][5]<=240))
           )
           if(isFree(entities[0][4],entities[0][5])==0
        ||isFree(entities[0][4], entities[0][5]-8)==0
         ||isFree(entities[0][4]+12, entities[0][5])==0
         ||isFree(entities[0][4]+12, entities[0][5]-8)==0
         )
           entities[0][33]=0;
        }
            if(obs==0)
            return(0);
        if(entities[0][5]<248)
            state[36]=0;
         jumpIndex=0;
                 // A grounded landing restarts at the middle of the gravity row rather than at
                 // index 0.
                 if(state[36]==0)
           jumpIndex=gravity[jumpState].length/2;
            return(1);
        }
        state[36]=0;
        jumpIndex=0;
        return(1);
    }
    /**
     * The unsigned shift clears the sign bit, so the result stays in 0..n-1. n must be positive.
     */
    private final int randomInt(int n)
    {
        // Use logical right shift to ensure non-negative result
        return (random.nextInt() >>> 1) % n;
    }

    private final int spawnSprite(short x, short y, int type, int param, int rel)
    {
        int i=0;
        i=allocSprite(rel);
        // The slot from allocSprite is zeroed before type and position are set, so no earlier
        // sprite's fields carry over.
        for(int j=0;j< entities[i].length;j++)
        (entities[i])[j]=0;
        entities[i][0]= type;
        entities[i][3]= 0;
        entities[i][4]= x;
        entities[i][5]= y;
        return i;
    }

    private final void drawOutlinedText(Graphics canvas, int x, int y, String text)
    {
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        // The three black copies offset right, down and diagonally form a one-pixel shadow under
        // the white text drawn last.
        drawText(canvas,text, x+1, y+1);
        drawText(canvas,text, x, y+1);
        drawText(canvas,text, x+1, y);
        canvas.setColor(255, 255, 255);
        drawText(canvas,text, x, y);
    }

    private final void drawColoredOutlinedText(Graphics canvas, int x, int y, String text, int r, int g, int b)
    {
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        drawText(canvas,text, x+1, y+1);
        drawText(canvas,text, x, y+1);
        drawText(canvas,text, x+1, y);
        // The r argument is ignored and red is always 255.
        canvas.setColor(255, g, b);
        drawText(canvas,text, x, y);
    }

    private final void drawRightText(Graphics canvas, int x, int y, String text)
    {
        int len =  font.stringWidth(text);
        setClipRect(canvas, 0, 0,
                         240,240);
        canvas.setColor(0,0,0);
        // The x argument is unused. Text is right-aligned so its right edge sits at pixel 192.
        drawText(canvas,text, 192-len+1, y+1);
        drawText(canvas,text, 192-len, y+1);
        drawText(canvas,text, 192-len+1, y);
        canvas.setColor(255, 255, 255);
        drawText(canvas,text, 192-len, y);
    }

    private final void drawCenteredText(Graphics canvas, int y, String text)
    {

        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
    }

    private final void drawLinkText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (red for the "more games" entry, else white)
        if(text.equals("\u66f4\u591a\u6e38\u620f")){
            canvas.setColor(0xFF0000);
        } else {
            canvas.setColor(0xFFFFFF);
        }

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawTitleText(Graphics canvas, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, getWidth() / 2, 4, Graphics.HCENTER | Graphics.TOP);
    }

    private final void drawLeftText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawBottomText(Graphics canvas, int x, int y, String text)
    {
        // Set clip rectangle
        setClipRect(canvas, 0, 0, 240, 240);

        // Set text color (white)
        canvas.setColor(0xFFFFFF);

        // Set font
        canvas.setFont(smallFont);

        // Draw text
        canvas.drawString(text, x, 240-56, Graphics.LEFT | Graphics.TOP);
    }

    private final void drawCenteredLine(Graphics canvas, int y, String text)
    {
    // This centres across the 240-pixel width using the main font's measured width.
    drawOutlinedText(canvas, (240-font.stringWidth(text))/2,
                     y, text);
    }

    private final void drawImageRegion(
        Graphics graphics,
        Image imageSource,
        int x,
        int y,
        int clipLeft,
        int clipTop,
        int clipRight,
        int clipBottom)
    {
         graphics.drawRegion(imageSource, clipLeft, clipTop, clipRight, clipBottom, transform,x, y,0);
    }

    private final void drawMessageBox(Graphics canvas, String text)
    {
        setClipRect(canvas, 16, 0,
                 208, 240);
        canvas.setColor(255,255,255);
        canvas.setColor(0x646464);
        if(state[72]<64)
        {
        drawText(canvas, text, 16+1, 169);
        // The second copy is placed after the width of the current label plus a 12-pixel gap. Once
        // state[72] reaches 64 the pair scrolls left by state[72]-64.
        drawText(canvas, text, 16+1+font.stringWidth(labels[42+state[24]])+12, 169);
        canvas.setColor(255,255,255);
        drawText(canvas, text, 16, 168);
        drawText(canvas, text, 16+font.stringWidth(labels[42+state[24]])+12, 168);
        }
        else
        {
        drawText(canvas, text, 16+1-state[72]+64, 169);
        drawText(canvas, text, 16+1-state[72]+64+font.stringWidth(labels[42+state[24]])+12, 169);
        canvas.setColor(255,255,255);
        drawText(canvas, text, 16-state[72]+64, 168);
        drawText(canvas, text, 16-state[72]+64+font.stringWidth(labels[42+state[24]])+12, 168);
        }
    }

    private final void drawButtonPanel(Graphics canvas, int x, int y, int mode)
    {
    if(mode==0)
    {
        setClipRect(canvas, 0, 0,240,240);
        canvas.setColor(0,0,0);
        fillRect(canvas, x+8, y+8, 40, 40);
        drawSprite(canvas, 4, 16, 16, x, y, 2*33);
        drawSprite(canvas, 4, 16, 16, x+16, y, 2*33+1);
        drawSprite(canvas, 4, 16, 16, x+32, y, 2*33+2);
        drawSprite(canvas, 4, 16, 16, x+48, y, 2*33+3);
        drawSprite(canvas, 4, 16, 16, x, y+16, 60);
        drawSprite(canvas, 4, 16, 16, x, y+32, 61);
        drawSprite(canvas, 4, 16, 16, x+48, y+16,2*31);
        drawSprite(canvas, 4, 16, 16, x+48, y+32,2*31+1);
        drawSprite(canvas, 4, 16, 16, x, y+48, 2*35);
        drawSprite(canvas, 4, 16, 16, x+16, y+48, 2*35+1);
        drawSprite(canvas, 4, 16, 16, x+32, y+48, 2*36);
        drawSprite(canvas, 4, 16, 16, x+48, y+48, 2*36+1);
    }
    else
    {
        if(state[70]==1)
        {
        drawSprite(canvas, 4, 16, 16, x, y+8, 12);
        drawSprite(canvas, 4, 16, 16, x+16, y+8, 13);
        drawSprite(canvas, 4, 16, 16, x+32, y+8, 14);
        drawSprite(canvas, 4, 16, 16, x, y+8+32, 44);
        drawSprite(canvas, 4, 16, 16, x+16, y+8+32, 45);
        drawSprite(canvas, 4, 16, 16, x+32, y+8+32, 46);
        }
    }
    }

    private final void renderScene()
    {
        // Every frame first clears the whole 240x240 area to black, so the branches below only
        // paint over it; the solid-colour modes (state[43] 1, 2, 3) repaint the full screen again.
        graphics.setClip(0, 0, 240, 240);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 240);
        if(state[10]==88||state[10]==23||state[10]==25)
        {
            setClipRect(graphics, 0, 0,
                 240,240);
            if(state[10]==23||state[10]==25)
            {
            graphics.setColor(48,176,240);
            fillRect(graphics, 0, 0,
                240,120);
            for(int i=0;i<15;i++)
                for(int j=0;j<17;j++)
            {
                // The top eight rows scroll vertically by state[82], while lower rows stay fixed.
                // The 17 columns cover 240 pixels, offset half a tile left and by the horizontal
                // scroll state[55].
                if(i<8)
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16,
                           tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                }
            }
            if(state[10]==88)
            {
            setClipRect(graphics, 0, 0,
                 240,240);
            graphics.setColor(56,184,248);
            fillRect(graphics, 0, 0,
                240,120);
            for(int i=-4;i<15;i++)
                for(int j=0;j<17;j++)
            {
                if(i<12)
                if(i<0)
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+8)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16+state[82],
                           tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                else
                drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,(i)*16,
                           tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
                }
            }

        }
        else
        if(state[43]==1)
        {
            graphics.setColor(0,0,0);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        if(state[43]==2)
        {
            graphics.setColor(255,255,255);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        if(state[43]==3)
        {
            graphics.setColor(255,0,0);
            fillRect(graphics, 0, 0,
                     240, 240);
        }
        else
        {
        for(int i=0;i<15;i++)
        for(int j=0;j<17;j++)
        {
        // This is the default view: 15 rows by 17 columns of tiles starting at map row 4, tinted
        // by the tileset chosen from state[9] and state[19].
        drawSprite(graphics,6,16,16,j*16-state[55]%16-16/2,i*16,
                   tintTile(
                     tileSets[state[9]*4+state[19]], mapData[(i+4)*state[53]+j+1+state[55]/16] & 0x00FF
                     ));
      }
    }
    }
}
