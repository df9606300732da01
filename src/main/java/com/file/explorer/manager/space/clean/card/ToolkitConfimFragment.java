package com.file.explorer.manager.space.clean.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.explorer.foundation.base.BaseFragment;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.adapter.AppInfoListAdapter;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of apps found by the scan, each with its checkbox, and the function's action button.
 * Confirming hands the apps still checked to the callback.
 */
public class ToolkitConfimFragment extends BaseFragment {

  public interface OnConfimCallBack {
    void onConfirm(List<TaskInfo> apps, String from, String toResultType);
  }

  public OnConfimCallBack confimCallBack;
  public List<TaskInfo> taskList = new ArrayList<>();
  public AppInfoListAdapter adapter;
  /**
   * The host's ad placement, read in onAttach like the cards do.
   */
  public String resultType;

  public static ToolkitConfimFragment newInstance(String function, String from) {
    ToolkitConfimFragment fragment = new ToolkitConfimFragment();
    Bundle args = new Bundle();
    args.putString("function", function);
    args.putString("from", from);
    fragment.setArguments(args);
    return fragment;
  }

  public void setOnConfimCallBack(OnConfimCallBack callBack) {
    this.confimCallBack = callBack;
  }

  /**
   * Set before the fragment is committed; the list is bound when the view is created.
   */
  public void setTaskList(List<TaskInfo> tasks) {
    this.taskList = tasks;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof IAdShowAction) {
      resultType = ((IAdShowAction) context).getResultType();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_toolkit_confirm, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView listView = view.findViewById(R.id.rv_apps);
    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new AppInfoListAdapter(taskList);
    listView.setAdapter(adapter);
    Button confirmButton = view.findViewById(R.id.btn_confirm);
    String function = requireArguments().getString("function");
    confirmButton.setText("CPUCOOL".equals(function) ? R.string.dialog_cpu_action
        : "BATTERY".equals(function) ? R.string.dialog_battery_action : R.string.dialog_boost_action);
    confirmButton.setOnClickListener(v -> confirm());
  }

  /**
   * Hands the checked apps on; a row the user unchecked is left out.
   */
  public void confirm() {
    List<TaskInfo> checkedApps = new ArrayList<>();
    for (TaskInfo info : taskList) {
      if (info.isChecked()) {
        checkedApps.add(info);
      }
    }
    if (confimCallBack != null) {
      confimCallBack.onConfirm(checkedApps, requireArguments().getString("from"), resultType);
    }
  }
}
