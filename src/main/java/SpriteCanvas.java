/*
 * Shows a sprite sheet one frame at a time, turned by an angle. The constructor loads the sheet
 * through ImageLoader into a Sprite cut into frames of the given size and makes frameImage an
 * off-screen buffer. Each paint clears that buffer, paints the current frame into it, rotates it
 * with Rotator and draws the result centred, then adds the status bars. keyPressed and keyReleased
 * change only shared state (keyCode, angle, the sprite's frame), which the next paint reads.
 * Because paint asks for another repaint, it runs as a continuous loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteCanvas extends Canvas {

    private int canvasWidth;      
    private int canvasHeight;    
    private int frameWidth;      
    private int frameHeight;        
    private int keyCode;         
    private int angle;             
    private Rotator rotator;   
    private Image spriteImage;   
    private Image frameImage; 
    private Graphics bufferGraphics;            
    private Sprite sprite; 
    private int currentFrame;       
    private ImageLoader imageLoader = new ImageLoader(); 
    private Font[] fonts; 
    private boolean loadFailed;  
    private String spritePath;  

    public final void paint(Graphics g) {
            
            // Wraps the angle after key presses: from 0, one press of down gives -5, which becomes
            // 360; 361 becomes 0.
            if (angle < 0) angle = 360;
            if (angle > 360) angle = 0;
                
            g.setColor(0x00ffffff); //цвет
            bufferGraphics.setColor(0x00ffffff); 
                
            // Clears the buffer first; the sprite may have transparent pixels, so the previous
            // frame would otherwise show through.
            bufferGraphics.fillRect(0, 0, frameWidth, frameHeight);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0x00000000);
            // One-pixel border just outside the centred frame: with a 240-wide canvas and a
            // 10-wide frame, x = 120 - 5 - 1 = 114 and the width is 12.
            g.drawRect(canvasWidth / 2 - frameWidth / 2 - 1, canvasHeight / 2 - frameHeight / 2 - 1, frameWidth + 2, frameHeight + 2);
            sprite.paint(bufferGraphics); 
            // rotate builds a new image of the same size on every paint; corners that fall outside
            // the source stay transparent, so the white background shows there.
            g.drawImage(Rotator.rotate(frameImage, angle), canvasWidth / 2 - frameImage.getWidth() / 2, canvasHeight / 2 - frameImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                
            //панели в верхней и нижней части экрана
            g.setColor(125, 125, 125);
                
            g.setFont(fonts[0]);
            g.fillRect(0, 0, canvasWidth, fonts[0].getHeight());
            // The bottom bar is exactly one small-font line high, and the soft-key labels and
            // status text below sit in it.
            g.fillRect(0, canvasHeight - fonts[0].getHeight(), canvasWidth, fonts[0].getHeight());
            g.setColor(0x00000000);
            g.drawString(spritePath, 2, 1, Graphics.TOP | Graphics.LEFT);
                
            // Read back from the sprite so that the status line shows the frame after any steps
            // taken by keys.
            currentFrame = sprite.getFrame();
                
            g.drawString("Назад", 1, canvasHeight - fonts[0].getHeight() + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString("Выход", canvasWidth - 1 - fonts[0].stringWidth("Выход"), canvasHeight - fonts[0].getHeight() + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString("фрейм:" + currentFrame + " угол:" + angle, canvasWidth / 2 - fonts[0].stringWidth("фрейм:" + currentFrame + " угол:" + angle) / 2, canvasHeight - fonts[0].getHeight() + 1, Graphics.TOP | Graphics.LEFT);
            // если не удалось загрузить - выводим сообщение об ошибке.
            if (loadFailed) {
                g.setFont(fonts[2]);
                g.setColor(255, 0, 0);
                g.drawString("Ошибка", canvasWidth / 2 - fonts[2].stringWidth("Ошибка") / 2, canvasHeight / 2, Graphics.TOP | Graphics.LEFT);
            }

            // Schedules the next paint, so a held digit key keeps acting once per frame drawn.
            repaint();

            // keyCode keeps the last pressed key until keyReleased clears it, so digit keys ('1',
            // '3', '4', '6' as character codes) step by 1 on every paint while held.
            if (keyCode != 0 && (keyCode == '1' || keyCode == '3' || keyCode == '4' || keyCode == '6')) {
                switch (keyCode) {
                    case '3':
                        angle++;
                        break;
                    case '1':
                        angle--;
                        break;
                    case '4':
                        sprite.prevFrame();
                        break;
                    case '6':
                        sprite.nextFrame();
                        break;
                }
            }

     
    }
    /**
     * устанавливаем действие на кнопку.
     */
    public final void keyPressed(int keyCode) {
        // Stored for paint's held-key handling; the joystick codes below act once per press.
        this.keyCode = keyCode;

        //кнопки джойстика
        if (this.keyCode == -1) angle += 5;
        if (this.keyCode == -2) angle -= 5;
        if (this.keyCode == -3) sprite.prevFrame();
        if (this.keyCode == -4) sprite.nextFrame();

        //левый софт-кейс
        
        if (this.keyCode == -6) {
            // Puts the input form back on the display.
            Spriteplay.instance.startApp();
        }
        
        //правый софт-кейс
        
        if (this.keyCode == -7) {
            // destroyApp ends the MIDlet through notifyDestroyed.
            Spriteplay.instance.destroyApp(true);
        }
        

        
     
    }

    public final void keyReleased(int keyCode) {
        this.keyCode = 0;
    }

    /**
    * обработка удерживаемых цифровых кнопок
    */
    private void handleHeldKey() {
        switch (keyCode) {
            case '1':
                angle--;
                return;
            case '3':
                angle++;
                return;
            case '4':
                sprite.prevFrame();
                return;
            case '6':
                sprite.nextFrame();
                break;
            default:
                break;
        }
    }
  
    /**
    * конструктор. задаём начальные данные.
    */
    public SpriteCanvas(String spritePath, int frameWidth, int frameHeight) {
        setFullScreenMode(true); //режим полного экрана
        rotator = new Rotator();
        canvasWidth = getWidth(); //ширина
        this.spritePath = spritePath;
        this.frameWidth = frameWidth; 
        this.frameHeight = frameHeight; 
        canvasHeight = getHeight(); //высота экрана
        loadFailed = false; //ошибка при загрузке 
        //задаём массив со стилями шрифта
        fonts = new Font[3];
        fonts[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fonts[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        //загрузка спрайта
        try {
            //фрейм для буфуризации изображения
            frameImage = Image.createImage(frameWidth, frameHeight);
            // Everything drawn with bufferGraphics lands in frameImage, which paint rotates.
            bufferGraphics = frameImage.getGraphics();
            //спрайт со всеми кадрами
            spriteImage = ImageLoader.loadImage(spritePath);
            //непосредственно спрайт
            sprite = new Sprite(spriteImage, frameWidth, frameHeight);

        } catch (Exception e) {
            // A sheet that does not load or is no whole number of frames gets an empty one-frame
            // sprite in its place, so paint still draws its bars and the error.
            loadFailed = true;
            sprite = new Sprite(Image.createImage(frameWidth, frameHeight));
            return;
        }

    }

}
