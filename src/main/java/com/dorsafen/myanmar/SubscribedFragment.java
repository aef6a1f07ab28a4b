/*
 * Shows a live countdown in days, hours, minutes and seconds to a fixed event time held as a
 * string. A Runnable reposts itself on a main-thread Handler every second and rewrites four
 * TextViews. onStart reposts it and onStop removes it, and the Runnable stops itself once the
 * event time has passed.
 */
package com.dorsafen.myanmar;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscribedFragment extends Fragment {
    String EVENT_DATE_TIME = "2019-11-14 08:30:00";
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    TextView tv_days, tv_hour, tv_minute, tv_second;
    private LinearLayout linear_layout_2;
    Handler handler = new Handler();

    Runnable runnable;

    private void countDownStart() {
        runnable = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    // Reposting first means the next tick is queued even if the parse below
                    // throws, since the catch only prints the trace.
                    handler.postDelayed(this, 1000);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    // No time zone is set on the formatter, so the event string is read in the
                    // device's default time zone.
                    Date event_date = dateFormat.parse(EVENT_DATE_TIME);
                    Date current_date = new Date();
                    if (!current_date.after(event_date)) {
                        // Each unit is the total in that unit modulo the next larger unit.
                        // Example: a diff of 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
                        // second, shown as "01" four times.
                        long diff = event_date.getTime() - current_date.getTime();
                        long days = diff / (24 * 60 * 60 * 1000);
                        long hours = (diff / (60 * 60 * 1000)) % 24;
                        long minutes = (diff / (60 * 1000)) % 60;
                        long seconds = (diff / 1000) % 60;
                        tv_days.setText(String.format("%02d", days));
                        tv_hour.setText(String.format("%02d", hours));
                        tv_minute.setText(String.format("%02d", minutes));
                        tv_second.setText(String.format("%02d", seconds));
                    } else {
                        // Removing the callback here cancels the tick queued at the top of this
                        // run, so the display freezes at its last values.
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    private void initUI(View view) {
        tv_days = view.findViewById(R.id.tv_days);
        tv_hour = view.findViewById(R.id.tv_hour);
        tv_minute = view.findViewById(R.id.tv_minute);
        tv_second = view.findViewById(R.id.tv_second);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribed_layout, container, false);
        initUI(view);
        // countDownStart queues the first run here; onStart runs after this and replaces that
        // queued run with a fresh one.
        countDownStart();
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // counts on again after onStop, once only
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }
}
