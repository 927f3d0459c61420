/*
 * Click listener for a row's more button; it reads the row position from the view tag and resolves
 * it through the host page's adapter.
 */
package app.filebrowser;

import android.view.View;

/**
 * 文件行“更多”按钮的点击监听。
 */
public final class RowMoreClickListener implements View.OnClickListener {

    /**
     * 所属的文件列表适配器。
     */
    public final FileListAdapter adapter;

    public RowMoreClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // 以下结果均未被使用。
        ((Integer) v.getTag()).intValue();
        adapter.host.adapter.pathAt((Integer) v.getTag()).equals("/data");
    }

}
