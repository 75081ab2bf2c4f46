// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// module's hand-in history, the QA-room tasks the student has handed wrong questions in to.
package com.xh.wronganswer.history;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xh.wronganswer.home.HomeModel;
import com.xh.wronganswer.home.model.SubmitInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends AppCompatActivity {
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("上交记录");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // The title doubles as the way back.
        title.setOnClickListener(v -> finish());
        root.addView(title);

        emptyText = new TextView(this);
        emptyText.setText("暂无上交记录");
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        HomeModel.loadTasks(true, new HomeModel.TasksCallback() {
            @Override
            public void onTasks(List<SubmitInfo> tasks) {
                show(tasks, "暂无上交记录");
            }

            @Override
            public void onError(String msg) {
                show(new ArrayList<>(), msg == null ? "暂无上交记录" : msg);
            }
        });
    }

    private void show(List<SubmitInfo> tasks, String emptyHint) {
        if (isFinishing()) {
            return;
        }
        adapter.clear();
        for (SubmitInfo info : tasks) {
            adapter.add(HomeModel.describe(info));
        }
        emptyText.setText(emptyHint);
        emptyText.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
