/*
 * Shows a list of task items in a RecyclerView driven by a HomeTaskAdapter, using the same layout
 * as the task fragment. The adapter is given tasks and clickListener once, when the view is built.
 */
package com.talsaro.sporti.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.HomeTaskAdapter;
import com.talsaro.sporti.bean.IntegralTaskData;

import java.util.LinkedList;

public class TeamBaseFragment extends Fragment {

    public RecyclerView recyclerView;
    public HomeTaskAdapter adapter;
    private HomeTaskAdapter.OnTaskCompleteListener clickListener;
    /**
     * Public and read once in initRecycler. Assigning a new list after the view is built does not
     * reach the adapter, while changes made to this same list object do.
     */
    public LinkedList<IntegralTaskData.TaskItem> tasks = new LinkedList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_base, container, false);
        initRecycler(view);
        return view;
    }

    private void initRecycler(View view) {
        recyclerView = view.findViewById(R.id.task_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HomeTaskAdapter(getContext());
        adapter.setListener(clickListener);
        adapter.setData(tasks);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
    }

}
