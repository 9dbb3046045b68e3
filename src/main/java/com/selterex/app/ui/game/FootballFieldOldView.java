/*
 * A LinearLayout holding two status text views, found once its XML children are inflated and set
 * to fixed smaller sp sizes on narrow screens.
 */
package com.selterex.app.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterex.app.utils.DensityUtils;
import com.sports.scores.baseball.schedule.atlanta.braves.R;

public class FootballFieldOldView extends LinearLayout {
    private TextView topStatusView;
    private TextView bottomStatusView;

    public FootballFieldOldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain both ids; a missing child leaves its field null, and
        // the setTextSize calls below then throw.
        topStatusView = findViewById(R.id.field_top_status);
        bottomStatusView = findViewById(R.id.field_bottom_status);

        // Adjust text sizes for narrow screens
        int screenWidth = DensityUtils.INSTANCE.getScreenWidthDp();
        // A 720 dp screen gets 13 sp and 12 sp; at 801 dp and wider the sizes from the layout
        // stay.
        if (screenWidth <= 800) {
            topStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            bottomStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
    }

    public FootballFieldOldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
