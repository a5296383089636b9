/*
 * Shows one ad banner inside a RelativeLayout. onInit waits for a stored setting to appear, sizes
 * an inner layout from the banner type, and hands that layout to getBannerData, which fetches one
 * ad over HTTP and fills it. The banner type string comes from a constructor, an XML attribute or
 * setAdType, and it decides both the inner size and which layouts and image fields are used.
 * Network callbacks run on OkHttp's thread, so every view change is posted back to the main
 * thread. The inner layout stays invisible until an image has been chosen, and results go to the
 * static banner callback on FenneraSDK.
 */
package com.fennera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.manager.LogPrint;
import com.fennera.manager.RetrofitService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RectBannerView extends RelativeLayout {
    private final ArrayList<AdItem> arrayList = new ArrayList<>();
    /**
     * Two interchangeable layouts for product ads at strip sizes; getBannerData picks one at
     * random on each load, so the look can vary between loads.
     */
    private final int[] Banner_Layout_ids = new int[] {R.layout.banner_sr_layout, R.layout.banner_sr_layout2};
    private final Context mContext;
    /**
     * Views from the most recently inflated layout; they are reassigned on each load and read
     * later by the posted image loads.
     */
    private ImageView mContentIv, mMarkIv;
    /**
     * Counts consecutive attempts by onInit to find the stored setting. It is atomic because
     * retries run on Timer threads while the first call runs on the creating thread. It is reset
     * to zero on success or when the limit is passed.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    /**
     * When positive, this takes precedence over the per-type sizes in onInit; at its initial zero
     * the per-type sizes apply.
     */
    private int mParentHeight = 0;
    private TextView mTitle, mPrice;
    /**
     * Compared by exact string in onInit and getBannerData. The known values are BANNER_320x50,
     * BANNER_320x100, BANNER_300x250, BANNER_600x600 and BANNER_CUSTOM; any other value gets strip
     * handling with no fixed size.
     */
    private String mBannerType = "BANNER_320x50";

    /**
     * Code constructor for the default 320x50 strip; loading starts immediately.
     */
    public RectBannerView(Context context) {
        super(context);
        mContext = context;
        mBannerType = "BANNER_320x50";
        onInit();
    }

    /**
     * XML inflation path: the type comes from the adType attribute, falling back to BANNER_CUSTOM,
     * before loading starts.
     */
    public RectBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAdAttrs(context, attrs);
        onInit();
    }

    public RectBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAdAttrs(context, attrs);
        onInit();
    }

    /**
     * Lets code choose the type up front; a null or empty type is replaced by BANNER_320x50 in
     * onInit.
     */
    public RectBannerView(Context context, String _adType) {
        super(context);
        mContext = context;
        mBannerType = _adType;
        onInit();
    }

    /**
     * Only stores the type and does not reload. Work queued by onInit reads the field when it
     * runs, so a change made before that point still affects sizing and layout choice.
     */
    public void setAdType(String _adType) {
        mBannerType = _adType;
    }

    /**
     * Reads the adType styleable attribute. getString returns null when the attribute is absent,
     * and the empty check turns that into BANNER_CUSTOM. The TypedArray is recycled in finally, so
     * it is released even if reading throws; after an exception the type keeps its field default
     * of BANNER_320x50.
     */
    private void initAdAttrs(Context context, AttributeSet attrs) {
        TypedArray fenneraAdCustomAttrs = null;
        try {
            fenneraAdCustomAttrs
                    = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FenneraAdView, 0, 0);
            mBannerType = fenneraAdCustomAttrs.getString(R.styleable.FenneraAdView_adType);
            if (TextUtils.isEmpty(mBannerType)) {
                mBannerType = "BANNER_CUSTOM";
            }
        } catch (Exception e) {
            LogPrint.e("RectBannerView occurred Exception!", e);
        } finally {
            if (fenneraAdCustomAttrs != null) {
                fenneraAdCustomAttrs.recycle();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogPrint.d("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void onScreen() {
    }

    private void offScreen() {
    }

    private void unLock() {
    }

    /**
     * Entry point for loading, run once per construction. It polls the stored banner setting with
     * growing delays. Then, if the network is up, it builds the inner layout on the next animation
     * frame and starts the fetch. When the network is down nothing is built and no callback fires.
     */
    private void onInit() {
        LogPrint.d("rectBanner onInit !!!!");
        // Retry limit: each miss increments the counter and waits 500 ms times the new count, so
        // delays run 500, 1000, and so on up to 3000 ms over six retries, 10.5 s in total. The
        // call that then finds a count of 6 resets it and gives up silently.
        if (RetryCount.get() > 5) {
            RetryCount.set(0);
        } else {
            String banner_s_value = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BANNER_S_VALUE");
            if (TextUtils.isEmpty(banner_s_value)) {
                LogPrint.d("fennera banner 설정값을 아직 받지못하여 재시도!!!");
                // A new Timer is made per attempt and cancels itself in run so its thread ends.
                // The next onInit then runs on that Timer thread, which is why the view work below
                // is posted rather than done directly.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        onInit();
                    }
                }, 500 * RetryCount.incrementAndGet()); // 받지못한 횟수에 따라 500ms씩 증가하여 다시 받음
                return;
            }
            // The setting was found, so the next load starts counting from zero.
            RetryCount.set(0);

            if (TextUtils.isEmpty(mBannerType)) {
                mBannerType = "BANNER_320x50";
            }

            if (Utils.isConnectNetwork(mContext)) {
                // postOnAnimation moves the work to the UI thread. If the view is not yet
                // attached, it holds the work until attachment, so getLayoutParams below reflects
                // the parent's params.
                postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        // Clears any previous inner layout so repeated loads do not stack banners.
                        removeAllViews();
                        setGravity(Gravity.CENTER_HORIZONTAL);
                        final LayoutParams subLayoutParam =
                                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                        final RelativeLayout layout = new RelativeLayout(mContext);
                        // Negative heights are WRAP_CONTENT or MATCH_PARENT, and only then is a
                        // fixed size derived from the type. An explicit pixel height from the host
                        // leaves the inner layout MATCH_PARENT wide and WRAP_CONTENT tall, and so
                        // do BANNER_CUSTOM and any unknown type.
                        if (getLayoutParams() != null && getLayoutParams().height < 0) {
                            if (mParentHeight > 0) {
                                subLayoutParam.height = mParentHeight;
                            } else if (mBannerType.equals("BANNER_320x50")) {
                                subLayoutParam.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
                                subLayoutParam.height = (int) getResources().getDimension(R.dimen.rect_banner_height_50);
                            } else if (mBannerType.equals("BANNER_320x100")) {
                                subLayoutParam.width = (int) getResources().getDimension(R.dimen.rect_banner_width);
                                subLayoutParam.height = (int) getResources().getDimension(R.dimen.rect_banner_height_100);
                            } else if (mBannerType.equals("BANNER_300x250")) {
                                subLayoutParam.width = (int) getResources().getDimension(R.dimen.rect_banner_width_300);
                                subLayoutParam.height = (int) getResources().getDimension(R.dimen.rect_banner_height_250);
                            } else if (mBannerType.equals("BANNER_600x600")) {
                                // Square sized from the screen: the width in portrait, the height
                                // in landscape. For example, a 1080 x 2340 portrait screen gives
                                // 1080 x 1080, and the same screen in landscape, 2340 x 1080, also
                                // gives 1080 x 1080.
                                final DisplayMetrics dm =
                                        mContext.getResources().getDisplayMetrics();
                                if (mContext.getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_PORTRAIT) {
                                    subLayoutParam.width = subLayoutParam.height = dm.widthPixels;
                                } else {
                                    subLayoutParam.width = subLayoutParam.height = dm.heightPixels;
                                }
                            }
                        }
                        layout.setLayoutParams(subLayoutParam);
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        // The fetch starts before the layout is added, but its results are posted
                        // to the main thread and run after this runnable ends, so the layout is in
                        // place by then.
                        getBannerData(layout);
                        addView(layout);
                    }
                });
            }
        }
    }

    /**
     * Requests one ad for mainLayout and fills it from the first entry of the response. The query
     * parameters are the shared defaults plus the stored banner setting under key s. Handling
     * splits on pcode: an empty pcode means an image banner picked from size-specific image
     * fields, otherwise it is a product banner with title, price, logo and image.
     */
    private void getBannerData(final RelativeLayout mainLayout) {
        final Map<String, String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s", SpManager.getString(mContext, "Key.FENNERA_MEDIA_BANNER_S_VALUE"));

        // Kept hidden until an image load has been started, so an empty frame is not shown while
        // waiting.
        mainLayout.setVisibility(INVISIBLE);

        // enqueue runs these callbacks on OkHttp's worker thread, not the UI thread.
        RetrofitService.get("http://ads.example/servlet/adbnMobileBanner", params).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful() && response.body() != null) {
                           try {
                                // A response body can be read only once, so it is kept as a string
                                // for both the marker check and parsing.
                                final String body = response.body().string();
                               // A body containing this marker is treated as no fill and handled
                               // by the else branch below.
                               if (!body.contains("userid=demoshop01")) {
                                   // Covers a setAdType(null) made after onInit applied its
                                   // default.
                                   if (mBannerType == null) {
                                       mBannerType = "BANNER_320x50";
                                   }
                                   JSONObject obj = new JSONObject(body);
                                   // Only the first client and its first data item are used; a
                                   // missing array or index throws JSONException, which is
                                   // reported as a failure.
                                   JSONObject jObj = obj.getJSONArray("client").getJSONObject(0);
                                   JSONArray jArray = jObj.getJSONArray("data");
                                   // 필수 필드가 없으면 JSONException 발생
                                   jObj.getInt("length");
                                   jObj.getString("target");
                                   final JSONObject item = jArray.getJSONObject(0);
                                   // optString returns an empty string for a missing key, so pcode
                                   // picks the banner kind without throwing.
                                   final String pcode = item.optString("pcode");
                                   final String purl = item.optString("purl");
                                   // View changes must happen on the main thread, so everything
                                   // from here on is posted to its Looper.
                                   new Handler(Looper.getMainLooper()).post(new Runnable() {
                                       @Override
                                       public void run() {
                                           // No product code: image-only banner.
                                           if (TextUtils.isEmpty(pcode)) {
                                               if (mBannerType.equals("BANNER_300x250")
                                                       || mBannerType.equals("BANNER_600x600")) {
                                                   // Candidate images in order of preference for the
                                                   // type; the loop below takes the first with a
                                                   // supported extension.
                                                   ArrayList<String> imgArray = new ArrayList<>();
                                                   if (mBannerType.equals("BANNER_300x250")) {
                                                       imgArray.add(item.optString("mimg_300_250"));
                                                       imgArray.add(item.optString("mimg_640_350"));
                                                       imgArray.add(item.optString("mimg_850_800"));
                                                       imgArray.add(item.optString("mimg_250_250"));
                                                       imgArray.add(item.optString("img"));
                                                   } else {
                                                       imgArray.add(item.optString("mimg_250_250"));
                                                       imgArray.add(item.optString("mimg_850_800"));
                                                       imgArray.add(item.optString("img"));
                                                   }
                                                   // 지원 확장자를 가진 첫 번째 이미지를 사용
                                                   for (int i = 0; i < imgArray.size(); i++) {
                                                       // The extension is the text after the last dot. For
                                                       // a missing key the string is empty, lastIndexOf
                                                       // returns -1, substring(0) yields an empty string,
                                                       // and the candidate is skipped. "b/ad.png" gives
                                                       // "png", while "ad.jpeg" or an upper-case "JPG" does
                                                       // not match.
                                                       String ext = imgArray.get(i).substring(imgArray.get(i).lastIndexOf(".") + 1);
                                                       if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
                                                           if (mBannerType.equals("BANNER_300x250")) {
                                                               inflate(mContext, R.layout.banner_ad_300_250_layout, mainLayout);
                                                           } else {
                                                               inflate(mContext, R.layout.banner_ad_600_600_layout, mainLayout);
                                                           }
                                                           mContentIv = mainLayout.findViewById(R.id.t_img);
                                                           final int finalI = i;
                                                           // Posted so the inflated ImageView is laid out
                                                           // before Picasso's fit(), which scales to the
                                                           // target's measured size.
                                                           mainLayout.post(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerCrop().into(mContentIv);
                                                                   mainLayout.setVisibility(VISIBLE);
                                                               }
                                                           });
                                                           // Stops at the first usable image, so only one
                                                           // layout is inflated.
                                                           break;
                                                       }
                                                   }
                                               } else {
                                                   // Strip sizes: 320x100 has its own preference list,
                                                   // and 320x50, BANNER_CUSTOM and any other type share
                                                   // the second list.
                                                   ArrayList<String> imgArray = new ArrayList<>();
                                                   if (mBannerType.equals("BANNER_320x100")) {
                                                       imgArray.add(item.optString("mimg_320_100"));
                                                       imgArray.add(item.optString("mimg_300_180"));
                                                       imgArray.add(item.optString("mimg_640_350"));
                                                       imgArray.add(item.optString("mimg_300_65"));
                                                       imgArray.add(item.optString("img"));
                                                   } else {
                                                       imgArray.add(item.optString("mimg_720_120"));
                                                       imgArray.add(item.optString("mimg_300_65"));
                                                       imgArray.add(item.optString("mimg_728_90"));
                                                       imgArray.add(item.optString("mimg_960_100"));
                                                       imgArray.add(item.optString("img"));
                                                   }
                                                   final int size = imgArray.size();
                                                   for (int i = 0; i < size; i++) {
                                                       String ext = imgArray.get(i).substring(imgArray.get(i).lastIndexOf(".") + 1);
                                                       if (ext.equals("jpg") || ext.equals("png") || ext.equals("gif")) {
                                                           // The last candidate, the generic img field, gets a
                                                           // different layout: a square image beside a text
                                                           // title instead of an image filling the strip. For
                                                           // example, if only img is usable in a 320x100
                                                           // request, i is 4 and equals size - 1.
                                                           if (i == size-1) {
                                                               inflate(mContext, R.layout.banner_ad_layout2, mainLayout);
                                                               mContentIv = mainLayout.findViewById(R.id.t_img);
                                                               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();
                                                               // The height is often 0 here because the layout has
                                                               // not been measured since it was added, so the
                                                               // type's dimension is used instead. The image width
                                                               // is then set to that height to make the image
                                                               // square.
                                                               int layoutHeight = mainLayout.getHeight();
                                                               if (layoutHeight == 0) {
                                                                  layoutHeight = mBannerType.equals("BANNER_320x100") ? getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_100) : getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_50);
                                                               }
                                                               params.width = layoutHeight;
                                                               mContentIv.setLayoutParams(params);
                                                               ((TextView) mainLayout.findViewById(R.id.t_title)).setText(!TextUtils.isEmpty(item.optString("site_desc1")) ? item.optString("site_desc1") : item.optString("desc_web"));
                                                               final int finalI = i;
                                                               mContentIv.post(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       // 320x100 keeps the whole image visible inside the
                                                                       // strip; other types crop the image to fill.
                                                                       if (mBannerType.equals("BANNER_320x100")) {
                                                                           Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerInside().into(mContentIv);
                                                                       } else {
                                                                           Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerCrop().into(mContentIv);
                                                                       }
                                                                   }
                                                               });
                                                               mainLayout.setVisibility(VISIBLE);
                                                           } else {
                                                               // A banner-shaped image fills a layout chosen by
                                                               // screen orientation.
                                                               if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                   inflate(mContext, R.layout.banner_ad_layout, mainLayout);
                                                               } else {
                                                                   inflate(mContext, R.layout.banner_ad_land_layout, mainLayout);
                                                               }
                                                               mContentIv = mainLayout.findViewById(R.id.t_img);
                                                               final int finalI = i;
                                                               // Adjusting view bounds lets the image view follow
                                                               // the image's aspect ratio for every type except
                                                               // 320x50.
                                                               if (!mBannerType.equals("BANNER_320x50")) {
                                                                   mContentIv.setAdjustViewBounds(true);
                                                               }
                                                               mContentIv.post(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       if (mBannerType.equals("BANNER_320x100")) {
                                                                           Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerInside().into(mContentIv);
                                                                       } else if (mBannerType.equals("BANNER_CUSTOM")) {
                                                                           mContentIv.setBackgroundColor(Color.WHITE);
                                                                           Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerInside().into(mContentIv);
                                                                       } else {
                                                                           Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(imgArray.get(finalI))).fit().centerCrop().into(mContentIv);
                                                                       }
                                                                   }
                                                               });
                                                               mainLayout.setVisibility(VISIBLE);
                                                           }
                                                           break;
                                                       }
                                                   }
                                               }
                                           } else {
                                               // Product banner: fixed layouts for the two large
                                               // sizes, and a random choice of two for strips.
                                               if (mBannerType.equals("BANNER_300x250")) {
                                                   inflate(mContext, R.layout.banner_sr_300_250_layout, mainLayout);
                                               } else if (mBannerType.equals("BANNER_600x600")) {
                                                   inflate(mContext, R.layout.banner_sr_600_600_layout, mainLayout);
                                               } else {
                                                   inflate(mContext, Banner_Layout_ids[new Random().nextInt(Banner_Layout_ids.length)], mainLayout);
                                               }
                                               mContentIv = mainLayout.findViewById(R.id.t_img);
                                               mMarkIv = mainLayout.findViewById(R.id.mark_img);
                                               mTitle = mainLayout.findViewById(R.id.t_title);
                                               mPrice = mainLayout.findViewById(R.id.t_price);
                                               String title = item.optString("pnm");
                                               String price = item.optString("price");

                                               // Single-line title for the smallest strip, or
                                               // whenever the view is 50 dp tall or less.
                                               if (mBannerType.equals("BANNER_320x50")
                                                       || Utils.convertpxTodp(mContext, getHeight()) <= 50) {
                                                   mTitle.setMaxLines(1);
                                               }

                                               mTitle.setText(title);
                                               if (!TextUtils.isEmpty(price)) {
                                                   // findViewById returns null when the inflated layout
                                                   // has no price view, and this check tolerates that.
                                                   // The price is comma-grouped and suffixed with the
                                                   // currency string.
                                                   if (mPrice != null) {
                                                       mPrice.setText(CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won));
                                                   }
                                               }
                                               // Posted so the freshly inflated children are laid
                                               // out before their heights are read and fit() is
                                               // used.
                                               mainLayout.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       // The logo value is a file name joined to a fixed
                                                       // image host path.
                                                       Picasso.with(mContext).load(CommonUtils.urlProtocolCheck("http://img.example/ad/imgfile/" + item.optString("logo2"))).fit().into(mMarkIv);
                                                       int default_banner_height = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_50);
                                                       int layout_height = mainLayout.getHeight();
                                                       if (!mBannerType.equals("BANNER_300x250") && !mBannerType.equals("BANNER_600x600")) {
                                                           // Shorter than a 50-high strip: the title gets 0.8
                                                           // weight and one line, and the image loads at once.
                                                           if (layout_height < default_banner_height) {
                                                               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
                                                               params.weight = 0.8f;
                                                               mTitle.setLayoutParams(params);
                                                               mTitle.setMaxLines(1);
                                                               Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(item.optString("img"))).fit().centerCrop().into(mContentIv);
                                                               mainLayout.setVisibility(VISIBLE);
                                                           } else {
                                                               // Otherwise the image container is made square, its
                                                               // width equal to the layout height, with the type's
                                                               // dimension used while the height is 0. For example,
                                                               // a 100-pixel-tall layout gets a 100-pixel-wide
                                                               // image column.
                                                               LinearLayout image_layout = mainLayout.findViewById(R.id.image_layout);
                                                               LayoutParams params = (LayoutParams) image_layout.getLayoutParams();
                                                               int layoutHeight = mainLayout.getHeight();
                                                               if (layoutHeight == 0) {
                                                                   if (mBannerType.equals("BANNER_320x100")) {
                                                                      layoutHeight = getResources().getDimensionPixelOffset(R.dimen.rect_banner_height_100);
                                                                   } else {
                                                                      layoutHeight = default_banner_height;
                                                                   }
                                                               }
                                                               params.width = layoutHeight;
                                                               image_layout.setLayoutParams(params);
                                                               // Loaded after the width change has taken effect, so
                                                               // fit() measures the new size.
                                                               image_layout.post(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(item.optString("img"))).fit().centerCrop().into(mContentIv);
                                                                       mainLayout.setVisibility(VISIBLE);
                                                                   }
                                                               });
                                                           }
                                                       } else {
                                                              Picasso.with(mContext).load(CommonUtils.urlProtocolCheck(item.optString("img"))).fit().centerCrop().into(mContentIv);
                                                              mainLayout.setVisibility(VISIBLE);
                                                       }
                                                   }
                                               });
                                           }
                                           // A click opens the landing address, the server base
                                           // plus purl plus the stored AUID, with an ACTION_VIEW
                                           // intent. The AUID is read at click time, so a value
                                           // stored later is still used.
                                           mainLayout.setOnClickListener(new OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent i = new Intent(Intent.ACTION_VIEW);
                                                   LogPrint.d("landing url : http://ads.example" + purl + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                                                   Uri u = Uri.parse("http://ads.example" + purl + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                                                   i.setData(u);
                                                   mContext.startActivity(i);
                                               }
                                           });
                                           // Success is reported once the views are built; the
                                           // images themselves finish loading afterwards.
                                           if (FenneraSDK.mIBannerAdCallback != null) {
                                               FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(true, "");
                                           }
                                       }
                                   });
                               } else {
                                   // No fill: report failure and remove the inner layout on the
                                   // main thread.
                                   if (FenneraSDK.mIBannerAdCallback != null) {
                                       FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, "No fill");
                                   }
                                   post(RectBannerView.this::removeAllViews);
                               }
                           } catch (IOException e) {
                                // Reading the body failed; this takes the same failure path as no
                                // fill.
                                LogPrint.d("ERROR", "error => " + e.getMessage());
                                if (FenneraSDK.mIBannerAdCallback != null) {
                                   FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, e.getMessage());
                                }
                               post(RectBannerView.this::removeAllViews);
                           } catch (JSONException e) {
                               // Malformed JSON or a missing required field.
                               if (FenneraSDK.mIBannerAdCallback != null) {
                                   FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, e.getMessage());
                               }
                               e.printStackTrace();
                               post(RectBannerView.this::removeAllViews);
                           }
                } else {
                       // Unsuccessful status or missing body; the response is closed here because
                       // its body was not read.
                       LogPrint.d("ERROR", "error => " + response.message());
                       if (FenneraSDK.mIBannerAdCallback != null) {
                           FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, response.message());
                       }
                       post(RectBannerView.this::removeAllViews);
                       response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure: it is reported, but the inner layout stays in place and
                // invisible.
                LogPrint.d("ERROR", "error => " + e.getMessage());
                if (FenneraSDK.mIBannerAdCallback != null) {
                   FenneraSDK.mIBannerAdCallback.onLoadedAdInfo(false, e.getMessage());
                }
            }
        });
    }
}
