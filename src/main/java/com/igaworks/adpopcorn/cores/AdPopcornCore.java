/*
 * Runs the client side of the AdPOPcorn reward flow and opens its ad page. The constructor fills
 * the config from context values and primes the URL and request builders, and later changes
 * through setUsn or setParameter prime them again. startRewardRequest, didGiveRewardItem and
 * didGiveRewardItemForUnity each either start a daemon j request right away or first call
 * DeviceIDManger.getAndroidADID with a callback object, depending on config.j().
 * handleRewardResponse and handleRewardCompletion parse server replies and pass the results to the
 * IgawRewardItemEventListener. Listeners for closing events are static, so they are shared by
 * every core.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.popup.APDialogCreator;
import com.igaworks.adpopcorn.cores.c.d;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.e.a.a;
import com.igaworks.adpopcorn.cores.e.b.b;
import com.igaworks.adpopcorn.cores.e.b.c;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornExtensionEventListener;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.impl.CommonFrameworkImpl;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.util.List;

import org.json.JSONException;

public class AdPopcornCore
{
  /**
   * Static and set from outside; notifyCouponWindowClosed dismisses it when it is non-null.
   */
  public static APDialogCreator.CouponBoxDialog couponBoxDialog;
  /**
   * An instance field set to this object in the constructor, so it refers to its own core;
   * parseRewardItems hands it to the d parser.
   */
  protected AdPopcornCore instance;
  public static boolean initialized = false;

  /**
   * Static, so it is shared by all cores; handleRewardCompletion reports whatever value it holds
   * at the moment it runs.
   */
  protected static String lastTrackId;

  /**
   * Static so that the static notify methods can reach them without an instance; each setter
   * replaces the single shared value for every core.
   */
  protected static IAdPOPcornEventListener eventListener = null;
  protected static IAdPOPcornExtensionEventListener extensionEventListener = null;

  /**
   * Holds only the most recently started request; each send overwrites it, and earlier threads
   * keep running unreferenced.
   */
  protected j rewardRequestThread;
  protected Context context;
  protected AdPopcornConfig config;
  /**
   * Appended to the ad link in showAdPage as the category value; it starts empty.
   */
  protected String category = "";

  protected String pendingValue = "";

  protected String pendingLink = null;

  protected IgawRewardItemEventListener rewardItemListener = null;

  protected com.igaworks.adpopcorn.cores.common.h logger = new com.igaworks.adpopcorn.cores.common.h();
  protected b serverUrlBuilder = new b();
  protected a requestBuilder = new a();
  protected c parameterStore = new c();
  protected boolean enabled = false;

  /**
   * Built on the main looper, so messages sent to it are handled on the main thread.
   */
  Handler mainHandler = new f(this, Looper.getMainLooper());

  /**
   * config must be an AdPopcornConfig, since any other implementation of the b interface makes the
   * cast below throw ClassCastException.
   */
  public AdPopcornCore(Context context, com.igaworks.adpopcorn.interfaces.b config)
  {
    this.context = context;
    this.config = (AdPopcornConfig)config;
    // Four values read from the context through common.a go into the config before the builders
    // are primed, so the builders see them.
    this.config.b(com.igaworks.adpopcorn.cores.common.a.b(context));
    this.config.c(com.igaworks.adpopcorn.cores.common.a.c(context));
    this.config.h(com.igaworks.adpopcorn.cores.common.a.f(context));
    this.config.a(com.igaworks.adpopcorn.cores.common.a.d(context));

    // When config.d() is null or empty, config.e is given config.b(); when it is not empty, e is
    // left as it is.
    if ((this.config.d() == null) || (this.config.d().equals("")))
      this.config.e(this.config.b());
    // serverUrlBuilder is primed again by setUsn and setParameter, and requestBuilder only by
    // setParameter; a config change made any other way does not reach them.
    this.serverUrlBuilder.a(this.config.c(), this.config.d(), this.config.e(), this.context);

    this.requestBuilder.a(this.config.c(), this.config.e(), this.context);
    Log.d("IGAW_QA", "adpopcorn sdk version : " + APUpdateLog.SDK_VERSION + " thirdparty");
    Log.d("IGAW_QA", "adpopcorn sdk usn : " + this.config.d());
    Log.d("IGAW_QA", "adpopcorn sdk media key : " + this.config.c());

    instance = this;
  }

  /**
   * Parses the JSON once with d, returns its list and copies seven other parsed values into
   * parameterStore, which the send methods and handleRewardResponse read afterwards.
   */
  protected List parseRewardItems(String json) throws JSONException {
    d parser = new d(json, instance);

    List rewardItems = parser.a();
    this.parameterStore.a(parser.b());
    this.parameterStore.a(parser.d());
    this.parameterStore.a(parser.c());
    this.parameterStore.b(parser.h());
    this.parameterStore.d(parser.e());
    this.parameterStore.c(parser.f());
    this.parameterStore.e(parser.g());

    return rewardItems;
  }

  /**
   * Builds the URL from hashKey and starts a j request, built with 2, only when the URL is
   * non-null. Exceptions are printed and not rethrown, so the caller gets no sign of failure.
   */
  private void connectRewardServer(String hashKey) {
    try {
      String rewardServerUrl = this.serverUrlBuilder.b(hashKey);

      this.logger.a(
        "IGAW_ADPOPCORN_CLIENT_REWARD", 
        "CONNECT TO ADPOPCORN REWARD SERVER by URL : " + 
        rewardServerUrl, 
        2);
      if (rewardServerUrl != null) {
        this.rewardRequestThread = new j(this, 
          rewardServerUrl, 2);
        // A daemon thread does not keep the process alive if only it remains.
        this.rewardRequestThread.setDaemon(true);
        this.rewardRequestThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The trace logged comes from new Throwable(), so it shows where logException was called, not
   * where e was thrown.
   */
  protected void logException(Exception e, int flag)
  {
    StackTraceElement[] stackTraceElements = new Throwable()
      .getStackTrace();

    this.logger.a("IGAW_ADPOPCORN", 
      stackTraceElements, e.toString(), 
      0);
  }

  /**
   * Uses the values parseRewardItems last stored in parameterStore, so the request reflects the
   * latest reward-info reply. The j request is built with 3 and uid; any exception is logged and
   * printed, not rethrown.
   */
  private void sendRewardRequest(String uid, String hashKey)
  {
    try
    {
      String usn = this.parameterStore.e();
      String usk = this.parameterStore.c();
      String market = this.parameterStore.d();
      String requestUrl = this.requestBuilder.a(usn, usk, market, 
        uid, hashKey);
      // The id goes with the request; f stores it in lastTrackId just before
      // handleRewardCompletion reports that request's answer.
      this.rewardRequestThread = new j(this, requestUrl, 
        3, uid);
      this.rewardRequestThread.setDaemon(true);
      this.rewardRequestThread.start();
    }
    catch (Exception e) {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "sendCompleteClientRewardRequest Exception - \n " + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * Same as sendRewardRequest, except that the store's d() value is left out and uKey, not uid, is
   * handed to j as the request's id.
   */
  private void sendClientRewardRequest(String uid, String uKey, String hashKey)
  {
    try
    {
      String usn = this.parameterStore.e();
      String usk = this.parameterStore.c();
      String requestUrl = this.requestBuilder.a(usn, usk, 
        uid, uKey, hashKey);
      this.rewardRequestThread = new j(this, requestUrl, 
        3, uKey);
      this.rewardRequestThread.setDaemon(true);
      this.rewardRequestThread.start();
    }
    catch (Exception e) {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "sendCompleteClientRewardRequestForUnity Exception - \n " + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * Logs the raw JSON with the current call stack, then builds a c value object and calls a() on
   * it before returning; handleRewardCompletion reads b(), c() and d() from the result.
   */
  protected com.igaworks.adpopcorn.cores.c.c parseJsonResponse(String json)
    throws JSONException
  {
    String logMsg = "HTTP JSON Response = " + json;

    StackTraceElement[] stackTraceElements = new Throwable()
      .getStackTrace();
    this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
      stackTraceElements, logMsg, 
      3);

    com.igaworks.adpopcorn.cores.c.c completeVO = new com.igaworks.adpopcorn.cores.c.c(json);
    completeVO.a();

    return completeVO;
  }

  /**
   * Updates the config, persists the value under adpopcorn_sdk_usn in the adpopcorn_parameter
   * preferences with apply, which writes in the background, and primes serverUrlBuilder again.
   */
  public void setUsn(String usn)
  {
    Log.d("IGAW_QA", "adpopcorn sdk setUsn :" + usn);
    this.config.e(usn);
    this.context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit().putString("adpopcorn_sdk_usn", usn).apply();
    this.serverUrlBuilder.a(this.config.c(), 
      this.config.d(), 
      this.config.e(), this.context);
  }

  /**
   * The sentinel default tells a value that was never saved from a saved one; only a saved value
   * reaches setUsn, which writes it back to the same preferences.
   */
  public void restoreUsn(Context context)
  {
    SharedPreferences configPrefs = context.getSharedPreferences(
      "adpopcorn_parameter", 
      Context.MODE_PRIVATE);
    String usn = configPrefs.getString("adpopcorn_sdk_usn", 
      "__UNDEFINED__USN__");
    if (!usn.equals("__UNDEFINED__USN__"))
      setUsn(usn);
  }

  /**
   * Unlike setUsn, this primes no builder; the market is only put in the config and persisted.
   */
  public void setMarket(String market)
  {
    this.config.a(market);
    this.context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit().putString("adpopcorn_sdk_market", market).apply();
  }

  /**
   * Uses the same sentinel pattern as restoreUsn, with its own key and default.
   */
  public void restoreMarket(Context context) {
    SharedPreferences configPrefs = context.getSharedPreferences(
      "adpopcorn_parameter", 
      Context.MODE_PRIVATE);
    String market = configPrefs.getString("adpopcorn_sdk_market", 
      "__UNDEFINED__MARKET__");
    if (!market.equals("__UNDEFINED__MARKET__"))
      setMarket(market);
  }

  public AdPopcornConfig getConfig()
  {
    return this.config;
  }

  /**
   * The notify methods are static, so they work without a core; each does nothing while its
   * listener is null.
   */
  public static void notifyAdPageClosed()
  {
    if (extensionEventListener != null)
    {
      Log.d("IGAW_QA", "called onClosedAdPage");
      extensionEventListener.OnClosedAdPage();
    }
  }

  /**
   * The dialog is dismissed even when no extension listener is set, and the static reference to it
   * is kept afterwards.
   */
  public static void notifyCouponWindowClosed()
  {
    if (couponBoxDialog != null)
      couponBoxDialog.dismiss();
    if (extensionEventListener != null)
    {
      Log.d("IGAW_QA", "called onClosedCouponWindow");
      extensionEventListener.OnClosedCouponWindow();
    }
  }

  public static void notifyOfferWallClosed()
  {
    if (eventListener != null)
    {
      Log.d("IGAW_QA", "called onClosedOfferWallPage");
      eventListener.OnClosedOfferWallPage();
    }
  }

  public void setEventListener(IAdPOPcornEventListener listener)
  {
    eventListener = listener;
  }

  public void setExtensionEventListener(IAdPOPcornExtensionEventListener listener)
  {
    extensionEventListener = listener;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * Every key is stored in the config, but only igaworks_app_key and igaworks_hash_key prime the
   * two builders again; both branches do the same work.
   */
  public void setParameter(String key, String value)
  {
    this.config.a(key, value);

    if (key.equals("igaworks_app_key"))
    {
      this.serverUrlBuilder.a(this.config.c(), 
        this.config.d(), 
        this.config.e(), this.context);

      this.requestBuilder.a(this.config.c(), 
        this.config.e(), this.context);
    }
    else if (key.equals("igaworks_hash_key"))
    {
      this.serverUrlBuilder.a(this.config.c(), 
        this.config.d(), 
        this.config.e(), this.context);

      this.requestBuilder.a(this.config.c(), 
        this.config.e(), this.context);
    }
  }

  /**
   * Adopts the client reward listener from CommonFrameworkImpl only when none is set, so an
   * existing listener is not replaced here. Returns whether a listener exists afterwards; false
   * means startRewardRequest sends nothing.
   */
  public boolean ensureRewardListener()
  {
    if (this.rewardItemListener == null) {
      if (CommonFrameworkImpl.getClientRewardListener() != null) {
        setRewardItemEventListener(CommonFrameworkImpl.getClientRewardListener());
      }
    }
    return this.rewardItemListener != null;
  }

  public void setRewardItemEventListener(IgawRewardItemEventListener listener)
  {
    this.rewardItemListener = listener;
  }

  /**
   * When config.j() is true it connects at once with config.h(); otherwise it calls getAndroidADID
   * with an i callback, and what follows depends on that callback. Exceptions are printed and not
   * rethrown.
   */
  public void startRewardRequest() {
    try {
      if (ensureRewardListener()) {
        if (this.config.j())
          connectRewardServer(this.config.h());
        else
          DeviceIDManger.getInstance(this.context).getAndroidADID(this.context, new i(this));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike startRewardRequest, this does not check for a reward listener first. The same
   * config.j() test chooses between sending now with config.h() and deferring to a g callback that
   * holds uid.
   */
  public void didGiveRewardItem(final String uid) 
  {
    this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
      "Did Give Reward Item", 2);

    try
    {
      if (this.config.j())
        sendRewardRequest(uid, this.config.h());
      else
        DeviceIDManger.getInstance(this.context).getAndroidADID(this.context, new g(this, uid));
    }
    catch (Exception e)
    {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "didGiveRewardItem Exception - \n " + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * Same as didGiveRewardItem, but uKey is also carried; sendClientRewardRequest hands it to j as
   * the id, and the deferred path uses an h callback holding both values.
   */
  public void didGiveRewardItemForUnity(final String uid, final String uKey)
  {
    this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
      "Did Give Reward Item For Unity", 2);

    try
    {
      if (this.config.j())
        sendClientRewardRequest(uid, uKey, this.config.h());
      else
        DeviceIDManger.getInstance(this.context).getAndroidADID(this.context, new h(this, uid, uKey));
    }
    catch (Exception e)
    {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "didGiveRewardItemForUnity Exception - \n " + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * A null list is only logged, and an empty list reports nothing, so the listener hears of reward
   * info only when at least one item was parsed. The boolean and message come from parameterStore
   * a() and b(), which parseRewardItems has just refreshed. Parse failures are logged and not
   * rethrown.
   */
  public void handleRewardResponse(String response, Context context)
  {
    try
    {
      List rewardItems = parseRewardItems(response);

      if (rewardItems == null) {
        this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
          "rewardItem null", 0);
      }
      if ((rewardItems != null) && (rewardItems.size() > 0)) {
        // Passing a zero-length array makes toArray allocate an IgawRewardItem array of the right
        // size; an element of another type throws ArrayStoreException, which the catch below logs.
        IgawRewardItem[] rewardItemArray = (IgawRewardItem[])rewardItems
          .toArray(new IgawRewardItem[0]);

        onGetRewardInfo(this.parameterStore.a(), 
          this.parameterStore.b(), 
          rewardItemArray);
      }
    }
    catch (Exception e)
    {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "아이템 지급 요청 실패 = \n " + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * Parses the reply, logs the boolean, message and int it yields, and reports them with
   * lastTrackId; on a parse error only the log is written and the listener hears nothing.
   */
  public void handleRewardCompletion(String response, Context context)
  {
    try
    {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "아이템 지급 처리 확정 요청", 2);

      com.igaworks.adpopcorn.cores.c.c completeResponseVO = 
        parseJsonResponse(response);

      boolean isSuccess = completeResponseVO.b();
      int timeStamp = completeResponseVO.c();
      String errorMsg = completeResponseVO.d();

      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "callback On Reward Completed " + isSuccess + "/" + 
        errorMsg + "/" + timeStamp, 
        2);

      // lastTrackId, the id that this answer's request carried, is reported, not an id taken from
      // the response.
      onDidGiveRewardItemResult(isSuccess, errorMsg, 
        timeStamp, lastTrackId);
    }
    catch (Exception e) {
      this.logger.a("IGAW_ADPOPCORN_CLIENT_REWARD", 
        "아이템 지급 처리 확정 완료 실패 - \n" + e.getMessage(), 
        0);
      e.printStackTrace();
    }
  }

  /**
   * context must be an Activity so that its window can be read; any other context throws
   * ClassCastException, which is caught and printed, and the page then does not open.
   */
  public void showAdPage(String link, String uid, String ajou_uid, boolean isPopicon)
  {
    this.logger.a("IGAW_ADPOPCORN", "SHOW AD PAGE ", 2);
    boolean isInline = this.config.f();

    int statusBarHeight = 0;
    try {
      Activity handlerContext = (Activity)context;
      Rect rectgle = new Rect();
      Window window = handlerContext.getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
      // The top of the visible display frame is used as the status bar height; for example, a
      // frame starting at y = 63 gives 63, which is passed to ApBridgeActivity.
      statusBarHeight = rectgle.top;

      // category and trackid are appended with '&', so link must already hold a query string; for
      // example, link "x?a=1", an empty category and ajou_uid "t" give
      // "x?a=1&category=&trackid=t".
      Intent startIntent = new Intent(
        context, 
        ApBridgeActivity.class)
        .putExtra("adpopcorn_link_url", link + "&category=" + this.category + "&trackid=" + ajou_uid)
        .putExtra("adpopcorn_statusbar_h", statusBarHeight)
        .putExtra("isPopiconMode", isPopicon)
        .putExtra("calledByOtherActivity", true)
        .putExtra("isInlineMode", isInline)
        .putExtra("logo", uid)
        .putExtra("adpopocorn_bridge_tracking_id", ajou_uid);

      context.startActivity(startIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both forwarders do nothing while no reward listener is set; ensureRewardListener is how one is
   * taken from CommonFrameworkImpl.
   */
  public void onDidGiveRewardItemResult(boolean success, String message, int timestamp, String uid)
  {
    if (this.rewardItemListener != null)
      this.rewardItemListener.onDidGiveRewardItemResult(success, 
        message, timestamp, uid);
  }

  public void onGetRewardInfo(boolean value, String errorMsg, IgawRewardItem[] items)
  {
    if (this.rewardItemListener != null)
      this.rewardItemListener.onGetRewardInfo(value, errorMsg, items);
  }
}
