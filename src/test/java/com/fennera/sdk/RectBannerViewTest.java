/*
 * Robolectric tests that drive RectBannerView against a local AdServer serving JSON and PNG files
 * from a temporary folder. setUp starts the server on a free loopback port, routes HTTP through it
 * with proxy properties, captures System.out so the server's printed request lines can be checked,
 * and writes a product ad for unit "unit". Each test picks a unit with FenneraSDK.init and shows a
 * banner as the activity's content. It then steps the main looper through waitFor until the banner
 * has children, images or a callback. Callbacks are recorded as "result errorcode" strings for
 * exact comparison.
 */
package com.fennera.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.manager.SpManager;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RectBannerViewTest {
    /**
     * One product item with a relative purl and the price as a digit string; the test that loads
     * images places matching files at ad/p.png and ad/imgfile/logo.png.
     */
    private static final String PRODUCT = "{\"pcode\":\"P1\",\"purl\":\"/servlet/click?p=1\",\"pnm\":\"Blue Shirt\","
            + "\"price\":\"129000\",\"img\":\"http://img.example/ad/p.png\",\"logo2\":\"logo.png\"}";

    @Rule
    public TemporaryFolder ads = new TemporaryFolder();
    /**
     * Copy-on-write, so waitFor can read the list while callbacks add from whichever thread
     * delivers them.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Receives everything printed after setUp, including AdServer's "METHOD uri" line for each
     * request.
     */
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    /**
     * Kept so tearDown can restore the real stream; otherwise later output would go into this
     * test's buffer.
     */
    private final PrintStream out = System.out;
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        server = AdServer.start(ads.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // These settings are JVM-wide, so requests to any plain-http host, such as ads.example or
        // img.example, arrive here and are answered by path.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setOut(new PrintStream(requests, true));
        ad("unit", PRODUCT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Replaced in each test, so a callback set in an earlier test never writes into this
        // test's list.
        FenneraSDK.mIBannerAdCallback = (result, errorcode) -> callbacks.add(result + " " + errorcode);
    }

    @After
    public void tearDown() {
        System.setOut(out);
        server.stop(0);
    }

    private void ad(String unit, String item) throws IOException {
        // Wraps one item in the client/length/target/data response shape; the server answers it
        // for a request with s set to the unit.
        write(unit + ".json", "{\"client\":[{\"length\":1,\"target\":\"_blank\",\"data\":[" + item + "]}]}");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(ads.getRoot(), name).toPath(), text.getBytes(UTF_8));
    }

    private void image(String path) throws IOException {
        File file = new File(ads.getRoot(), path);
        file.getParentFile().mkdirs();
        // Writes a 4x4 PNG after creating parent folders, so nested paths such as
        // ad/imgfile/logo.png work.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private RectBannerView show(RectBannerView banner) {
        // Replaces the activity's content, so only the latest banner stays attached.
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return banner;
    }

    // 메인 루퍼의 시계를 돌리면서 OkHttp와 Picasso의 스레드를 기다림
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes, giving 25 s of looper time and about 5 s of real sleep, and the loop
        // stops as soon as the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Rechecks the condition, so a timeout fails here rather than in a later, less clear
        // assertion.
        assertTrue(done.getAsBoolean());
    }

    private static boolean imageArrived(RectBannerView banner, int id) {
        ImageView view = banner.findViewById(id);
        // A null drawable or a drawable that is not a bitmap does not count as an arrived image.
        return view != null && view.getDrawable() instanceof BitmapDrawable;
    }

    private static void assertSize(RectBannerView banner, int width, int height) {
        // The first child is the inflated ad layout, and its layout params carry the size chosen
        // for the ad type.
        ViewGroup.LayoutParams params = banner.getChildAt(0).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    private RectBannerView shown(RectBannerView banner) throws InterruptedException {
        show(banner);
        waitFor(() -> banner.getChildCount() > 0);
        return banner;
    }

    @Test
    public void xmlAdTypePicksTheTypeAndCustomIsTheDefault() throws Exception {
        FenneraSDK.init(activity, "unit");
        AttributeSet typed = Robolectric.buildAttributeSet().addAttribute(R.attr.adType, "BANNER_300x250").build();
        assertSize(shown(new RectBannerView(activity, typed)), 300, 250);
        // With no adType attribute, the test expects the default type to fill the width and wrap
        // its content.
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        assertSize(shown(new RectBannerView(activity, plain)),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Test
    public void codeCreatedBannersAreSizedByTheirType() throws Exception {
        FenneraSDK.init(activity, "unit");
        assertSize(shown(new RectBannerView(activity)), 320, 50);
        // The type name does not map straight to pixels: BANNER_600x600 is expected at 320x320.
        assertSize(shown(new RectBannerView(activity, "BANNER_600x600")), 320, 320);
        RectBannerView banner = new RectBannerView(activity);
        // Setting the type before the banner is shown decides its size.
        banner.setAdType("BANNER_320x100");
        assertSize(shown(banner), 320, 100);
    }

    @Test
    public void productAdShowsItsTitlePriceAndImagesAndOpensItsLandingPage() throws Exception {
        image("ad/p.png");
        image("ad/imgfile/logo.png");
        // The stored user id must reach both the request's au_id parameter and the click URL.
        SpManager.putString(activity, "Key.AUID", "user7");
        FenneraSDK.init(activity, "unit");
        RectBannerView banner = show(new RectBannerView(activity));
        waitFor(() -> imageArrived(banner, R.id.t_img) && imageArrived(banner, R.id.mark_img));

        TextView title = banner.findViewById(R.id.t_title);
        assertEquals("Blue Shirt", title.getText().toString());
        assertEquals(1, title.getMaxLines());
        // The price digits get comma grouping from getCommaNumeric, followed by a won suffix.
        assertEquals("129,000원", ((TextView) banner.findViewById(R.id.t_price)).getText().toString());
        // Exactly one report, a success with an empty error code.
        assertEquals(List.of("true "), callbacks);
        String log = requests.toString();
        // Through the proxy, the server sees the absolute URL the SDK asked for.
        assertTrue(log, log.contains("GET http://ads.example/servlet/adbnMobileBanner?"));
        assertTrue(log, log.contains("s=unit") && log.contains("au_id=user7"));

        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The relative purl is expected to be resolved against ads.example, with au_id appended.
        assertEquals("http://ads.example/servlet/click?p=1&au_id=user7", intent.getDataString());
    }

    @Test
    public void bannerMadeBeforeInitLoadsOnceTheSValueIsThere() throws Exception {
        RectBannerView banner = show(new RectBannerView(activity));
        // Before init there is no s value, so idling produces no ad; the later init alone must
        // start the load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
        FenneraSDK.init(activity, "unit");
        waitFor(() -> !callbacks.isEmpty());
        assertEquals(List.of("true "), callbacks);
    }

    @Test
    public void noRequestWithoutNetwork() {
        FenneraSDK.init(activity, "unit");
        // With no active network, Utils.isConnectNetwork is false, and the banner is expected to
        // send no request even after a second of looper time.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RectBannerView banner = show(new RectBannerView(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, banner.getChildCount());
        assertFalse(requests.toString().contains("adbnMobileBanner"));
    }

    @Test
    public void imageAdShowsTheFirstImageWithASupportedEnding() throws Exception {
        // The first image field ends in .bmp and must be skipped without being requested; the
        // protocol-relative b.png is fetched over http.
        ad("image", "{\"pcode\":\"\",\"mimg_300_250\":\"//img.example/a.bmp\",\"mimg_640_350\":\"//img.example/b.png\"}");
        image("b.png");
        FenneraSDK.init(activity, "image");
        RectBannerView banner = show(new RectBannerView(activity, "BANNER_300x250"));
        waitFor(() -> imageArrived(banner, R.id.t_img));
        assertSize(banner, 300, 250);
        assertTrue(requests.toString().contains("GET http://img.example/b.png"));
        assertFalse(requests.toString().contains("a.bmp"));
    }

    @Test
    public void imgOnlyAdShowsSiteDescOrElseDescWeb() throws Exception {
        ad("desc", "{\"pcode\":\"\",\"img\":\"img.example/c.png\",\"site_desc1\":\"Summer sale\",\"desc_web\":\"web\"}");
        // The title comes from site_desc1 when it is non-empty, otherwise from desc_web; the img
        // value here has no scheme.
        ad("web", "{\"pcode\":\"\",\"img\":\"img.example/c.png\",\"site_desc1\":\"\",\"desc_web\":\"Shop online\"}");
        image("c.png");
        for (String[] unit : new String[][] {{"desc", "Summer sale"}, {"web", "Shop online"}}) {
            FenneraSDK.init(activity, unit[0]);
            RectBannerView banner = show(new RectBannerView(activity, "BANNER_320x100"));
            waitFor(() -> imageArrived(banner, R.id.t_img));
            assertEquals(unit[1], ((TextView) banner.findViewById(R.id.t_title)).getText().toString());
        }
    }

    @Test
    public void failuresReachTheCallbackAndLeaveNoBanner() throws Exception {
        // Three failures are covered: an item with an empty pcode and no product fields, a unit
        // with no file so the server answers 404, and a response with no target key.
        ad("nofill", "{\"pcode\":\"\",\"purl\":\"/servlet/click?userid=demoshop01\"}");
        write("notarget.json", "{\"client\":[{\"length\":1,\"data\":[{}]}]}");
        for (String[] unit : new String[][] {{"nofill", "false No fill"}, {"missing", "false Not Found"},
                {"notarget", "false No value for target"}}) {
            callbacks.clear();
            FenneraSDK.init(activity, unit[0]);
            RectBannerView banner = show(new RectBannerView(activity));
            List<Boolean> removedOnMain = new CopyOnWriteArrayList<>();
            // Records whether each child removal runs on the main thread; exactly one removal,
            // made on the main thread, is expected.
            banner.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    removedOnMain.add(Looper.getMainLooper().isCurrentThread());
                }
            });
            waitFor(() -> !callbacks.isEmpty() && !removedOnMain.isEmpty());
            assertEquals(unit[1], callbacks.get(0));
            assertEquals(List.of(true), removedOnMain);
            assertEquals(0, banner.getChildCount());
        }

        callbacks.clear();
        // The port is read before stopping the server, because the connection-refused message
        // names it.
        int port = server.getAddress().getPort();
        server.stop(0);
        FenneraSDK.init(activity, "unit");
        show(new RectBannerView(activity));
        waitFor(() -> !callbacks.isEmpty());
        assertEquals("false Failed to connect to /127.0.0.1:" + port, callbacks.get(0));
    }

    @Test
    public void priceThatIsNoNumberStaysAsItIs() {
        // Input that is not a number comes back unchanged instead of throwing.
        assertEquals("free", CommonUtils.getCommaNumeric("free"));
    }
}
