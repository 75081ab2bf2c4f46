// Stand-in for the maker's wrong-answer module (com.xh.wronganswer), not to be had here: the
// module's home page ("错题答"), the QA-room tasks still waiting for the student's wrong
// questions; a tap opens the task screen (FrameActivity).
package com.xh.wronganswer.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xh.wronganswer.base.FrameActivity;
import com.xh.wronganswer.home.model.SubmitInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private final List<SubmitInfo> tasks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText("问答室任务");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        root.addView(title);

        emptyText = new TextView(requireContext());
        emptyText.setText("暂无待上交的任务");
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < tasks.size()) {
                FrameActivity.start(requireContext(), tasks.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a task handed in meanwhile leaves the list.
        HomeModel.loadTasks(false, new HomeModel.TasksCallback() {
            @Override
            public void onTasks(List<SubmitInfo> list) {
                show(list);
            }

            @Override
            public void onError(String msg) {
                show(new ArrayList<>());
                if (emptyText != null && msg != null) {
                    emptyText.setText(msg);
                }
            }
        });
    }

    private void show(List<SubmitInfo> list) {
        if (adapter == null || !isAdded()) {
            return;
        }
        tasks.clear();
        tasks.addAll(list);
        adapter.clear();
        for (SubmitInfo info : list) {
            adapter.add(HomeModel.describe(info));
        }
        emptyText.setText("暂无待上交的任务");
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
