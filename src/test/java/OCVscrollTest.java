/*
 * Tests the OCVscroll applet by building it through applet(), which fills a parameter map that
 * always holds the notice. A dynamic proxy answers stub and context calls from that map. The
 * applet is placed at 200x100 in a shown frame and init() is called on it. The proxy records
 * status texts and opened documents in lists that the tests check, and close() stops every applet
 * and disposes its frame after each test. Tests read the applet's fields directly and call its
 * event methods with a null event, calling mCheck after a move as the run loop does.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/** Runs the applet as its host does: in a shown frame, with its parameters and page, then init(). */
public class OCVscrollTest {
    /**
     * The Notice parameter must equal this text exactly; the first test shows that a prefix of it
     * is refused.
     */
    static final String NOTICE = "Smooth Scroll Up II, (c) 1997, Samplesoft Labs, Unregistered";
    /**
     * Every showStatus text, in call order; tests check the last one.
     */
    final List<String> status = new ArrayList<>();
    /**
     * Each showDocument call as "url target", in call order.
     */
    final List<String> shown = new ArrayList<>();
    /**
     * Every applet made in a test, so close() can stop it and dispose its frame.
     */
    final List<OCVscroll> applets = new ArrayList<>();

    OCVscroll applet(String... pairs) throws Exception {
        // Map.of is immutable, so it is copied into a HashMap that the pairs can add to or
        // override, as the wrong-notice test does with Notice.
        Map<String, String> params = new HashMap<>(Map.of("Notice", NOTICE));
        // Arguments are read as name, value pairs; an empty "" pair just adds the key "".
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        URL base = new URL("http://localhost/page/index.html");
        // The host's AppletStub and AppletContext: serves the parameters and records the page calls.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, a) -> {
                    // getAppletContext returns the proxy itself, so context calls such as
                    // showStatus reach this same handler.
                    switch (m.getName()) {
                        case "getParameter": return params.get(a[0]);
                        case "getDocumentBase": return base;
                        case "getAppletContext": return proxy;
                        case "showStatus": status.add((String) a[0]); return null;
                        case "showDocument": shown.add(a[0] + " " + a[1]); return null;
                        // Methods with a boolean result get false, because a null return cannot be
                        // unboxed to a primitive.
                        default: return m.getReturnType() == boolean.class ? false : null;
                    }
                });
        OCVscroll s = new OCVscroll();
        // The stub is set before init() so getParameter and getDocumentBase answer during init().
        s.setStub((AppletStub) host);
        Frame f = new Frame();
        // With no layout manager, setBounds keeps the applet at exactly 200x100; the tests rely on
        // this for the 190-pixel wrap limit, the centre at x 100 and the 100-pixel height.
        f.setLayout(null);
        f.add(s);
        s.setBounds(0, 0, 200, 100);
        f.setSize(240, 160);
        f.setVisible(true);
        // The applet is recorded before init() so close() still cleans up if init() throws.
        applets.add(s);
        s.init();
        return s;
    }

    @After
    public void close() {
        for (OCVscroll s : applets) {
            s.stop();
            ((Frame) s.getParent()).dispose();
        }
    }

    /** Leftmost and rightmost x of the pixels of one colour between two rows of the buffer, or null. */
    int[] ink(OCVscroll s, int top, int bottom, Color c) {
        // The comparison uses getRGB, alpha included, so only exact colour matches count; null
        // stays when nothing matches.
        int[] span = null;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < s.d.width; x++) {
                if (((BufferedImage) s.off).getRGB(x, y) == c.getRGB()) {
                    span = span == null ? new int[] {x, x} : new int[] {Math.min(span[0], x), x};
                }
            }
        }
        return span;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 500 times, 10 ms apart (about five seconds), then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The mouse moves to y, and the check that run makes each tick follows. */
    void point(OCVscroll s, int y) {
        s.mouseMove(null, 0, y);
        s.mCheck();
    }

    @Test
    public void noticeMustMatchBeforeAnyLineIsRead() throws Exception {
        // A prefix of the notice leaves tag false, reads no descriptions and draws nothing.
        OCVscroll wrong = applet("Notice", "Smooth Scroll Up II", "desc0", "a");
        assertFalse(wrong.tag);
        assertEquals(0, wrong.num_descrips);
        assertFalse(wrong.done_draw);

        OCVscroll right = applet("desc0", "a", "desc1", "b");
        assertTrue(right.tag);
        assertEquals(2, right.num_descrips);
        assertTrue(right.done_draw);
    }

    @Test
    public void linesAreWrappedAndPlacedByTheirFontHeightsWithTheirLinks() throws Exception {
        String text = "This line is far too wide to stand on one line of the applet";
        OCVscroll s = applet("desc0", text, "desc1", "Big", "size1", "30", "desturl1", "next.html",
                "desc2", "end", "desturl2", "end.html");
        FontMetrics small = s.getFontMetrics(new Font("System", Font.PLAIN, 14));
        FontMetrics big = s.getFontMetrics(new Font("System", Font.PLAIN, 30));
        s.fm = small;
        // With a margin of 10, every wrapped piece must be narrower than 190 pixels, and joining
        // them with spaces must give back the text.
        String[] lines = s.NewLine(text, 10);
        assertTrue(lines.length > 1);
        for (String line : lines) {
            assertTrue(small.stringWidth(line) < 200 - 10);
        }
        assertEquals(text, String.join(" ", lines));
        // A spacer line of one space still takes a line.
        assertArrayEquals(new String[] {" "}, s.NewLine(" ", 10));

        // desc0 takes lines.length rows of the size-14 font and desc1 one row of size 30, so desc2
        // starts at their sum; link_cords holds top, bottom and description index for each link.
        int[] top = {0, lines.length * small.getHeight(), lines.length * small.getHeight() + big.getHeight()};
        assertArrayEquals(top, s.re_draw);
        assertEquals(top[1] + big.getDescent() + 1, s.line_coords[1]);
        assertEquals(top[2] + small.getDescent() + 1, s.line_coords[2]);
        // The last line's link reaches down over its descent.
        assertArrayEquals(new int[] {top[1], top[2], 1, top[2], top[2] + small.getHeight() + small.getDescent(), 2},
                s.link_cords);
    }

    @Test
    public void colourMarginAndCentringAreDrawnIntoTheBuffer() throws Exception {
        OCVscroll s = applet("lrmargins", "20", "desc0", "Left", "textcolor0", "255,0,0",
                "desc1", "Middle", "centertext1", "true", "textcolor1", "#0000ff");
        int[] left = ink(s, 0, s.re_draw[1], Color.red);
        int[] middle = ink(s, s.re_draw[1], s.i_h, Color.blue);
        // The red text starts at the 20-pixel margin, with up to 3 pixels allowed for glyph
        // bearing.
        assertTrue(left[0] >= 20 && left[0] <= 23);
        // Centred text's mid x must be within 4 pixels of 100, the middle of the 200-pixel width.
        assertEquals(100, (middle[0] + middle[1]) / 2, 4);
    }

    @Test
    public void aSizepauseGroupFillsTheAppletAndExtrasizeAddsItAgain() throws Exception {
        // The trailing empty pair keeps a slot that is later set to extrasize1. In the first
        // applet the sizepause lines a and b fill the 100-pixel height, so c starts at row 101.
        String[] group = {"desc0", "a", "sizepause0", "1", "desc1", "b", "sizepause1", "2", "desc2", "c", "", ""};
        OCVscroll s = applet(group);
        assertEquals(101, s.re_draw[2]);

        group[group.length - 2] = "extrasize1";
        group[group.length - 1] = "true";
        // With extrasize1, two more size-14 line heights come before c.
        OCVscroll extra = applet(group);
        assertEquals(101 + 2 * s.getFontMetrics(new Font("System", Font.PLAIN, 14)).getHeight(),
                extra.re_draw[2]);
        // A second applet on the page leaves the first one's layout as it was.
        assertEquals(101, s.re_draw[2]);
    }

    @Test
    public void colourAndFontStyleTexts() {
        OCVscroll s = new OCVscroll();
        assertEquals(new Color(0x12, 0x34, 0xab), s.ConvertColor("#1234ab"));
        assertEquals(new Color(10, 20, 30), s.ConvertColor(" 10, 20 ,30"));
        // Components above 255 are clamped, and a text with four parts falls back to black.
        assertEquals(new Color(255, 0, 255), s.ConvertColor("300,0,999"));
        assertEquals(Color.black, s.ConvertColor("10,20,30,40"));

        assertEquals(Font.BOLD, s.FontType("Bold"));
        // Style names match regardless of case; an unknown name gives PLAIN.
        assertEquals(Font.ITALIC, s.FontType("italic"));
        assertEquals(Font.BOLD | Font.ITALIC, s.FontType("BOLDITALIC"));
        assertEquals(Font.PLAIN, s.FontType("heavy"));
    }

    @Test
    public void scrollingPausesAtEachLineAndRestartsFromTheBottom() throws Exception {
        OCVscroll s = applet("desc0", "a", "delay0", "300", "desc1", "b");
        s.scroll_y = -s.line_coords[0];
        long start = System.currentTimeMillis();
        s.ScrollIt(true);
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertFalse(s.paused);
        assertEquals(1, s.cur_dline);

        s.scroll_y = -s.line_coords[1];
        s.ScrollIt(true);
        assertEquals(1, s.cur_dline);

        s.scroll_y = -s.off.getHeight(s) - 1;
        s.ScrollIt(true);
        assertEquals(s.d.height, s.scroll_y);
        assertEquals(0, s.cur_dline);
    }

    @Test
    public void hoverHighlightsTheLinkAndShowsItsUrl() throws Exception {
        OCVscroll s = applet("desc0", "plain", "desc1", "link", "desturl1", "next.html", "centertext1", "true",
                "hlcolor", "0,255,0", "onsbtext", "on", "offsbtext", "off");
        // With scroll_y at 0, a mouse y equals a buffer row.
        s.scroll_y = 0;
        s.mouseEnter(null, 0, 0);
        point(s, (s.link_cords[0] + s.link_cords[1]) / 2);
        assertEquals(1, s.hLine);
        assertEquals("next.html", status.get(status.size() - 1));
        int[] lit = ink(s, s.re_draw[1], s.i_h, Color.green);
        assertEquals(100, (lit[0] + lit[1]) / 2, 4);

        // y 2 lies on the plain line, so the highlight and its green ink go away.
        point(s, 2);
        assertEquals(-1, s.hLine);
        assertEquals("Samplesoft - Smooth Scroll Up II", status.get(status.size() - 1));
        assertNull(ink(s, 0, s.i_h, Color.green));

        s.mouseExit(null, 0, 0);
        assertEquals("Java by Samplesoft", status.get(status.size() - 1));
    }

    @Test
    public void clickOpensTheLinkInItsTarget() throws Exception {
        OCVscroll s = applet("loadwhere", "main", "desc0", "one", "desturl0", "a.html", "loadwhere0", "_blank",
                "desc1", "plain", "desc2", "two", "desturl2", "sub/b.html");
        s.scroll_y = 0;
        s.mouseEnter(null, 0, 0);
        for (int y : new int[] {s.link_cords[0] + 2, s.re_draw[1] + 2, s.link_cords[3] + 2}) {
            point(s, y);
            s.mouseDown(null, 0, y);
            s.mouseUp(null, 0, y);
        }
        assertEquals(List.of("http://localhost/page/a.html _blank", "http://localhost/page/sub/b.html main"), shown);
    }

    @Test
    public void holdingDragsTheTextAndAClickEndsAPause() throws Exception {
        OCVscroll s = applet("desc0", "a", "delay0", "10000", "desc1", "b", "desc2", "c");
        s.scroll_y = 0;
        // The move gives the drag its starting point: dragging up 10 pixels moves scroll_y to -10,
        // and a further drag 1000 pixels up leaves it there.
        s.mouseMove(null, 0, 50);
        s.mouseDown(null, 0, 50);
        s.mouseDrag(null, 0, 40);
        assertEquals(-10, s.scroll_y);
        s.mouseDrag(null, 0, 40 - 1000);
        assertEquals(-10, s.scroll_y);
        assertTrue(s.line_coords[0] < 10 && s.line_coords[1] > 10);
        s.mouseUp(null, 0, 40);
        assertEquals(1, s.cur_dline);

        s.cur_dline = 0;
        s.scroll_y = -s.line_coords[0];
        // ScrollIt blocks for the 10-second delay0 in its own thread. The mouseDown must end that
        // pause within the 2-second join.
        Thread pause = new Thread(() -> s.ScrollIt(true));
        pause.start();
        waitFor(() -> s.paused);
        s.mouseDown(null, 0, 0);
        pause.join(2000);
        assertFalse(pause.isAlive());
    }

    @Test
    public void startAfterStopLaysOutTheSameLinesAndLinksOnce() throws Exception {
        // From the second start on, the layout must count the same two lines and one link with
        // unchanged coordinates, so restarting adds no duplicates.
        OCVscroll s = applet("scrolldelay", "1000", "desc0", "a", "desc1", "link", "desturl1", "next.html");
        int[] links = s.link_cords.clone();
        for (int i = 0; i < 3; i++) {
            s.start();
            if (i > 0) {
                assertEquals(2, s.num_descrips);
                assertEquals(1, s.num_links);
                assertArrayEquals(links, s.link_cords);
            }
            // Waits until the scroll thread has made its first run and moved the text above the
            // bottom edge.
            waitFor(() -> s.first_run && s.scroll_y < s.d.height);
            // Thread.stop can leave the AWT lock held if it lands inside a draw: stop between ticks.
            Thread.sleep(200);
            s.stop();
        }
    }
}
