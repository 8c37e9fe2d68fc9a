/*
 * Shows live buy and sell prices over the device lock screen and closes on a tap or a successful
 * fingerprint. While started, the activity is subscribed to EventBus and starts
 * LivePriceSocketService; each price message replaces the shown values and colours and blinks each
 * one according to its move from the last message. A trade-status message other than "true" kills
 * the whole process. Fingerprint listening starts in onResume and stops in onStop, and the
 * callback field either closes the screen or restarts listening after an error.
 */
package com.renrinia.gtp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.renrinia.gtp.activity.SplashActivity;
import com.renrinia.gtp.helper.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LockScreenActivity extends AppCompatActivity  {

    LinearLayout notiLayout;
    Animation blinkAnimBuy, blinkAnimSell;

    /**
     * Both latest prices start at 0, so the first price message compares against 0 and, for any
     * positive price, shows as an increase.
     */
    double prevBuyPrice = 0, latestBuyPrice = 0, prevSellPrice = 0, latestSellPrice = 0;
    TextView tvBuy, tvSell;
    FingerPrintHelper fingerPrintHelper;
    /**
     * Counts restarts after NON_RECOVERABLE_ERROR; it is kept for the life of this instance, so at
     * most three restarts happen in total.
     */
    int fingerPrintRetryCount = 0;



    /**
     * Registered with the helper in onCreate; apart from success and NON_RECOVERABLE_ERROR, every
     * outcome is only logged and the screen stays up.
     */
    FingerPrintHelper.FingerPrintAuthCallback fingerPrintAuthCallback =
            new FingerPrintHelper.FingerPrintAuthCallback() {
                @Override
                public void onNoFingerPrintHardwareFound() {
                    Logger.e("FingerPrintHelper","onNoFingerPrintHardwareFound");
                }

                @Override
                public void onNoFingerPrintRegistered() {
                    Logger.e("FingerPrintHelper","onNoFingerPrintRegistered");
                }

                @Override
                public void onBelowMarshmallow() {
                    Logger.e("FingerPrintHelper","onBelowMarshmallow");
                }

                @Override
                public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                    Logger.e("FingerPrintHelper","onAuthSuccess : "+cryptoObject);
                    finish();
                }

                @Override
                public void onAuthFailed(int errorCode, String errorMessage) {
                    Logger.e("FingerPrintHelper","Error Code: "+errorCode+" Error Message: "+errorMessage);
                    switch (errorCode){
                        // retry a few times when the sensor could not process the finger
                        case FingerPrintHelper.AuthErrorCodes.NON_RECOVERABLE_ERROR:
                            if(fingerPrintRetryCount<3){
                                // Listening is stopped before it is started again so the helper
                                // begins a fresh authentication.
                                stopFingerPrintAuth();
                                startFingerPrintAuth();
                                fingerPrintRetryCount++;

                            }
                            break;
                    }
                }
            };




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When reopened from the recent-apps list, the app is restarted at the splash screen in a
        // new, cleared task instead of showing stale prices here.
        if ((getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) { //check if we were launched from recent apps
            Intent startNew = new Intent(getApplicationContext(), SplashActivity.class);
            startNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startNew);
            finish();
        }

        // These flags let the window show over the keyguard, dismiss it and wake the screen;
        // keep-screen-on is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.notification_live_feed);


        notiLayout = (LinearLayout) findViewById(R.id.noti_lock);
        tvBuy = (TextView) findViewById(R.id.tv_noti_ace_buy);
        tvSell = (TextView) findViewById(R.id.tv_noti_ace_sell);

        findViewById(R.id.touchToDismiss).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch-down closes the screen; returning false leaves the event
                // for any other handlers.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    finish();
                }
                return false;
            }
        });

        findViewById(R.id.touchToDismiss1).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    finish();
                }
                return false;
            }
        });


        // Buy and sell get separate Animation objects so both can blink at once and each end
        // listener resets only its own text colour.
        blinkAnimBuy = AnimationUtils.loadAnimation(this, R.anim.blink);
        blinkAnimSell = AnimationUtils.loadAnimation(this, R.anim.blink);

        blinkAnimBuy.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the blink ends the rise or fall colour set in setAnimation is dropped back
                // to black.
                tvBuy.setTextColor(Color.BLACK);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        blinkAnimSell.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                tvSell.setTextColor(Color.BLACK);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });


        final TextClock clock = (TextClock) findViewById(R.id.clock);
        clock.setFormat12Hour(null);
        // Pattern hh:mm gives the hour as 01 to 12, so 14:05 displays as 02:05.
        clock.setFormat24Hour("hh:mm");
        final TextClock dateClock = (TextClock) findViewById(R.id.date);
        dateClock.setFormat12Hour(null);
        // EEEE dd gives the full weekday name and the two-digit day of the month.
        dateClock.setFormat24Hour("EEEE dd");




        // Below Lollipop the helper stays null, and startFingerPrintAuth and stopFingerPrintAuth
        // then return without doing anything.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            fingerPrintHelper = FingerPrintHelper.getInstance(this);
            fingerPrintHelper.setFingerPrintCallback(fingerPrintAuthCallback);
        }

    }








    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The socket service started in onStart is stopped only here, so it keeps running while
        // the activity is stopped but not destroyed.
        stopService(new Intent(getApplicationContext(), LivePriceSocketService.class));
        super.onDestroy();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Registering here pairs with unregistering in onStop, so price events only reach the
        // activity while it is visible.
        EventBus.getDefault().register(this);
        Intent serviceSock = new Intent(getApplicationContext(), LivePriceSocketService.class);
        startService(serviceSock);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Listening also ends whenever the screen leaves view; onResume starts it again.
        stopFingerPrintAuth();
    }







    public void startFingerPrintAuth(){
        if(fingerPrintHelper==null){
            return;
        }


        // Listening starts only if the helper reports fingerprint use as available; the log line
        // below is written either way.
        if(fingerPrintHelper.checkFingerPrintAvailability(this)){
            fingerPrintHelper.startAuth();
        }
        Logger.e("LockScreenActivity start FingerPrintAuth"," ***** FINGER PRINT LISTENING *******");
    }

    public void stopFingerPrintAuth(){
        if(fingerPrintHelper==null){
            return;
        }
        fingerPrintHelper.stopAuth();
        Logger.e("LockScreenActivity stop FingerPrintAuth"," ***** FINGER PRINT STOP *******");
    }






    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume, so coming back to the screen always resumes fingerprint
        // listening.
        startFingerPrintAuth();
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LivePriceSocketService.TradeOpenMesObj event) {


        try {
            // Any message other than "true" ends the whole app process; a null msg throws here and
            // is only logged.
            if(event.msg.equals("true")){
            }
            else{
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        } catch (Exception ex) {
            Logger.e("listenToTradeOpen onUI thread ex", ex.getMessage() + " ");
        }
    }





    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LivePriceSocketService.IntIXMessageObj event) {
        try {
            JSONObject obj = new JSONObject(event.msg);

            // Both prices arrive as strings inside the JSON message; a missing key or a
            // non-numeric value jumps to the catch and leaves the display unchanged.
            Double buyPrice = Double.parseDouble(obj.getString("gp_livebuyprice_gm"));
            Double sellPrice = Double.parseDouble(obj.getString("gp_livesellprice_gm"));


            // Three decimals are always shown, for example 249.9 becomes "RM 249.900".
            tvBuy.setText("RM " + String.format("%.03f", buyPrice));
            tvSell.setText("RM " + String.format("%.03f", sellPrice));

            // The previous latest values become the comparison base before the new ones are
            // stored.
            prevBuyPrice = latestBuyPrice;
            prevSellPrice = latestSellPrice;
            latestBuyPrice = buyPrice;
            latestSellPrice = sellPrice;

            // For example, sell moving from 250.100 to 249.900 takes the last branch, state -1,
            // and tvSell blinks in the decline colour.
            if (prevSellPrice == latestSellPrice) {
                setAnimation(tvSell, 0);
            }
            else if (prevSellPrice < latestSellPrice) {
                setAnimation(tvSell, 1);
            }
            else {
                setAnimation(tvSell, -1);
            }

            if (prevBuyPrice == latestBuyPrice) {
                setAnimation(tvBuy, 0);
            }
            else if (prevBuyPrice < latestBuyPrice) {
                setAnimation(tvBuy, 1);
            }
            else {
                setAnimation(tvBuy, -1);
            }

            // The price panel is made visible only once a valid price message has been shown.
            if (notiLayout.getVisibility() == View.GONE) {
                notiLayout.setVisibility(View.VISIBLE);
            }




        } catch (Exception ex) {
            Logger.e("listenToIntIX onUI thread ex", ex.getMessage() + " ");
        }
    }




    /**
     * State 0 shows black with no blink, -1 the decline colour and 1 the increase colour with a
     * blink; any other state leaves the view as it is.
     */
    public void setAnimation(TextView tv, int state) {
        if (state == 0) { //equal price
            // Clearing first stops a blink still in progress so the new one restarts from its
            // beginning.
            tv.clearAnimation();
            tv.setTextColor(Color.BLACK);
        } else if (state == -1) { //price decline
            tv.clearAnimation();
            tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.priceDecline, null));
            // The view's id picks its own animation, so tvSell never uses the buy animation.
            if (tv.getId() == tvBuy.getId()) {
                tv.startAnimation(blinkAnimBuy);
            } else {
                tv.startAnimation(blinkAnimSell);
            }
        } else if (state == 1) {  // price increase
            tv.clearAnimation();
            tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.priceIncrease, null));
            if (tv.getId() == tvBuy.getId()) {
                tv.startAnimation(blinkAnimBuy);
            } else {
                tv.startAnimation(blinkAnimSell);
            }
        }
    }














}
