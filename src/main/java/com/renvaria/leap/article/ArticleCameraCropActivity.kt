/*
 * Lets the user crop a photo to a square, saves the crop as a JPEG next to the source, uploads it
 * for text recognition, and opens the handwriting editor with the result. initView sets up the
 * crop view from the "imgPath" extra. The confirm button calls saveCroppedImage, whose callback
 * builds a bundle and passes it to recognizeImage, which adds the recognised fields on success.
 * One lazily built loading dialog covers the upload and is dismissed on success, on error and in
 * onPause.
 */
package com.renvaria.leap.article

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.tu.loadingdialog.LoadingDialog
import com.renvaria.leap.R
import com.renvaria.leap.article.model.OcrArtivleData
import com.renvaria.leap.base.BaseActivity
import com.renvaria.leap.net.ApirRequest
import com.renvaria.leap.net.CustomCallBack
import com.renvaria.leap.net.HttpRes
import com.renvaria.leap.utils.GsonUtils
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.exception.ServerException
import com.zhouyou.http.utils.HttpLog
import kotlinx.android.synthetic.main.act_article_camera_crop.*
import java.io.File

class ArticleCameraCropActivity : BaseActivity() {

    /**
     * Built on first access, so it exists the first time show or isShowing is called.
     */
    private val loadingDialog by lazy {
        LoadingDialog.Builder(this)
            .setMessage("正在批改中，请稍后...")
            .setShowMessage(true)
            .create()
    }

    override fun getLayoutId(): Int =R.layout.act_article_camera_crop

    override fun initView(savedInstanceState: Bundle?) {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = "图片裁剪"
        val path = filesDir.absolutePath
        val folder = File(path)
        if (folder.exists()) folder.mkdir()
        val sourcePath = intent.getStringExtra("imgPath")
        val sourceFile = File(sourcePath)
        // Keeps the path up to and including the last slash, so "/a/b/p.jpg" gives "/a/b/" and the
        // crop is written to "/a/b/crop_p.jpg".
        val crop_path = sourcePath?.substring(0, sourcePath.lastIndexOf("/") + 1)
        val cropFile = File(crop_path, "crop_" + sourceFile.name)
        // The second Uri is where cropAndSaveImage later writes its output.
        uCropView.cropImageView.setImageUri(Uri.fromFile(sourceFile), Uri.fromFile(cropFile))
        uCropView.cropImageView.setMaxResultImageSizeX(3000)
        uCropView.cropImageView.setMaxResultImageSizeY(3000)
        // A target ratio of 1f locks the crop frame to a square.
        uCropView.overlayView.setTargetAspectRatio(1f)
        uCropView.overlayView.setShowCropFrame(true)
        uCropView.overlayView.setShowCropGrid(false)
        uCropView.overlayView.setDimmedColor(resources.getColor(R.color.translucent_56))
        uCropView.overlayView.setCropFrameStrokeWidth(8)
        uCropView.cropImageView.isScaleEnabled = true
        uCropView.overlayView.setCropFrameColor(resources.getColor(R.color.text_main_bottom))
    }

    override fun getData() {

    }

    override fun initListeners() {
        super.initListeners()
        tv_cancel.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    override fun onLazyClick(v: View) {
        super.onLazyClick(v)
        when (v.id) {
            R.id.tv_cancel -> finish()
            R.id.btn_confirm -> saveCroppedImage()
        }
    }

    /**
     * 保存裁剪后的图片
     * */
    private fun saveCroppedImage() {
        // JPEG quality 90 on the 0 to 100 scale; the callback runs once the cropped file has been
        // written to the output Uri.
        uCropView.cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                HttpLog.d("图片裁剪：" + resultUri + "，offsetX：" + offsetX + ",offsetY:" + offsetY + ",imageWidth:" + imageWidth + ",imageHeight:" + imageHeight)
                val bundle = Bundle()
                // These two entries reach the editor unchanged, with text and ocr_record_uid added
                // after recognition.
                bundle.putBoolean("isOcr",true)
                bundle.putString("imgPath",resultUri.path)
                recognizeImage(File(resultUri.path!!), bundle)
            }

            // A crop failure is only logged: nothing is uploaded and the screen stays open.
            override fun onCropFailure(t: Throwable) {
                HttpLog.e("图片裁剪失败:" + t.message)
            }
        })
    }


    /**
     * Uploads the cropped file and hands the recognised text and its ocr_record_uid on to the
     * editor; the loading dialog shows meanwhile.
     */
    private fun recognizeImage(file: File, bundle: Bundle) {
        loadingDialog.show()
        HttpRes.updataFile(ApirRequest.recognize_image, file, object : CustomCallBack<String>() {
            override fun onSuccess(t: String) {
                loadingDialog.dismiss()
                // A body that fails to parse becomes null, so it falls through to the error branch
                // below.
                val result = try {
                    GsonUtils.gson.fromJson(t, OcrArtivleData::class.java)
                } catch (e: Exception) {
                    null
                }
                val ocr = result?.data
                // Both a success code and non-null data are required; otherwise the error branch
                // runs.
                if (result?.code == ApirRequest.Code.HTTP_SUCESS && ocr != null) {
                    bundle.putString("text", ocr.text)
                    bundle.putString("ocr_record_uid", ocr.ocr_record_uid)
                    startActivity(ArticleHandWriteActivity().javaClass, bundle)
                    finish()
                } else {
                    // When the result is null, -1 stands in for the code. Routing through this
                    // callback's own onError dismisses the dialog the same way a network error
                    // does.
                    onError(ApiException(ServerException(result?.code ?: -1, result?.message), result?.code ?: -1))
                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                loadingDialog.dismiss()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog if the user leaves the screen while the upload is still running.
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

}
