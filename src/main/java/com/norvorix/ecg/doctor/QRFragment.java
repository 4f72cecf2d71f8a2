/*
 * Shows the signed-in user's business card: the photo and profile texts read from User.userBean,
 * plus a QR code built from the user's id and name. onCreateView looks up the views, onViewCreated
 * styles the title bar, and onResume fills the texts and starts makeQR each time the page comes
 * back into view. makeQR fetches the user's head image to use as the QR logo, falls back to a
 * bundled default, and posts the finished bitmap to the image view.
 */
package com.norvorix.ecg.doctor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.report.model.User;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class QRFragment extends BaseBusinessFragment {
    private static final String EXTRA = "param";
    private String mExtra;
    View rootView;
    private ImageView iv;
    private TextView name, name2, sc, name1, name3;
    private CustomTitlebar titleBar;
    private SimpleDraweeView photo;

    /**
     * Stores extra in the arguments bundle under param; onCreate reads it back into mExtra.
     */
    public static QRFragment newInstance(String extra) {
        QRFragment fragment = new QRFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, extra);
        fragment.setArguments(args);
        return fragment;
    }

    public QRFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qr_layout, container, false);
        titleBar = (CustomTitlebar) rootView.findViewById(R.id.titleBar);
        photo = (SimpleDraweeView) rootView.findViewById(R.id.photo);
        name = (TextView) rootView.findViewById(R.id.name);
        name1 = (TextView) rootView.findViewById(R.id.name1);
        name2 = (TextView) rootView.findViewById(R.id.name2);
        name3 = (TextView) rootView.findViewById(R.id.name3);
        sc = (TextView) rootView.findViewById(R.id.sc);
        iv = (ImageView) rootView.findViewById(R.id.iv);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(User.userBean.headIon))
            photo.setImageURI(Uri.parse(User.userBean.headIon));
        name.setText(User.userBean.name);
        name1.setText(User.userBean.agentName);
        name2.setText(User.userBean.hospitalDepartments);
        name3.setText(User.userBean.competent);
        sc.setText(User.userBean.goodAtDisease);
        // The payload is uid:name; for example, uid 42 and name A give 42:A. It is rebuilt on
        // every resume, so profile changes made elsewhere show up when the user returns.
        makeQR(User.userBean.uid + ":" + User.userBean.name);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CustomTitlebar titleBar = (CustomTitlebar) view.findViewById(R.id.titleBar);
        titleBar.setTilte("个人名片");
        titleBar.setTitle_textColor(Color.parseColor("#333333"));
        titleBar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        titleBar.setTitleBarBackground(Color.parseColor("#F9F9F9"));
        titleBar.setLineGone();
    }

    /**
     * The download and the encoding run on a worker thread. Only setImageBitmap goes back to the
     * UI thread. The worker uses mContext, which stays set when the user leaves before it ends.
     */
    private void makeQR(final String value) {
        // 头像作为二维码中间的logo，加载失败时使用默认头像
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap head = null;
                // Downloads the head image; an IO error is printed and leaves head null, so the
                // default image is used instead.
                if (!TextUtils.isEmpty(User.userBean.headIon)) {
                    try {
                        URL url = new URL(User.userBean.headIon);
                        URLConnection conn = url.openConnection();
                        try (InputStream is = conn.getInputStream()) {
                            head = BitmapFactory.decodeStream(is);
                        }
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                }
                // A null head also covers a stream that BitmapFactory could not decode, so the
                // code still gets a bundled logo in that case.
                if (head == null) {
                    Resources res = mContext.getResources();
                    head = BitmapFactory.decodeResource(res, R.drawable.me_default_head_portrait);
                }
                // Builds a 500 px code with margin 1 and level H; ratio 0.15 scales the logo into
                // a 75 by 75 px box at the center (500 × 0.15).
                final Bitmap qrBitmap = QRCodeUtil.createQRCodeBitmap(value, 500, "UTF-8", "H", "1"
                        , Color.BLACK, Color.WHITE, null, head, 0.15F);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // qrBitmap is null if encoding failed, and setImageBitmap then leaves the
                        // view without an image.
                        iv.setImageBitmap(qrBitmap);
                    }
                });
            }
        }.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
