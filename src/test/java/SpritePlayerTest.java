/*
 * End-to-end tests of a sprite player MIDlet, run in MicroEmulator's headless mode, plus one unit
 * check of Rotator. Class setup writes the sheet into a temporary home directory and points
 * user.home at it, so the emulated file system can find it. Each test then starts the MIDlet fresh
 * and works only through emulated buttons and form fields. Painting is asynchronous, so every
 * action is followed by waitFor, which samples the painted screen through frame or redInTheMiddle
 * until the expected picture appears or five seconds pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Drives the real MIDlet in MicroEmulator's headless mode through the device's buttons, and reads
 * what the current screen paints. The sheet has three 20x20 frames, red, green and blue, each
 * with a black mark in its top left corner.
 */
public class SpritePlayerTest {
    /**
     * The MIDlet's URL for the walk.png that writeSheet puts under others/images.
     */
    private static final String SHEET = "file:///others/images/walk.png";
    /**
     * These are compared with screen pixels after screen() strips alpha. GREY is what the tests
     * expect at the first and last pixel of the screen.
     */
    private static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, BLACK = 0, GREY = 0x7d7d7d;

    @BeforeClass
    public static void writeSheet() throws Exception {
        File home = Files.createTempDirectory("spriteplayer").toFile();
        File images = new File(home, ".microemulator/filesystem/others/images");
        images.mkdirs();
        // The sheet is 60x20, so frame i starts at x = i*20.
        BufferedImage sheet = new BufferedImage(60, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            g.setColor(colors[i]);
            g.fillRect(i * 20, 0, 20, 20);
            g.setColor(Color.BLACK);
            // The 4x4 mark at (1,1) makes frame pixel (2,2) black and (17,2) the frame colour. A
            // clockwise 90° turn of a 20-pixel frame sends (2,2) to (19-2, 2) = (17,2).
            g.fillRect(i * 20 + 1, 1, 4, 4);
        }
        ImageIO.write(sheet, "png", new File(images, "walk.png"));
        // This is set once the file exists; startMidlet launches the emulator only later.
        System.setProperty("user.home", home.getPath());
    }

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Spriteplay"});
        waitFor("the form", s -> current() instanceof Form);
    }

    @Test
    public void startShowsTheFormWithItsDefaults() {
        Form form = (Form) current();
        assertEquals("SpritePlayer v 1.0", form.getTitle());
        // Item 0 is the title text, so the three fields sit at indexes 1 to 3.
        assertEquals("the title, three fields and two help texts", 6, form.size());
        assertEquals("file:///others/images/*.png", field(1).getString());
        assertEquals("10", field(2).getString());
        assertEquals("10", field(3).getString());
        StringBuilder labels = new StringBuilder();
        // Soft buttons without a command are skipped, and each label is followed by a space, hence
        // the trailing space in the expected string.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            SoftButton soft = (SoftButton) button;
            if (soft.getCommand() != null) labels.append(soft.getCommand().getLabel()).append(' ');
        }
        assertEquals("Выход Да ", labels.toString());
    }

    @Test
    public void openShowsTheFirstFrameOrTheError() throws Exception {
        open(SHEET);
        // Pixel -1 lies just left of the frame and must be black, which is the border.
        waitFor("the first frame in its border, between the bars", s -> frame(s, 10, 10) == RED
                && frame(s, 2, 2) == BLACK && frame(s, -1, 10) == BLACK && s[0] == GREY && s[s.length - 1] == GREY);
        press("SOFT1");
        waitFor("the form", s -> current() instanceof Form);
        open("file:///others/images/missing.png");
        waitFor("«Ошибка» between the bars", s -> redInTheMiddle(s) > 20 && s[0] == GREY && s[s.length - 1] == GREY);
        press("SOFT1");
        // Requiring no red guards against reading stale error pixels before the form repaints over
        // them.
        waitFor("the form, painted", s -> current() instanceof Form && redInTheMiddle(s) == 0);
        field(1).setString(SHEET);
        // No canvas appears for an empty or zero width, so the form is checked right after the
        // press rather than waited for.
        for (String width : new String[] {"", "0"}) {
            field(2).setString(width);
            press("SOFT2");
            assertTrue("a width of «" + width + "» keeps the form", current() instanceof Form);
        }
        // The 60-pixel sheet is not a whole number of 25-pixel frames (60 % 25 = 10), so the
        // canvas shows the error.
        field(2).setString("25");
        press("SOFT2");
        waitFor("«Ошибка» for a sheet that is no whole number of frames", s -> current() instanceof SpriteCanvas && redInTheMiddle(s) > 20);
    }

    @Test
    public void joystickLeftAndRightStepThroughFrames() throws Exception {
        open(SHEET);
        waitFor("the first frame", s -> frame(s, 10, 10) == RED);
        press("RIGHT");
        waitFor("the next frame", s -> frame(s, 10, 10) == GREEN);
        press("LEFT");
        // Starting from frame 1, two LEFT presses go to 0 and then wrap to 2, which is blue.
        press("LEFT");
        waitFor("the last frame, wrapped", s -> frame(s, 10, 10) == BLUE);
        // Going from blue to green takes two steps (2 → 0 → 1), so seeing green proves the held
        // key repeats.
        J2SEButton six = button("6");
        input().buttonPressed(six, '6');
        waitFor("stepping while 6 is held", s -> frame(s, 10, 10) == GREEN);
        // Releasing the key stops the repeat so it does not run on past the test.
        input().buttonReleased(six, '6');
    }

    @Test
    public void joystickUpAndDownTurnByFiveDegrees() throws Exception {
        open(SHEET);
        waitFor("the mark at 0°", s -> frame(s, 2, 2) == BLACK && frame(s, 17, 2) == RED);
        // 18 presses × 5° = 90°.
        for (int i = 0; i < 18; i++) press("UP");
        waitFor("the mark at 90°", s -> frame(s, 17, 2) == BLACK && frame(s, 2, 2) == RED);
        for (int i = 0; i < 18; i++) press("DOWN");
        waitFor("the mark back at 0°", s -> frame(s, 2, 2) == BLACK && frame(s, 17, 2) == RED);
    }

    @Test
    public void backReturnsToTheFormAndOpenStartsAfresh() throws Exception {
        open(SHEET);
        press("RIGHT");
        for (int i = 0; i < 18; i++) press("UP");
        waitFor("the second frame at 90°", s -> frame(s, 10, 10) == GREEN && frame(s, 17, 2) == BLACK);
        press("SOFT1");
        waitFor("the form", s -> current() instanceof Form);
        assertEquals(SHEET, field(1).getString());
        assertEquals("20", field(2).getString());
        press("SOFT2");
        waitFor("frame 0 at 0°", s -> frame(s, 10, 10) == RED && frame(s, 2, 2) == BLACK);
    }

    @Test
    public void exitFromTheFormOrTheCanvasShowsTheLauncher() throws Exception {
        press("SOFT1");
        waitFor("the launcher", s -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // Exiting left the launcher current, so the MIDlet is started again before opening the
        // canvas.
        startMidlet();
        open(SHEET);
        waitFor("the first frame", s -> frame(s, 10, 10) == RED);
        // On the canvas, SOFT1 goes back to the form, so exiting uses SOFT2.
        press("SOFT2");
        waitFor("the launcher", s -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void rotatorMapsEachPixelBackToItsSource() {
        int[] pixels = new int[10 * 10];
        // This is a single opaque black pixel at (1,1) in an otherwise transparent 10x10 image.
        pixels[1 * 10 + 1] = 0xff000000;
        Image image = Image.createRGBImage(pixels, 10, 10, true);
        // Turning about (5,5), offset (-4,-4) becomes (4,-4) clockwise, so the pixel lands at
        // (9,1). The same offset gives (9,9) at 180° and (1,9) at -90°.
        assertEquals("90° turns clockwise", 0xff000000, pixel(Rotator.rotate(image, 90), 9, 1));
        assertEquals("180°", 0xff000000, pixel(Rotator.rotate(image, 180), 9, 9));
        assertEquals("-90° turns the other way", 0xff000000, pixel(Rotator.rotate(image, -90), 1, 9));
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xffffffff;
        // At 43° the corners of the result map outside the source, unlike at right angles.
        Image turned = Rotator.rotate(Image.createRGBImage(pixels, 10, 10, true), 43);
        // The unsigned shift extracts alpha alone.
        assertEquals("a corner from outside stays transparent", 0, pixel(turned, 0, 0) >>> 24);
        assertEquals("the middle stays", 0xffffffff, pixel(turned, 5, 5));
    }

    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    private static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    private static TextField field(int index) {
        // This cast throws if the current screen is not a Form.
        return (TextField) ((Form) current()).get(index);
    }

    /** Types a path and a 20x20 frame into the form, then chooses «Да». */
    private static void open(String path) throws Exception {
        field(1).setString(path);
        field(2).setString("20");
        field(3).setString("20");
        press("SOFT2");
        // Opening counts as done only once the canvas is current, whether it shows a frame or the
        // error.
        waitFor("the canvas", s -> current() instanceof SpriteCanvas);
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(String name) {
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getName().equals(name)) return (J2SEButton) button;
        }
        throw new AssertionError("no button " + name);
    }

    private static void press(String name) throws InterruptedException {
        J2SEButton button = button(name);
        // Buttons are pressed with no key character, and the sleep gives the emulator time to
        // handle the event.
        input().buttonPressed(button, '\0');
        input().buttonReleased(button, '\0');
        Thread.sleep(50);
    }

    /** What the emulator has painted so far, one RGB int a pixel. */
    private static int[] screen() {
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        // The array stays zero, which reads as black, until something has been painted.
        int[] rgb = new int[display.getFullWidth() * display.getFullHeight()];
        Image painted = display.getDisplayImage(); // null until the first paint
        if (painted != null) painted.getRGB(rgb, 0, display.getFullWidth(), 0, 0, display.getFullWidth(), display.getFullHeight());
        // Dropping alpha lets pixels compare directly with the RGB constants.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    /** A pixel of the 20x20 frame, which the canvas centres on the screen. */
    private static int frame(int[] screen, int x, int y) {
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        // The frame's top left corner is at (W/2-10, H/2-10). Negative or larger offsets read
        // outside the frame, as frame(s, -1, 10) does.
        return screen[(display.getFullHeight() / 2 - 10 + y) * display.getFullWidth() + display.getFullWidth() / 2 - 10 + x];
    }

    /** Red text pixels beside the frame in the rows just below the middle, where «Ошибка» stands. */
    private static int redInTheMiddle(int[] screen) {
        int width = DeviceFactory.getDevice().getDeviceDisplay().getFullWidth(), count = 0;
        // This scans a tenth of the pixels starting at the middle index, which is a band of
        // height/10 rows just below the middle.
        for (int i = screen.length / 2; i < screen.length / 2 + screen.length / 10; i++) {
            int red = screen[i] >> 16, green = screen[i] >> 8 & 0xff, blue = screen[i] & 0xff;
            // Columns within 12 of the centre are excluded, because the red frame spans ±10 there.
            // Equal green and blue under 0x80 also accept reddish edge pixels, not only pure red.
            if (red == 0xff && green == blue && green < 0x80 && Math.abs(i % width - width / 2) > 12) count++;
        }
        return count;
    }

    /**
     * The canvas repaints itself all the time, so what a test reads may be half painted: it waits
     * for a whole picture that shows what it expects.
     */
    private static void waitFor(String what, Predicate<int[]> condition) throws Exception {
        // Each poll takes a new screen() snapshot, every 20 ms, until a 5000 ms deadline.
        for (long end = System.currentTimeMillis() + 5000; !condition.test(screen()); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
        }
    }
}
