/*
 * Dialog, animated in from the bottom, that creates a bookshelf group or, when given a group id
 * other than -1, renames that group. initView wires the buttons and keeps confirm enabled only for
 * 1 to 20 characters. When renaming, init then loads the current name on an IO task. Confirming
 * writes the group on an IO task, posts a bookshelf refresh event, notifies the optional callback,
 * hides the keyboard and closes the dialog.
 */
package com.weldalin.mogu.mvp.view.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sellarel.fdroid.bean.Ignore;
import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager;
import com.weldalin.mogu.tool.util.EditTextUtil;
import com.weldalin.mogu.tool.util.SimpleTextWatcher;
import com.weldalin.mogu.tool.util.Views;

public class BookshelfCreateGroupDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object> implements View.OnClickListener {
  /**
   * 最大字符
   */
  private static final int MAX_NAME_LENGTH = 20;

  public static BookshelfCreateGroupDialog newInstance() {
    // -1 is the sentinel for create mode; any other id puts the dialog in rename mode for that
    // group.
    return newInstance(-1);
  }

  public static BookshelfCreateGroupDialog newInstance(long groupId) {
    Bundle bundle = new Bundle();
    bundle.putLong("groupId", groupId);
    BookshelfCreateGroupDialog dialog = new BookshelfCreateGroupDialog();
    dialog.setArguments(bundle);
    return dialog;
  }

  private long mGroupId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A dialog recreated from saved state dismisses itself rather than being restored.
    if (savedInstanceState != null) dismissAllowingStateLoss();
    // Read in onCreate so that initView, which picks the title, and init, which loads the name,
    // both see the mode.
    mGroupId = requireArguments().getLong("groupId");
  }

  @Override
  protected int getAnim() {
    return R.style.DialogAnimation_FromBottom;
  }

  @Override
  public int getTheme() {
    return R.style.BaseDialog;
  }

  @Override
  public int layoutResId() {
    return R.layout.dialog_bottom_input2;
  }

  @Override
  public void initView(@NonNull Context context, @NonNull View root) {
    TextView titleView = root.findViewById(R.id.title);
    titleView.setText(mGroupId == -1 ? "创建分组" : "重命名分组");
    ((TextView)root.findViewById(R.id.info)).setText("组名最多" + MAX_NAME_LENGTH + "个字哦");
    root.findViewById(R.id.cancel).setOnClickListener(this);
    mOkView = root.findViewById(R.id.ok);
    mOkView.setOnClickListener(this);
    mInputView = EditTextUtil.showSoftKeyboard(root.findViewById(R.id.input));
    mInputView.setHint("请在此输入组名");
    // 控制确认键可用
    mInputView.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Example: empty text or 21 characters disables confirm, and any length from 1 to 20
        // enables it.
        mOkView.setEnabled(s.length() > 0 && s.length() <= MAX_NAME_LENGTH);
      }
    });
  }

  private EditText mInputView;
  private TextView mOkView;
  @Override
  public void init(Object data, Throwable error) {
    // Create mode has nothing to preload.
    if (mGroupId != -1) {
      // 重命名初始化组名
      new FastTask<String>() {
        @Override
        public String task() {
          return GroupManager.INSTANCE.getGroup(mGroupId).name;
        }
      }.runIO(new FastTask.Result<String>() {
        @Override
        public void success(String data) {
          // The dialog may close before the IO task returns, so views are only touched while it is
          // still active.
          if (!isActive()) return;
          EditTextUtil.setText(mInputView, data);
          // Disabled after presetting, so the unchanged name cannot be submitted until the user
          // edits it.
          mOkView.setEnabled(false);
        }
        @Override
        public void fail(Throwable error, String msg) {
          if (!isActive()) return;
          T.showS(requireContext(), msg);
        }
      }, this);
    }
  }

  @Override
  public void onClick(View v) {
    // A repeated tap caught by the double-click guard is dropped, and any view other than ok acts
    // as cancel.
    if (Views.isFastDoubleClick(v)) return;
    if (v.getId() == R.id.ok) {
      clickOk(mInputView.getText().toString());
    } else {
      dismissAllowingStateLoss();
    }
  }

  private void clickOk(@NonNull String name) {
    new FastTask<Ignore>() {
      @Override
      public Ignore task() {
        // Runs off the main thread, and the refresh event is posted only if the create or rename
        // call returns without throwing.
        if (mGroupId == -1) {
          GroupManager.INSTANCE.createGroup(name);
        } else {
          GroupManager.INSTANCE.modifyGroupName(mGroupId, name);
        }
        Events.postBookshelfRefresh();
        return Ignore.instance;
      }
    }.runIO(new FastTask.Result<Ignore>() {
      @Override
      public void success(Ignore data) {
        // The callback is optional and fires before the keyboard is hidden and the dialog closes.
        if (mCallback != null) {
          mCallback.success();
        }
        EditTextUtil.hideSoftKeyboard(mInputView);
        dismissAllowingStateLoss();
      }

      @Override
      public void fail(Throwable error, String msg) {
        if (!isActive()) return;
        T.showS(requireContext(), msg);
      }
    }, this);
  }

  private Callback mCallback;

  /**
   * Returns this so the callback can be chained onto newInstance.
   */
  public BookshelfCreateGroupDialog setCallback(Callback callback) {
    mCallback = callback;
    return this;
  }

  public interface Callback {
    void success();
  }
}
