/*
 * Drives a send-code button: while counting down, the TextView is disabled and shows the whole
 * seconds left. When the count ends, the TextView is re-enabled with the end label.
 * CountDownTimer's start() must be called to begin.
 */
package com.galbevel.gamesdk.common;

import android.os.CountDownTimer;
import android.widget.TextView;

public class GiantCountTimer extends CountDownTimer {
    /**
     * 默认  50秒
     */
    private static final long MILLIS_IN_FUTURE = 1000 * 50;
    /**
     * Together with the 50 000 ms default, this gives 50 ticks of one second.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private String endStrRid = "重新获取";
    private String startRid = "发送验证码";

    private TextView tv;

    public GiantCountTimer(long millisInFuture,long countDownInterval,TextView tv,String startRid,String endStrRid) {
        super(millisInFuture,countDownInterval);
        this.tv = tv;
        this.endStrRid = endStrRid;
        this.startRid = startRid;
    }

    /**
     * This and the next constructor keep the default labels.
     */
    public GiantCountTimer(long millisInFuture, TextView tv) {
        super(millisInFuture, COUNT_DOWN_INTERVAL);
        this.tv = tv;
    }

    public GiantCountTimer(TextView tv) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.tv = tv;
    }

    @Override
    public void onFinish() {
        tv.setText(endStrRid);
        tv.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors, so 49 950 ms remaining shows "49s".
        tv.setText(millisUntilFinished / 1000+"s");
        tv.setEnabled(false);
    }
}
