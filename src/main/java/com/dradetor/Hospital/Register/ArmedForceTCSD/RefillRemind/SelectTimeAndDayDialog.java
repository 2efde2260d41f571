/*
 * A dialog that lets the user pick a refill interval in days and a number of refills, using plus
 * and minus buttons for each. Both values live in pickup and are shown in two text views per row.
 * OK passes them to the listener and closes the dialog; cancel closes it without calling back.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.RefillRemind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;

public class SelectTimeAndDayDialog extends Dialog implements View.OnClickListener {

    private final OnSelectTimeAndDayDialogListener onSelectTimeAndDayDialogListener;
    TextView[] text2;
    TextView[] title2;
    ImageButton okButton,cancalButton;
    /**
     * Index 0 holds the refill days and index 1 the refill times; all the view arrays below use
     * the same indexing.
     */
    int[] pickup = {1, 1};

    public SelectTimeAndDayDialog(Context context,
                                  OnSelectTimeAndDayDialogListener onSelectTimeAndDayDialogListener,
                                  int refillDays, int refillTimes) {
        super(context);
        // If the sum is positive, both values are used as given, even when one is zero or outside
        // the button limits. Otherwise the defaults are 28 days and 3 times.
        if (refillDays + refillTimes > 0) {
            pickup[0] = refillDays;
            pickup[1] = refillTimes;
        } else {
            pickup[0] = 28;
            pickup[1] = 3;
        }

        this.onSelectTimeAndDayDialogListener = onSelectTimeAndDayDialogListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selecttime);
        text2 = new TextView[2];
        title2 = new TextView[2];
        // These arrays run in parallel: entry 0 wires the days row and entry 1 the times row.
        int[] textid = {R.id.selectRegistNO, R.id.selectRemindNO};
        int[] titleid = {R.id.titleRegistNo, R.id.titleRemindNO};
        int[] plusButtonIDs = {R.id.registNoUP, R.id.remindNoUP};
        int[] minusButtonIDs = {R.id.registNoDown, R.id.remindNoDown};
        for (int i = 0; i < text2.length; i++) {
            text2[i] = (TextView) findViewById(textid[i]);
            text2[i].setTextColor(Color.BLACK);
            text2[i].setGravity(Gravity.CENTER);
            text2[i].setTextSize(21);
            text2[i].setText(String.valueOf(pickup[i]));
            title2[i] = (TextView) findViewById(titleid[i]);
            title2[i].setTextColor(Color.WHITE);
            title2[i].setTextSize(16);
            title2[i].setText(String.valueOf(pickup[i]));
            title2[i].setGravity(Gravity.CENTER);
            ImageButton buttonPlus = findViewById(plusButtonIDs[i]);
            buttonPlus.setOnClickListener(plus1);
            ImageButton buttonMinor = findViewById(minusButtonIDs[i]);
            buttonMinor.setOnClickListener(minus1);
        }
        okButton = (ImageButton) findViewById(R.id.selectdoctorOK);
        okButton.setOnClickListener(this);
        cancalButton = (ImageButton) findViewById(R.id.selectdoctorCancal);
        cancalButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v == okButton) {
            // The listener gets the current values and the dialog closes; cancel closes it without
            // a callback.
            onSelectTimeAndDayDialogListener.backValue(pickup[0], pickup[1]);
            dismiss();
        }
        if (v == cancalButton) {
            dismiss();
        }
    }


    public void initNunber(int clinicNo, int roomNo) {

    }

    private View.OnClickListener plus1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag must parse as an integer, or valueOf throws. Tag 21 selects the days
            // row, and any other tag falls through to the times row.
            int id = Integer.valueOf(v.getTag().toString());
            if (id == 21) {
                pickup[0]++;
                // Days stop at 39 and times at 4. An initial value above the cap drops to the cap
                // on the first press.
                if (pickup[0] > 39) {
                    pickup[0] = 39;
                }
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
            } else {
                pickup[1]++;
                if (pickup[1] > 4) {
                    pickup[1] = 4;
                }
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
            }
        }
    };

    private View.OnClickListener minus1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = Integer.valueOf(v.getTag().toString());
            // Tag 41 selects the days row, and any other tag changes times.
            if (id == 41) {
                pickup[0]--;
                // Days stop at 7 and times at 2. A starting value below the floor, for example 1
                // time, jumps to 2 on the first minus press.
                if (pickup[0] < 7) {
                    pickup[0] = 7;
                }
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
            } else {
                pickup[1]--;
                if (pickup[1] < 2) {
                    pickup[1] = 2;
                }
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
            }
        }
    };

    /**
     * Callback that receives the chosen refill days and refill times when OK is pressed.
     */
    public interface OnSelectTimeAndDayDialogListener {

        void backValue(int refillDays, int refillTimes);
    }
}
