/*
 * Shows a dialog with two counters, a register number and a remind number, each with up and down
 * buttons, and hands both values to a listener when OK is pressed. Both counters live in pickup,
 * and every button press updates pickup together with the two text views of that counter. When
 * starting from values of at least 1 with remind not above register, the click handlers keep it
 * that way: neither drops below 1 and remind never exceeds register.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceTCSD.R;

public class SelectNoDialog extends Dialog implements android.view.View.OnClickListener {

    public interface OnSelectNoDialogListener {
        /**
         * Receives the final register and remind numbers, in that order.
         */
        void backValue(int _registNo, int _remindNo);
    }
    private OnSelectNoDialogListener onSelectNoDialogListener;
    /**
     * pickup[0] is the register number and pickup[1] the remind number; both start at 1.
     */
    int[] pickup = {1,1};
    TextView[] text2;
    TextView[] title2;
    public SelectNoDialog(Context context,OnSelectNoDialogListener onSelectNoDialogListener, int registNo, int remindNo) {
        super(context);
        // Values are taken as given when their sum is positive, so 5 and 0 are kept as they are;
        // only when they total zero or less do both reset to 1.
        if ((registNo + remindNo)>0){
            pickup[0] = registNo;
            pickup[1] = remindNo;

        }else{
            pickup[0] = 1;
            pickup[1] = 1;
        }
        this.onSelectNoDialogListener = onSelectNoDialogListener;
        // The no-title feature must be requested before setContentView for it to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.selectno);

        text2 = new TextView[2];
        title2 = new TextView[2];

        int[] text2ID = {R.id.selectRegistNO, R.id.selectRemindNO};
        int[] title2ID = {R.id.titleRegistNo, R.id.titleRemindNO};
        int[] upID = {R.id.registNoUP, R.id.remindNoUP};
        int[] downID = {R.id.registNoDown, R.id.remindNoDown};

        // Index 0 wires the register views and buttons, index 1 the remind ones; each title text
        // mirrors its counter value.
        for (int i=0; i<text2.length; i++) {
            text2[i] = (TextView) findViewById(text2ID[i]);
            text2[i].setTextColor(Color.BLACK);
            text2[i].setGravity(Gravity.CENTER );
            text2[i].setTextSize(21);
            text2[i].setText(String.valueOf(pickup[i]));

            title2[i] = (TextView) findViewById(title2ID[i]);
            title2[i].setTextColor(Color.WHITE);
            title2[i].setTextSize(16);
            title2[i].setText(String.valueOf(pickup[i]));
            title2[i].setGravity(Gravity.CENTER);

            ImageButton tempImgButton = (ImageButton) findViewById(upID[i]);
            tempImgButton.setOnClickListener(plus1);

            tempImgButton = (ImageButton) findViewById(downID[i]);
            tempImgButton.setOnClickListener(minus1);
        }
        okButton = (ImageButton) findViewById(R.id.selectdoctorOK);
        okButton.setOnClickListener(this);
        cancalButton = (ImageButton)  findViewById(R.id.selectdoctorCancal);
        cancalButton.setOnClickListener(this);
    }

    private View.OnClickListener plus1 = new View.OnClickListener() {
        public void onClick(View v) {
            // The button's tag must parse as an integer; a tag of 21 raises the register number,
            // any other tag the remind number.
            int index = Integer.valueOf(v.getTag().toString());
            if (index == 21){
                pickup[0] ++ ;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                // After the register number rises this only fires if remind was already above it,
                // pulling remind down to match.
                if (pickup[0] < pickup[1]) {
                    pickup[1] = pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                }
            } else {
                pickup[1]++;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
                // Raising remind past the register number drags the register number up with it, so
                // remind never exceeds it.
                if (pickup[1] > pickup[0]){
                    pickup[0] = pickup[1];
                    text2[0].setText(String.valueOf(pickup[0]));
                    title2[0].setText(String.valueOf(pickup[0]));
                }
            }
        }
    };
    private View.OnClickListener minus1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.valueOf(v.getTag().toString());
            // A tag of 41 lowers the register number, floored at 1; any other tag lowers the
            // remind number.
            if (index == 41){
                pickup[0] -- ;

                if (pickup[0]<1) pickup[0] = 1;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));

                // Lowering the register number below remind pulls remind down too: register 3 and
                // remind 3 become 2 and 2.
                if (pickup[0] < pickup[1]) {
                    pickup[1] = pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                }
            }else{
                pickup[1]--;

                // Lowering remind cannot break the ordering with register, so only the floor of 1
                // applies.
                if (pickup[1]<1) pickup[1] = 1;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
            }
        }
    };
    ImageButton okButton;
    ImageButton cancalButton;
    /**
     * OK reports both values before dismissing, so the listener given to the constructor must be
     * non-null; Cancel only dismisses.
     */
    public void onClick(View view) {
        if (view == okButton)
        {
            onSelectNoDialogListener.backValue(pickup[0], pickup[1]);
            dismiss();
        }
        if (view == cancalButton)
        {
            dismiss();
        }
    }
    public void initNunber(int _registNo, int _remindNo){

    }
}
