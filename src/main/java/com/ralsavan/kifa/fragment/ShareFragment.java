/*
 * Shows a bottom-sheet grid of share targets and sends the chosen content to WeChat through its
 * open SDK. A caller builds a ShareBean and passes it to newInstance, which puts it in the
 * arguments bundle. onCreateView then unpacks the bean, fills the grid with two targets and
 * attaches the click handler. A tap maps the grid position to a share way (1 for chat, 2 for
 * Moments), branches on the bean's share type, builds a webpage message with a small thumbnail,
 * sends it and dismisses the sheet. ShareBean is Parcelable so that it can travel in the arguments
 * when the fragment is rebuilt.
 */
package com.ralsavan.kifa.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavan.kifa.R;
import com.ralsavan.kifa.adapter.ShareItemAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends BottomSheetDialogFragment {

    private RecyclerView mRecyclerView;
    private ShareItemAdapter mAdapter;

    /**
     * Content to share, read from the arguments in init; every share path reads its URL, texts and
     * bitmap from here.
     */
    private ShareBean mShareBean;

    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the bean under the key "bean", the same key init reads back. Keeping it in the
     * arguments rather than a field lets the system restore it when it recreates the fragment.
     */
    public static ShareFragment newInstance(ShareBean shareBean) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putParcelable("bean", shareBean);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // Must be found before init runs, because init configures this view.
        mRecyclerView = view.findViewById(R.id.recycler_view);
        init();
        // Runs after init because init creates the adapter that the listener attaches to; in the
        // other order mAdapter would still be null.
        setListener();
        return view;
    }

    private void init() {
        if (getArguments() != null) {
            mShareBean = getArguments().getParcelable("bean");
        }
        // Four columns, so the two items from setData sit together in one row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAdapter = new ShareItemAdapter(R.layout.adapter_share_item);
        mRecyclerView.setAdapter(mAdapter);
        setData();
    }

    private void setListener() {
        // The position is the index in the list built by setData: 0 is chat and 1 is Moments. The
        // sheet is dismissed after any tap, including positions that send nothing.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 0:
                    //微信
                    share(1);
                    break;
                case 1:
                    //朋友圈
                    share(2);
                    break;
                case 2:
                    share(1);
                    break;
                case 3:
                    share(1);
                    break;
                case 4:
                    share(1);
                    break;
                default:
                    break;
            }
            dismiss();
        });
    }

    /**
     * shareWay is 1 for a chat session and any other value for Moments. The bean's type defaults
     * to WEB, so the webpage path is taken unless a caller set IMAGE.
     */
    private void share(int shareWay) {
        switch (mShareBean.getSHAREType()) {
            case IMAGE:
                shareImage( shareWay);
                break;
            case WEB:
                shareWeb(shareWay);
                break;
        }
    }


    private void shareWeb(int shareWay) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // getWebUrl falls back to a fixed default page when the bean's URL is null or empty, so
        // the message always carries a URL.
        webpageObject.webpageUrl = mShareBean.getWebUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = mShareBean.getTitle();
        msg.description = mShareBean.getDescription();

        // The launcher icon is the fallback thumbnail. The bean's bitmap replaces it only when its
        // byte count is at most 31,000: an 80x80 ARGB_8888 bitmap takes 25,600 bytes and is used,
        // while a 100x100 one takes 40,000 and the icon stays.
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (mShareBean.getBitmap() != null) {
            if (mShareBean.getBitmap().getByteCount() <= 31 * 1000) {
                thumbBmp = mShareBean.getBitmap();
            }
        }

        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Label for this request, which the SDK uses to match its response to it.
        req.transaction = "webpage";
        req.message = msg;
        // A share way of 1 sends to a single chat; share(2) from the Moments item posts to the
        // timeline instead.
        req.scene = shareWay == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // A new API handle is created and registered with the app id on every send, and
        // registration happens before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }


    /**
     * Builds the same webpage message as shareWeb, with the same URL fallback and thumbnail rule.
     * It ignores shareWay and always targets a chat session, so a Moments tap on an IMAGE bean
     * still goes to chat.
     */
    private void shareImage(int shareWay) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = mShareBean.getWebUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = mShareBean.getTitle();
        msg.description = mShareBean.getDescription();

        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (mShareBean.getBitmap() != null) {
            if (mShareBean.getBitmap().getByteCount() <= 31 * 1000) {
                thumbBmp = mShareBean.getBitmap();
            }
        }

        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * The order here fixes the positions the click listener switches on; adding or reordering
     * items changes which share way each tap uses.
     */
    private void setData() {
        List<ShareItemAdapter.ShareItem> data = new ArrayList<>();
        data.add(new ShareItemAdapter.ShareItem(R.drawable.ic_share_wx, "微信"));
        data.add(new ShareItemAdapter.ShareItem(R.drawable.ic_share_wx_friend_circle, "朋友圈"));
        mAdapter.addData(data);
    }

    /**
     * 分享类型
     */
    public enum SHARE_TYPE {
        /**
         * Ordinals are written to the parcel, so reordering or inserting constants changes how
         * saved beans are read back.
         */
        WEB, IMAGE
    }


    /**
     * Holder of share content, carried in the fragment arguments as a Parcelable.
     */
    public static class ShareBean implements Parcelable {
        /**
         * Defaults to WEB, so a bean built with the no-arg constructor takes the webpage path.
         */
        private SHARE_TYPE mSHAREType = SHARE_TYPE.WEB;

        private String title;
        private String description;
        private Bitmap bitmap;
        private Bitmap thumbnailBitmap;
        private String bitmapUrl;
        private String miniUrl;
        private String webUrl;

        public ShareBean() {
        }


        /**
         * Reads the fields in exactly the order writeToParcel writes them, so any change to one
         * side must be mirrored on the other. A type value of -1 restores null; any other value
         * indexes values() by ordinal.
         */
        protected ShareBean(Parcel in) {
            title = in.readString();
            description = in.readString();
            bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            thumbnailBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            bitmapUrl = in.readString();
            miniUrl = in.readString();
            webUrl = in.readString();
            int tmpMSHAREType = in.readInt();
            this.mSHAREType = tmpMSHAREType == -1 ? null : SHARE_TYPE.values()[tmpMSHAREType];
        }


        /**
         * Used by getParcelable and the framework to rebuild beans from a parcel.
         */
        public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
            @Override
            public ShareBean createFromParcel(Parcel in) {
                return new ShareBean(in);
            }

            @Override
            public ShareBean[] newArray(int size) {
                return new ShareBean[size];
            }
        };

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }


        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getMiniUrl() {
            return miniUrl;
        }

        public void setMiniUrl(String miniUrl) {
            this.miniUrl = miniUrl;
        }


        /**
         * Returns a fixed default when the stored URL is null or empty. The raw field, not this
         * returned value, is what gets written to the parcel.
         */
        public String getWebUrl() {
            return TextUtils.isEmpty(webUrl) ? "https://www.baidu.com" : webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }

        public String getBitmapUrl() {
            return bitmapUrl;
        }

        public void setBitmapUrl(String bitmapUrl) {
            this.bitmapUrl = bitmapUrl;
        }


        public SHARE_TYPE getSHAREType() {
            return mSHAREType;
        }

        public void setSHAREType(SHARE_TYPE SHAREType) {
            mSHAREType = SHAREType;
        }


        public Bitmap getThumbnailBitmap() {
            return thumbnailBitmap;
        }

        public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
            this.thumbnailBitmap = thumbnailBitmap;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.description);
            // only a bitmap small enough to be the thumb is used, so a bigger one stays out of saved state
            dest.writeParcelable(this.bitmap != null && this.bitmap.getByteCount() <= 31 * 1000 ? this.bitmap : null, flags);
            dest.writeParcelable(this.thumbnailBitmap, flags);
            dest.writeString(this.bitmapUrl);
            dest.writeString(this.miniUrl);
            dest.writeString(this.webUrl);
            // null is written as -1 so the reader can tell it apart from ordinal 0 (WEB).
            dest.writeInt(this.mSHAREType == null ? -1 : this.mSHAREType.ordinal());
        }
    }


}
