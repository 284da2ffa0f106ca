package com.tibco.pe.ema;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This timer will generate an alarm after the specified delay.
 */
public class Alarm implements Runnable {
    /**
     * Multiplied by 1000 in int arithmetic, so it must stay at or below 2147483 to avoid overflow.
     * For example, 600 gives 600000 ms.
     */
    private int seconds;

    Timer timer;

    private boolean onAlarm = false;

    /**
     * Instantiates the Alarm which will generate an alarm after the specified delay.
     * 
     * @param seconds number of seconds after which alarm needs to be generated.
     */
    public Alarm(int seconds) {
        super();
        this.seconds = seconds;
    }

    /**
     * Arms the alarm.
     */
    public void run() {
        // Each call starts a new Timer. onAlarm() turns true once, after the delay, and never
        // resets.
        timer = new Timer();
        timer.schedule(new AlarmTask(), seconds * 1000);
    }

    /**
     * Checks whether the specified time has expired or not. 
     * @return true if time is expired, false otherwise. 
     */
    public synchronized boolean onAlarm() {
        return onAlarm;
    }

    /**
     * Task which will be executed by the timer.
     */
    class AlarmTask extends TimerTask {
        public void run() {
            onTime();
        }
    }

    /**
     * Called when the timer is expired.
     */
    private synchronized void onTime() {
        onAlarm = true;
        timer.cancel();
    }

    /**
     * Test method.
     */
    public static void main(String[] args) {
        System.out.println("Task scheduled.");
    }

}
