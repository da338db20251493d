import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//this is the font for drawing digits.
public final class DigitFont {

    private static Image fontImage;
    static{
        try{
            fontImage = Image.createImage("/Font.png");
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    private static int clipWidth, clipHeight;
    /**
     * Sets the shared static clip size that drawNumber restores; it is zero before any instance
     * exists.
     */
    public DigitFont(int clipWidth, int clipHeight) {
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    //draw the digits of a number string on the specific graphic object
    public final static void drawNumber(Graphics g, int x, int y, String number) {
        if (number == null || number.equals("")) {
            return;
        }
        int cx = x, cy = y;
        int s = number.length();

        for (int i = 0; i < s; i++) { //each digit in the number string
            int c;
            // Characters below '0' are skipped without moving the pen.
            if ((c = number.charAt(i) - '0') < 0) {
                continue;//skip characters below '0'
            }
            g.setClip(cx, cy, 4, 7);
            // Each glyph is 4 px wide in the strip, so digit c starts at 4*c.
            g.drawImage(fontImage, cx - 4 * c, cy, Graphics.TOP | Graphics.LEFT);
            // Adds a 2 px gap, so "305" puts its digits at x, x+6 and x+12.
            cx += 6;
        }
        g.setClip(0, 0, clipWidth, clipHeight);
    }
}
