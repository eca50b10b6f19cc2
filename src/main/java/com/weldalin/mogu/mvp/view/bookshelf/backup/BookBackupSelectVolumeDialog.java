/*
 * Dialog that lists a book's volumes and hands back the one the user picks. init loads the volumes
 * on an IO task, maps each one to an id-and-name item and fills the list. Each row's delegate
 * reports a tap through selectVolume, which stores the choice and enables confirm. Confirm passes
 * the chosen volume id to setResult with code 1 and closes, and cancel just closes.
 */
package com.weldalin.mogu.mvp.view.bookshelf.backup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.fdroid.utils.FastTask;
import com.sellarel.fdroid.utils.T;
import com.weldalin.mogu.R;
import com.weldalin.mogu.app.BaseDialog;
import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;
import com.weldalin.mogu.data.po.writer.VolumePo;
import com.weldalin.mogu.data.vo.VolumeReleaseVo;
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter;
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.VolumeReleaseDelegate;
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager;
import com.weldalin.mogu.mvp.model.kit.Skins;
import com.weldalin.mogu.mvp.view.bookshelf.chapter.VolumeReleaseAction;
import com.weldalin.mogu.tool.util.DrawableKit;
import com.weldalin.mogu.tool.util.SizeKit;
import com.weldalin.mogu.tool.util.Views;

import java.util.ArrayList;
import java.util.List;

public class BookBackupSelectVolumeDialog extends BaseDialog<BaseView<Object>, BasePresenter<BaseView<Object>, Object>, Object>
  implements View.OnClickListener, VolumeReleaseAction {
  /**
   * @param bookId 书籍 id。
   */
  public static BookBackupSelectVolumeDialog newInstance(long bookId) {
    Bundle args = new Bundle();
    args.putLong("bookId", bookId);
    BookBackupSelectVolumeDialog dialog = new BookBackupSelectVolumeDialog();
    dialog.setArguments(args);
    return dialog;
  }

  private long mBookId;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    notSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // onAttach runs before onCreate and the view callbacks, so the book id is in place when init
    // queries the volumes.
    mBookId = requireArguments().getLong("bookId");
  }

  @Override
  public int layoutResId() {
    return R.layout.dialog_book_backup_select_volume;
  }

  @Override
  public void initView(@NonNull Context context, @NonNull View root) {
    TextView title = root.findViewById(R.id.title);
    View titleParent = ((View) title.getParent());
    // The title's container gets a background built from SizeKit.dp16 and the skin's first
    // background color.
    titleParent.setBackground(DrawableKit.bg(SizeKit.dp16, Skins.getBackground1()));

    root.findViewById(R.id.cancel).setOnClickListener(this);
    mConfirmView = root.findViewById(R.id.confirm);
    mConfirmView.setOnClickListener(this);

    mAdapter = new FAdapter<>();
    // The delegate is given this dialog, which is how a tap on a row reaches selectVolume.
    mAdapter.register(VolumeReleaseVo.class, new VolumeReleaseDelegate(this));
    RecyclerView recyclerView = root.findViewById(R.id.rv);
    // With no item animator, list updates redraw without change animations.
    recyclerView.setItemAnimator(null);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setAdapter(mAdapter);
    recyclerView.setBackground(DrawableKit.bg(SizeKit.dp6, Skins.color(R.color._dialogOptionBg)));
  }

  private FAdapter<VolumeReleaseVo> mAdapter;
  @Override
  public void init(Object data, Throwable error) {
    new FastTask<List<VolumeReleaseVo>>() {
      @Override
      public List<VolumeReleaseVo> task() {
        List<VolumePo> volumes = VolumeManager.INSTANCE.getVolumeInContents(mBookId, false);
        // Sized to the volume count and keeps only each volume's id and name; a book with no
        // volumes gives an empty list.
        List<VolumeReleaseVo> list = new ArrayList<>(volumes.size());
        for (VolumePo volume : volumes) {
          list.add(new VolumeReleaseVo(volume.id, volume.name));
        }
        return list;
      }
    }.runIO(new FastTask.Result<List<VolumeReleaseVo>>() {
      @Override
      public void success(List<VolumeReleaseVo> data) {
        // Results that arrive after the dialog has closed are dropped.
        if (!isActive()) return;
        mAdapter.setList(data);
        // The whole list is replaced, so a full data-set refresh is signalled.
        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void fail(Throwable error, String msg) {
        if (!isActive()) return;
        T.showS(requireContext(), msg);
      }
    }, this);
  }

  private TextView mConfirmView;

  @Override
  public void onClick(View v) {
    if (Views.isFastDoubleClick(v)) return;
    if (v.getId() == R.id.confirm) {
      clickOk();
    } else {
      dismissAllowingStateLoss();
    }
  }

  private void clickOk() {
    // mSelectVolume is only set by selectVolume, the same call that enables confirm, and its id is
    // returned under result code 1.
    setResult(1, mSelectVolume.getId());
    dismissAllowingStateLoss();
  }

  private VolumeReleaseVo mSelectVolume;

  @Override
  public void selectVolume(VolumeReleaseVo volume) {
    // A later tap replaces the earlier choice, so only the last selected volume is returned.
    mSelectVolume = volume;
    mConfirmView.setEnabled(true);
  }
}
