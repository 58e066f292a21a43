/*
 * Shows a list of task items in a RecyclerView driven by a HomeTaskAdapter. setTasks can be called
 * before or after the view exists. Before, the list is only stored, and initRecycler hands it to
 * the adapter. After, it is passed to the adapter at once. The completion listener is read only
 * once, in initRecycler.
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

public class TaskBaseFragment extends Fragment {

    public RecyclerView recyclerView;
    public HomeTaskAdapter adapter;
    /**
     * Read only when the view is built, so setItemClickListener must be called before onCreateView
     * to reach the adapter.
     */
    private HomeTaskAdapter.OnTaskCompleteListener clickListener;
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

    public void setTasks(LinkedList<IntegralTaskData.TaskItem> tasks){
        this.tasks = tasks;
        // Before the view exists, adapter is null. The list is then only kept in tasks until
        // initRecycler runs.
        if (isAdded() && recyclerView != null){
            adapter.setData(tasks);
        }
    }

    public void setItemClickListener(HomeTaskAdapter.OnTaskCompleteListener clickListener) {
        this.clickListener = clickListener;
    }


}
