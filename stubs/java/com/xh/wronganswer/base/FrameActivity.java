// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// module's task screen. It shows one QA-room task and hands it to the app (HomeModel.submit) when
// the student chooses to hand in; it closes once questions were handed in.
package com.xh.wronganswer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.xh.common.util.ContextMessage;
import com.xh.wronganswer.home.HomeModel;
import com.xh.wronganswer.home.model.SubmitInfo;

public class FrameActivity extends AppCompatActivity implements ContextMessage.IMessageListener {
    private static final String EXTRA_TASK = "com.xh.wronganswer.EXTRA_TASK";

    private SubmitInfo info;

    public static void start(Context context, SubmitInfo info) {
        Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra(EXTRA_TASK, new Gson().toJson(info));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(EXTRA_TASK);
        info = json == null ? null : new Gson().fromJson(json, SubmitInfo.class);
        if (info == null) {
            finish();
            return;
        }
        int padding = dp(24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(HomeModel.describe(info));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        root.addView(title);

        Button submit = new Button(this);
        submit.setText("上交错题");
        submit.setOnClickListener(v -> HomeModel.submit(this, info));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        params.gravity = Gravity.START;
        root.addView(submit, params);
        setContentView(root);
        ContextMessage.addMessageListener(this);
    }

    @Override
    public void onMessage(String action, Object any) {
        if (CommonConstant.ACTION_STU_SUBMIT_SUCCESS.equals(action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ContextMessage.removeMessageListener(this);
        super.onDestroy();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
