/*
 * Runs a demo app screen under Robolectric. The test starts a local AdServer from the folder in
 * example.ads, routes HTTP through it as a proxy, and builds ExampleActivity, whose onCreate sets
 * the banner unit, installs a callback and adds two RectBannerViews. The test then steps the main
 * looper until both banners have reported. It prints each banner's title, price, image state and
 * click target, and saves a PNG of the whole window. The system properties example.unit,
 * example.adType and example.ads supply the inputs.
 */
package com.fennera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.sdk.FenneraSDK;
import com.fennera.sdk.IBannerAdCallback;
import com.fennera.sdk.R;
import com.fennera.sdk.RectBannerView;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example: an app's screen with two banners, run under Robolectric (the SDK's host here)
 * against the stand-in ad server. example/run starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    /**
     * Static because Robolectric constructs the activity, so the callback inside it cannot reach a
     * test instance. It is copy-on-write so the test's size checks can run while callbacks add
     * from whichever thread delivers them.
     */
    static final List<String> callbacks = new CopyOnWriteArrayList<>();

    // 앱이 하는 일: SDK 설정, 콜백 등록, 배너 두 개 (XML 레이아웃의 것과 코드로 만든 것)
    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FenneraSDK.init(this, System.getProperty("example.unit"));
            // The callback is one static field, so both banners report through it, and each report
            // adds one entry whether it succeeded or not.
            FenneraSDK.mIBannerAdCallback = new IBannerAdCallback() {
                @Override
                public void onLoadedAdInfo(boolean result, String errorcode) {
                    System.out.println("callback: onLoadedAdInfo(" + result + ", \"" + errorcode + "\")");
                    callbacks.add(errorcode);
                }
            };
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            // Built from an attribute set like the one XML inflation would supply, carrying adType
            // from example.adType.
            screen.addView(new RectBannerView(this, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.adType, System.getProperty("example.adType")).build()),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            screen.addView(new RectBannerView(this, "BANNER_300x250"),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(screen);
        }
    }

    @Test
    public void run() throws Exception {
        HttpServer server = AdServer.start(new File(System.getProperty("example.ads")), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 above lets the OS choose the port; these JVM-wide proxy settings send the SDK's
        // HTTP requests, whatever host they name, to that port.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // 두 배너의 콜백이 오면 이미지가 도착할 시간을 조금 더 줌
        for (int i = 0, settle = 50; i < 1000 && settle > 0; i++) {
            // Each pass runs 50 ms of queued main-thread work and sleeps 10 ms of real time for
            // background threads, for at most 1000 passes or 50 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (callbacks.size() >= 2) {
                // After the second report, 50 more passes remain, which is 2.5 s of looper time.
                settle--;
            }
        }
        ViewGroup screen = activity.findViewById(android.R.id.content);
        // The content frame's first child is the LinearLayout from onCreate, and its children keep
        // the order they were added, with the attribute-set banner first.
        screen = (ViewGroup) screen.getChildAt(0);
        String[] types = {"XML layout, adType " + System.getProperty("example.adType"), "code, BANNER_300x250"};
        for (int i = 0; i < 2; i++) {
            RectBannerView banner = (RectBannerView) screen.getChildAt(i);
            System.out.println("banner " + (i + 1) + " (" + types[i] + "):");
            TextView title = banner.findViewById(R.id.t_title);
            TextView price = banner.findViewById(R.id.t_price);
            ImageView image = banner.findViewById(R.id.t_img);
            System.out.println("  title: " + (title == null ? "-" : title.getText()));
            System.out.println("  price: " + (price == null ? "-" : price.getText()));
            System.out.println("  image arrived: " + (image != null && image.getDrawable() != null));
            if (banner.getChildCount() > 0) {
                // Clicking the ad layout starts an activity; Robolectric records its intent
                // instead of launching it.
                banner.getChildAt(0).performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                System.out.println("  click opens: " + intent.getAction() + " " + intent.getDataString());
            } else {
                System.out.println("  no banner shown");
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels; the output path is relative to the
        // working directory.
        root.draw(new Canvas(bitmap));
        File png = new File("target/example-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        server.stop(0);
    }
}
