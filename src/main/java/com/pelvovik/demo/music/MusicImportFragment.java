/*
 * Page with a text field and a download button; it extends the music base but sets up no list or
 * loading view.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvovik.R;

public class MusicImportFragment extends MusicBaseFragment {
    private EditText mEditText;

    public static MusicImportFragment newInstance() {
        return new MusicImportFragment();
    }

    @Override
    public void initView(View inflate) {
        mEditText = $(R.id.editUri);
        //下载
        $(R.id.btnDownload).setOnClickListener((v) -> {
            // An empty field shows a prompt toast and returns; otherwise a second toast is shown
            // and the text is not used further.
            if (TextUtils.isEmpty(mEditText.getText().toString())) {
                Toast.makeText(getContext(), "请输入音乐地址", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(getContext(), "未实现下载", Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_import;
    }
}
