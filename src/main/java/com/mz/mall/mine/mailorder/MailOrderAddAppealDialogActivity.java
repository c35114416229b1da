/*
 * Runs a dialog-style appeal form for an order: a text of up to 200 characters with a live
 * remaining counter, and a grid of up to 5 pictures. Tapping a cell opens CropImageMainActivity,
 * with request code 105 for a new picture and 2000 for an existing one. onActivityResult passes
 * the result to handleCropResult, which uploads the cropped file at once; the upload callback then
 * inserts the returned PictureBean into mImages and refreshes the grid. mEditPosition and
 * mImageReplaced carry the tapped cell and the replace intent from the click to that callback.
 * Submitting sends the order code, the text and the picture ids in grid order.
 */
package com.mz.mall.mine.mailorder;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.common.PictureApi;
import com.mz.platform.common.PictureBean;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.OnItemClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.widget.AdapterGirdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MailOrderAddAppealDialogActivity extends BaseActivity {

  /**
   * Length of the current appeal text, kept up to date by the text watcher and read by
   * initStatusBar.
   */
  private int mInputLength = 0;
  @ViewInject(R.id.ko)
  private EditText mEtAppealInputContent;
  @ViewInject(R.id.kp)
  private TextView mTvAppealInputLength;

  @ViewInject(R.id.kq)
  private AdapterGirdView mAgvImage;
  private String mCropImagePath;
  private List<PictureBean> mImages;
  private PictureGridAdapter mAdapter;
  /**
   * Set when the edit crop returns RESULT_OK, so that the upload callback removes the old picture
   * before inserting the new one. It is cleared after use or on an upload error.
   */
  private boolean mImageReplaced;
  private int mPreviewPosition;
  private int mMaxImages = 5;
  /**
   * Index of the cell being edited, or -1 when the next uploaded picture should be appended at the
   * end.
   */
  private int mEditPosition = -1;
  private long mOrderCode;
  private long mAppealType;

  @Override
  public void addViewIntoContent() {
    addView(R.layout.ak);
    setHeadVisible(false);
    setBaseBg(android.R.color.transparent);
    // An extra may have been put as an int. In that case getLongExtra returns the default -1 and
    // the int lookup is tried; the appeal type falls back the same way from 0.
    if (getIntent() != null) {
      mOrderCode = getIntent().getLongExtra("order_code", -1);
      if (mOrderCode == -1) {
        mOrderCode = getIntent().getIntExtra("order_code", -1);
      }
      mAppealType =
          getIntent().getLongExtra("tag_order_appeal_type", 0);
      if (mAppealType == 0) {
        mAppealType =
            getIntent().getIntExtra("tag_order_appeal_type", 0);
      }
    }
    // Sets up the picture grid, the remaining-character counter and the text watcher.
    registerNetworkReceiver();
  }

  private void registerNetworkReceiver() {
    refreshImageAdapter();
    initStatusBar();
    mEtAppealInputContent.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        mInputLength = TextUtils.isEmpty(s) ? 0 : s.length();
        initStatusBar();
      }
    });
  }

  private void initStatusBar() {
    // With 35 characters typed, remain is 165; the formatted string is read as HTML before it is
    // shown.
    int remain = 200 - mInputLength;
    mTvAppealInputLength.setText(Html.fromHtml(ResUtil.formatString(R.string.nq, remain)));
  }

  /**
   * Creates the list and adapter only once. Later calls hand the same list and the limit back to
   * the adapter so it redraws.
   */
  private void refreshImageAdapter() {
    if (mImages == null) {
      mImages = new ArrayList<PictureBean>();
    }
    if (mAdapter == null) {
      mAdapter = new PictureGridAdapter(this, mImages, mMaxImages, true);
      mAgvImage.setAdapter(mAdapter);
    } else {
      mAdapter.setPicturesWithLimit(mImages, mMaxImages);
    }
  }

  // 获取新的图片
  private void openCropNewImage() {
    Intent intent = new Intent();
    intent.setClass(this, CropImageMainActivity.class);
    intent.putExtra("width", 720);
    intent.putExtra("height", 1042);
    startActivityForResult(intent, 105);
  }

  // 编辑图片
  private void openCropEditImage(int position) {
    Intent intent = new Intent();
    intent.setClass(this, CropImageMainActivity.class);
    intent.putExtra("need_delete", true);
    intent.putExtra("need_look", true);
    intent.putExtra("width", 720);
    intent.putExtra("height", 1042);
    startActivityForResult(intent, 2000);
  }

  // 预览
  private void previewImages() {
    // Sends every picture's URL plus the last tapped cell index, so the viewer opens at the
    // picture that was being edited.
    List<PictureBean> images = mImages;
    ArrayList<String> imageUrls = new ArrayList<String>();
    for (PictureBean pic : images) {
      imageUrls.add(pic.PicUrl);
    }
    Intent intent = new Intent(this, ImageViewActivity.class);
    intent.putStringArrayListExtra("imagePathKey", imageUrls);
    intent.putExtra("imagePositionKey", mPreviewPosition);
    startActivity(intent);
  }

  // 删除图片
  private void removeImage(int position) {
    if (mImages != null) {
      mImages.remove(position);
    }
  }

  /**
   * Only a non-empty cropImagePath extra starts an upload; otherwise nothing changes and the edit
   * state is left as it was.
   */
  private void handleCropResult(Intent data) {
    if (data != null && data.hasExtra("cropImagePath")) {
      mCropImagePath = data.getStringExtra("cropImagePath");
      if (!TextUtils.isEmpty(mCropImagePath)) {
        uploadCropImage();
      }
    }
  }

  // 上传图片
  private void uploadCropImage() {
    try {
      if (!TextUtils.isEmpty(mCropImagePath)) {
        showProgressDialog(PictureApi.uploadPicture(this, mCropImagePath,
            new ApiHandler<JSONObject>(this) {

              @Override
              public void onSuccess(JSONObject responseJson) {
                closeProgressDialog();
                // When replacing, the old picture at mEditPosition is removed here and the new one
                // is inserted at the same index below. For example, [A,B,C] with mEditPosition 1
                // becomes [A,C] and then [A,N,C].
                if (mImageReplaced) {
                  if (mEditPosition != -1 && mImages.size() > 0) {
                    mImages.remove(mEditPosition);
                    mImageReplaced = false;
                  }
                }
                // The server's description is shown whether or not the body then parses.
                ToastUtil.show(MailOrderAddAppealDialogActivity.this,
                    ApiHelper.getErrorDesc(responseJson));
                try {
                  BaseResponseBean<PictureBean> responseBean =
                      new Gson().fromJson(responseJson.toString(),
                          new TypeToken<BaseResponseBean<PictureBean>>() {}.getType());
                  if (mImages == null) {
                    mImages = new ArrayList<PictureBean>();
                  }
                  // After an edit the index is reset to -1, so the next upload appends.
                  if (mEditPosition != -1) {
                    mImages.add(mEditPosition, responseBean.Data);
                    mEditPosition = -1;
                  } else {
                    mImages.add(responseBean.Data);
                  }
                  refreshImageAdapter();
                } catch (Exception e) {
                  e.printStackTrace();
                }
                mCropImagePath = null;
              }

              @Override
              public void onError2(int errorCode, String errorMessage) {
                closeProgressDialog();
                mImageReplaced = false;
                mEditPosition = -1;
                mCropImagePath = null;
                ToastUtil.show(MailOrderAddAppealDialogActivity.this,
                    ApiHelper.getErrorDesc(errorMessage));
              }
            }), true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Ids kc and kd both close the dialog without setting a result. Id ke submits when the text is
   * not empty and shows a message otherwise.
   */
  @OnClick({ R.id.kc, R.id.kd, R.id.ke })
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.kc:
      case R.id.kd: {
        finish();
      }
        break;
      case R.id.ke: {
        String appealContent = mEtAppealInputContent.getText().toString();
        if (TextUtils.isEmpty(appealContent)) {
          ToastUtil.show(this, R.string.n7);
        } else {
          submitAppeal(appealContent);
        }
      }
        break;
    }
  }

  private void submitAppeal(String appealContent) {
    RequestParams requestParams = new RequestParams();
    // ID
    requestParams.put("OrderCode", mOrderCode);
    requestParams.put("OperateType", 2);
    // 描述
    requestParams.put("Comment", appealContent);
    // Ids are collected in grid order; with no pictures an empty array is still sent.
    JSONArray pics = new JSONArray();
    if (mImages != null && mImages.size() > 0) {
      for (int i = 0; i < mImages.size(); i++) {
        PictureBean bean = mImages.get(i);
        pics.put(bean.PicId);
      }
    }
    requestParams.put("PicIds", pics);
    // mAppealType goes with the request. Only on success is RESULT_OK set and the dialog closed;
    // on an error it stays open with the text intact.
    showProgress(MailOrderApi.requestOrderStatus(this, requestParams, mAppealType,
        new ApiHandler<JSONObject>(this) {

          @Override
          public void onSuccess(JSONObject responseJson) {
            closeProgress();
            ToastUtil.show(MailOrderAddAppealDialogActivity.this,
                ApiHelper.getErrorDesc(responseJson));
            setResult(RESULT_OK);
            finish();
          }

          @Override
          public void onError2(int errorCode, String errorMessage) {
            closeProgress();
            ToastUtil.show(MailOrderAddAppealDialogActivity.this,
                ApiHelper.getErrorDesc(errorMessage));
          }
        }), false);
  }

  /**
   * mPreviewPosition is stored on every tap. When canAddMore() is false and the last cell is
   * tapped, a new picture is cropped. Any other cell below getCount() is opened for editing, with
   * its index kept in mEditPosition.
   */
  @OnItemClick(R.id.kq)
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mPreviewPosition = position;
    if (!mAdapter.canAddMore() && position == mAdapter.getCount() - 1) {
      openCropNewImage();
    } else {
      if (position < mAdapter.getCount()) {
        mEditPosition = position;
        openCropEditImage(position);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 105: {
        handleCropResult(data);
      }
        break;
      case 2000:
        switch (resultCode) {
          case RESULT_OK: {
            // 剪切或者选择
            mImageReplaced = true;
            handleCropResult(data);
          }
            break;
          case 2: {
            // 删除
            removeImage(mEditPosition);
            mEditPosition = -1;
            refreshImageAdapter();
          }
            break;
          case 3: {
            // 浏览
            previewImages();
          }
            break;
          default:
            break;
        }
        break;
    }
  }
}
