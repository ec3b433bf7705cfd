package us.pelvivia.bandmate;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
* BandMateApp.java
* ========================
* More of a Utility class full of things that don't seem to go anywhere else
* @see Application
*/
public final class BandMateApp extends Application {

    /**
     * Phone tiers returned by determinePhoneRange(), chosen by screen width in pixels; a lower
     * value means a larger screen.
     */
    public final static int MOBILE_HIGH_END       = 0;
    public final static int MOBILE_MEDIUM_RANGE   = 1;
    public final static int MOBILE_BUDGET_PHONE   = 2;

    private ThreadPoolExecutor mainThreadPool;
    private LinkedBlockingQueue<Runnable> threadPoolQueue;

    private static BandMateApp _app;

    private BandMatePack _bandPack;
    private BandMateMediaService _mediaService;

    /**
    * onCreate()
    * ========================
    * This is like the hidden 'main' of our BandMateApp
    * @return void
    */
    @Override
    public void onCreate(){
        super.onCreate();
        // Static handle is set before anything else so the objects built below, and any later
        // getMainApp() caller, can reach the app; it is null until onCreate runs.
        _app = this;

        threadPoolQueue = new LinkedBlockingQueue<Runnable>();
        // Queue is unbounded, so the pool never grows beyond its 4 core threads and the 16 maximum
        // is not reached; idle extra threads would time out after 5 seconds.
        mainThreadPool = new ThreadPoolExecutor(4, 16, 5, TimeUnit.SECONDS, threadPoolQueue);

        // BandMatePack reads its JSON assets here, synchronously, during application start.
        _bandPack = new BandMatePack(this);
        _mediaService = new BandMateMediaService(this);
    }

    public ThreadPoolExecutor getThreadPool(){
        return mainThreadPool;
    }

    public SharedPreferences getPreferences(Object object){
        // One private preferences file per caller class name, so two instances of the same class
        // share a file.
        return getSharedPreferences(object.getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
    * getMainApp()
    * ========================
    * Returns a pointer to the BandMateApp context
    * @return BandMateApp
    */
    public static BandMateApp getMainApp(){
        return _app;
    }

    /**
    * executeOnMainThread(final Runnable r)
    * ========================
    * Posts the runnable to the main thread's loop ( so rendering can happen ).
    * @param Runnable r ( the object to be executed )
    * @return void
    */
    public void executeOnMainThread( final Runnable r ){
        // A new Handler on the main looper each call; runnables run in post order on the UI
        // thread.
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(r);
    }

    /**
    * getMD5HexString(String inputString)
    * ========================
    * Returns the MD5 digest of the string as lowercase hex, or null if MD5 is unavailable
    * @param String the input string
    * @return String the MD5 hex string
    */
    public static final String getMD5HexString(String inputString) {
        String hexString = null;
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
            byte[] messageDigest;
            // Uses the platform default charset, so non-ASCII input may hash differently on other
            // defaults.
            digester.update(inputString.getBytes());
            messageDigest = digester.digest();

            StringBuffer hexStringBuffer = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff" rather
                // than "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single digits, e.g. byte 0x0a gives "a" and becomes "0a", keeping 32 hex
                // characters for 16 bytes.
                while(h.length() < 2){
                    h  = "0" + h;
                }
                hexStringBuffer.append(h);
            }

            hexString = hexStringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexString;
    }


    public BandMatePack getBandPack(){
        return _bandPack;
    }

    public BandMateMediaService getMediaService(){
        return _mediaService;
    }

    public Rect getScreenResolution(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        return new Rect( 0, 0, width, height );
    }

    public int determinePhoneRange(){
        Rect screenFrame = getScreenResolution();
        // Width 320 or less is budget, 321..540 medium, above 540 high end; e.g. 480 gives
        // MOBILE_MEDIUM_RANGE. Width depends on current orientation.
        return (screenFrame.width() <= 320) ? MOBILE_BUDGET_PHONE : ((screenFrame.width() <= 540) ? MOBILE_MEDIUM_RANGE : MOBILE_HIGH_END);
    }
}
